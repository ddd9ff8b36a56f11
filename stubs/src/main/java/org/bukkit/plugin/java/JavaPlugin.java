// Stand-in for the Bukkit plug-in API, which no registry serves: only what FishPeople calls.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin
{
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;

    /** What the server hands a plug-in that it loaded, before onLoad. */
    public final void initialize(Server server, PluginDescriptionFile description, File dataFolder, File file)
    {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
    }

    public void onLoad()
    {
    }

    public void onEnable()
    {
    }

    public void onDisable()
    {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        return false;
    }

    public PluginDescriptionFile getDescription()
    {
        return description;
    }

    public Server getServer()
    {
        return server;
    }

    public File getDataFolder()
    {
        return dataFolder;
    }

    /** The plug-in's jar. */
    protected File getFile()
    {
        return file;
    }
}
