// Stand-in for the Bukkit plug-in API, which no registry serves: only what FishPeople calls.
package org.bukkit.plugin;

public class PluginDescriptionFile
{
    private final String name;
    private final String version;

    /** Built by the server from the name and version in the plug-in's plugin.yml. */
    public PluginDescriptionFile(String name, String version)
    {
        this.name = name;
        this.version = version;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }
}
