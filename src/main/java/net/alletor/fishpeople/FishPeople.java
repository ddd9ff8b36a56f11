/*
 * Bukkit plugin main class that keeps every FishPeople setting in fields and loads them from
 * config.yml, copying a default file out of the plugin jar when none exists. It exposes those
 * settings to the rest of the package through package-private getters and per-player checks.
 * onLoad builds the helper objects and reads the configuration. onEnable registers the chat and
 * entity-damage listeners, schedules a repeating task and looks up the Permissions plugin. Each
 * /fishpeople subcommand updates its field, writes the matching config key and saves the file.
 * When a Permissions handler is found, the per-player checks consult permission nodes in place of
 * the config flags.
 */
package net.alletor.fishpeople;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;

/**
 * Fish People
 */
public class FishPeople extends JavaPlugin
{
    /**
     * Chat listener, registered in onEnable. A non-null value also marks that onLoad has already
     * run, which onLoad and onEnable both test.
     */
    private FishPeoplePlayerListener listener;
    private PluginDescriptionFile description;
    private Configuration configuration;
    /**
     * Handler taken from the Permissions plugin, or null when that plugin is absent. Null makes
     * every per-player check below fall back to the config flags.
     */
    private PermissionHandler permissions;
    private Logger log;
    private Server server;
    /**
     * Passed to the scheduler as the body of the repeating task started in onEnable.
     */
    private FishPeopleAirRestoration restoration;
    /**
     * Registered for ENTITY_DAMAGE events in onEnable.
     */
    private FishPeopleEntityListener lavasaver;

    /**
     * Scheduler id of the repeating task. onEnable stores -1 when scheduling fails, and onDisable
     * cancels only ids other than -1.
     */
    private int task;

    private boolean enabled;
    private boolean op_only;
    /**
     * Never null after LoadConfiguration, which falls back to GOLD_HELMET for unknown names.
     */
    private Material helmet_type;
    private boolean chat_filter;
    private String underwater_chat;
    private boolean infinite_air;
    /**
     * Raw multiplier as configured; maximum_air is derived from it.
     */
    private double air_multiplier;
    /**
     * Equals (int)(air_multiplier * 300), recomputed whenever the multiplier is loaded or set. For
     * example, 2.5 gives 750 and 0.333 gives 99, because 99.9 is truncated.
     */
    private int maximum_air;
    private int helmet_damage;
    /**
     * Never null after LoadConfiguration, which falls back to AIR for unknown names.
     */
    private Material helmet_replacement;
    private boolean lava_safe;
    /**
     * Held in ticks: the configured seconds times 20, so a setting of 3 becomes 60.
     */
    private int low_air_warning;
    private String low_air_message;

    /**
     * Accepts only /fishpeople. It checks that the sender may configure the plugin, strips the
     * subcommand word and dispatches on it case-insensitively. A false return makes Bukkit show
     * the command's usage text, so a denied sender, a missing subcommand and an unknown subcommand
     * all end in usage.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        if (command.getName().equalsIgnoreCase("fishpeople"))
        {
            // A denied sender gets usage rather than a distinct permission message.
            if (!CommandSenderCanConfig(sender)) return false;

            if (args.length == 0) return false;

            // Shifts the arguments left by one. For example, "/fishpeople air-multiplier 2.5"
            // gives args ["air-multiplier", "2.5"] and subargs ["2.5"].
            String[] subargs = new String[args.length - 1];
            for(int i = 1; i < args.length; i++) subargs[i - 1] = args[i];
            if      (args[0].equalsIgnoreCase("reload"))              return CommandReload(sender,subargs);
            else if (args[0].equalsIgnoreCase("help"))                return CommandHelp(sender,subargs);
            else if (args[0].equalsIgnoreCase("enable"))              return CommandEnable(sender, subargs);
            else if (args[0].equalsIgnoreCase("disable"))             return CommandDisable(sender, subargs);
            else if (args[0].equalsIgnoreCase("op-only"))             return CommandOpOnly(sender, subargs);
            else if (args[0].equalsIgnoreCase("helmet-type"))         return CommandHelmetType(sender, subargs);
            else if (args[0].equalsIgnoreCase("chat-filter"))         return CommandChatFilter(sender, subargs);
            else if (args[0].equalsIgnoreCase("underwater-chat"))     return CommandUnderwaterChat(sender, subargs);
            else if (args[0].equalsIgnoreCase("infinite-air"))        return CommandInfiniteAir(sender, subargs);
            else if (args[0].equalsIgnoreCase("air-multiplier"))      return CommandAirMultiplier(sender, subargs);
            else if (args[0].equalsIgnoreCase("helmet-damage"))       return CommandHelmetDamage(sender, subargs);
            else if (args[0].equalsIgnoreCase("helmet-replacement"))  return CommandHelmetReplacement(sender, subargs);
            else if (args[0].equalsIgnoreCase("lava-safe"))           return CommandLavaSafe(sender, subargs);
            else if (args[0].equalsIgnoreCase("low-air-warning"))     return CommandLowAirWarning(sender, subargs);
            else if (args[0].equalsIgnoreCase("low-air-message"))     return CommandLowAirMessage(sender, subargs);
            else return false;
        }
        // Reached for any other command name routed to this plugin.
        return false;
    }

    /**
     * Rereads config.yml from disk and overwrites every in-memory setting. Extra arguments are
     * ignored.
     */
    private boolean CommandReload(CommandSender sender, String[] args)
    {
        LoadConfiguration();
        LogAndReport(sender, "configuration reloaded");
        return true;
    }

    /**
     * Only the first argument selects a topic, and the method always returns true, so an unknown
     * topic gets an "Unknown command" line rather than usage.
     */
    private boolean CommandHelp(CommandSender sender, String[] args)
    {
        if (args.length == 0)
        {
            sender.sendMessage("[" + description.getName() + "] Commands - type /fishpeople help <command> to get help on a specific command");
            sender.sendMessage("[" + description.getName() + "]     help");
            sender.sendMessage("[" + description.getName() + "]     reload");
            sender.sendMessage("[" + description.getName() + "]     enable");
            sender.sendMessage("[" + description.getName() + "]     disable");
            sender.sendMessage("[" + description.getName() + "]     op-only");
            sender.sendMessage("[" + description.getName() + "]     helmet-type");
            sender.sendMessage("[" + description.getName() + "]     chat-filter");
            sender.sendMessage("[" + description.getName() + "]     underwater-chat");
            sender.sendMessage("[" + description.getName() + "]     infinite-air");
            sender.sendMessage("[" + description.getName() + "]     air-multiplier");
            sender.sendMessage("[" + description.getName() + "]     helmet-damage");
            sender.sendMessage("[" + description.getName() + "]     helmet-replacement");
            sender.sendMessage("[" + description.getName() + "]     lava-safe");
            sender.sendMessage("[" + description.getName() + "]     low-air-warning");
            sender.sendMessage("[" + description.getName() + "]     low-air-message");
        }
        else if (args[0].equalsIgnoreCase("help"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople help");
            sender.sendMessage("[" + description.getName() + "]     Lists all commands available");
            sender.sendMessage("[" + description.getName() + "] /fishpeople help <command>");
            sender.sendMessage("[" + description.getName() + "]     Gives help on the command given");
        }
        else if (args[0].equalsIgnoreCase("reload"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople reload");
            sender.sendMessage("[" + description.getName() + "]     Reloads the configuration from the hard disk");
        }
        else if (args[0].equalsIgnoreCase("enable"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople enable");
            sender.sendMessage("[" + description.getName() + "]     Enables the infinite air and chat filter");
        }
        else if (args[0].equalsIgnoreCase("disable"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople disable");
            sender.sendMessage("[" + description.getName() + "]     Disables the infinite air and chat filter");
        }
        else if (args[0].equalsIgnoreCase("op-only"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople op-only true");
            sender.sendMessage("[" + description.getName() + "]     Infinite air only applies to operators");
            sender.sendMessage("[" + description.getName() + "] /fishpeople op-only false");
            sender.sendMessage("[" + description.getName() + "]     Infinite air applies to everyone");
        }
        else if (args[0].equalsIgnoreCase("helmet-type"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople helmet-type <id>");
            sender.sendMessage("[" + description.getName() + "]     Sets the item id for the head item that gives infinite air");
        }
        else if (args[0].equalsIgnoreCase("chat-filter"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople chat-filter true");
            sender.sendMessage("[" + description.getName() + "]     Replaces chat messages when players are underwater");
            sender.sendMessage("[" + description.getName() + "] /fishpeople chat-filter false");
            sender.sendMessage("[" + description.getName() + "]     Allows users to talk normally underwater");
        }
        else if (args[0].equalsIgnoreCase("underwater-chat"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople underwater-chat <message>");
            sender.sendMessage("[" + description.getName() + "]     Sets the message that appears when someone talks underwater");
        }
        else if (args[0].equalsIgnoreCase("infinite-air"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople infinite-air true");
            sender.sendMessage("[" + description.getName() + "]     Players can have infinite air");
            sender.sendMessage("[" + description.getName() + "] /fishpeople infinite-air false");
            sender.sendMessage("[" + description.getName() + "]     Players will not have infinite air");
        }
        else if (args[0].equalsIgnoreCase("air-multiplier"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople air-multiplier <number>");
            sender.sendMessage("[" + description.getName() + "]     Extends the amount of air players have");
            // The multiplier scales the 300 base: 2.5 yields 750.
            sender.sendMessage("[" + description.getName() + "]     air-multiplier 2.5 would mean they have two and a half times as much air");
        }
        else if (args[0].equalsIgnoreCase("helmet-damage"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople helmet-damage <amount>");
            sender.sendMessage("[" + description.getName() + "]     Every second a player is underwater and wearing the special helmet,");
            sender.sendMessage("[" + description.getName() + "]     it will take the damage specified");
        }
        else if (args[0].equalsIgnoreCase("helmet-replacement"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople helmet-replacement <id>");
            sender.sendMessage("[" + description.getName() + "]     Sets the item id for the head item that will be set when a helmet is destroyed");
        }
        else if (args[0].equalsIgnoreCase("lava-safe"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople lava-safe true");
            sender.sendMessage("[" + description.getName() + "]     Players will not take lava damage while wearing the helmet");
            sender.sendMessage("[" + description.getName() + "] /fishpeople lava-safe false");
            sender.sendMessage("[" + description.getName() + "]     Players will take normal lava damage");
        }
        else if (args[0].equalsIgnoreCase("low-air-warning"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople low-air-warning <seconds>");
            sender.sendMessage("[" + description.getName() + "]     When a player has only <seconds> left of air, they get a warning");
            sender.sendMessage("[" + description.getName() + "]     Set negative to not give a warning");
        }
        else if (args[0].equalsIgnoreCase("low-air-message"))
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople low-air-message <message>");
            sender.sendMessage("[" + description.getName() + "]     Sets the message to be displayed when a person hits the low-air-warning mark");
        }
        else
        {
            sender.sendMessage("[" + description.getName() + "] /fishpeople " + args[0]);
            sender.sendMessage("[" + description.getName() + "]     Unknown command");
        }
        // Returning true here stops Bukkit from also printing usage.
        return true;
    }

    /**
     * Any argument makes this return false, which shows usage. Enabling when already enabled only
     * sends a notice and does not touch the file.
     */
    private boolean CommandEnable(CommandSender sender, String[] args)
    {
        if (args.length != 0) return false;

        if (enabled)
        {
            sender.sendMessage("[" + description.getName() + "] is already enabled.");
        }
        else
        {
            LogAndReport(sender, "enabled");
            // The field and the saved key change together, so a later reload keeps the same state.
            enabled = true;
            configuration.setProperty("enabled", true);
            configuration.save();
        }

        return true;
    }

    private boolean CommandDisable(CommandSender sender, String[] args)
    {
        if (args.length != 0) return false;

        if (!enabled)
        {
            sender.sendMessage("[" + description.getName() + "] is already disabled.");
        }
        else
        {
            LogAndReport(sender, "disabled");
            enabled = false;
            configuration.setProperty("enabled", false);
            configuration.save();
        }

        return true;
    }

    /**
     * Takes exactly one argument, and only "true" or "false", in any case, is accepted. Anything
     * else returns false for usage. chat-filter, infinite-air and lava-safe follow the same
     * pattern.
     */
    private boolean CommandOpOnly(CommandSender sender, String[] args)
    {
        if (args.length != 1) return false;

        if (args[0].equalsIgnoreCase("true"))
        {
            LogAndReport(sender, "op-only enabled");
            op_only = true;
            configuration.setProperty("op-only", true);
            configuration.save();
        }
        else if (args[0].equalsIgnoreCase("false"))
        {
            LogAndReport(sender, "op-only disabled");
            op_only = false;
            configuration.setProperty("op-only", false);
            configuration.save();
        }
        else return false;

        return true;
    }

    private boolean CommandHelmetType(CommandSender sender, String[] args)
    {
        if (args.length != 1) return false;

        // matchMaterial resolves a material name. An unknown name is reported and the old helmet
        // is kept, but the method still returns true, so no usage is shown.
        Material m = Material.matchMaterial(args[0]);
        if (m == null)
        {
            sender.sendMessage("[" + description.getName() + "] unknown material");
        }
        else
        {
            LogAndReport(sender, "helmet-type set to " + args[0]);
            helmet_type = m;
            // The typed text is saved rather than m's name. LoadConfiguration matches it again on
            // reload, so any form accepted here also loads.
            configuration.setProperty("helmet-type", args[0]);
            configuration.save();
        }

        return true;
    }

    private boolean CommandChatFilter(CommandSender sender, String[] args)
    {
        if (args.length != 1) return false;

        if (args[0].equalsIgnoreCase("true"))
        {
            LogAndReport(sender, "chat-filter enabled");
            chat_filter = true;
            configuration.setProperty("chat-filter", true);
            configuration.save();
        }
        else if (args[0].equalsIgnoreCase("false"))
        {
            LogAndReport(sender, "chat-filter disabled");
            chat_filter = false;
            configuration.setProperty("chat-filter", false);
            configuration.save();
        }
        else return false;

        return true;
    }

    private boolean CommandUnderwaterChat(CommandSender sender, String[] args)
    {
        // Joins all arguments with single spaces. For example, ["[glub", "glub]"] becomes "[glub
        // glub]". At least one word is required.
        if (args.length == 0) return false;

        String message = args[0];
        for(int i = 1; i < args.length; i++) message += " " + args[i];

        // Takes effect at once; no reload is needed.
        underwater_chat = message;
        configuration.setProperty("underwater-chat", message);
        configuration.save();

        LogAndReport(sender, "Underwater-chat set to \"" + message + "\"");

        return true;
    }

    private boolean CommandInfiniteAir(CommandSender sender, String[] args)
    {
        if (args.length != 1) return false;

        if (args[0].equalsIgnoreCase("true"))
        {
            LogAndReport(sender, "infinite-air enabled");
            infinite_air = true;
            configuration.setProperty("infinite-air", true);
            configuration.save();
        }
        else if (args[0].equalsIgnoreCase("false"))
        {
            LogAndReport(sender, "infinite-air disabled");
            infinite_air = false;
            configuration.setProperty("infinite-air", false);
            configuration.save();
        }
        else return false;

        return true;
    }

    /**
     * Any value Double.parseDouble accepts is stored, with no range check. A parse failure is
     * reported and returns true, so no usage is shown.
     */
    private boolean CommandAirMultiplier(CommandSender sender, String[] args)
    {
        if (args.length != 1) return false;

        double value = 0.0;
        boolean valid = false;
        try
        {
            value = Double.parseDouble(args[0]);
            valid = true;
        }
        catch (Exception ex) {}

        if (valid)
        {
            air_multiplier = value;
            // Recomputed here so the new limit applies without a reload. For example, "1.5" gives
            // (int)(1.5 * 300) = 450.
            maximum_air = (int)(air_multiplier * GetDefaultMaximumAir());
            // The multiplier is saved, not the derived maximum, because LoadConfiguration
            // rederives the maximum.
            configuration.setProperty("air-multiplier", value);
            configuration.save();
            LogAndReport(sender, "air-multiplier set to " + value);
        }
        else
        {
            sender.sendMessage("[" + description.getName() + "] could not parse number");
        }

        return true;
    }

    /**
     * Any int is accepted, including zero and negatives, and is stored unscaled.
     */
    private boolean CommandHelmetDamage(CommandSender sender, String[] args)
    {
        if (args.length != 1) return false;

        int value = 0;
        boolean valid = false;
        try
        {
            value = Integer.parseInt(args[0]);
            valid = true;
        }
        catch (Exception ex) {}

        if (valid)
        {
            helmet_damage = value;
            configuration.setProperty("helmet-damage", value);
            configuration.save();
            LogAndReport(sender, "helmet-damage set to " + value);
        }
        else
        {
            sender.sendMessage("[" + description.getName() + "] could not parse number");
        }

        return true;
    }

    private boolean CommandHelmetReplacement(CommandSender sender, String[] args)
    {
        if (args.length != 1) return false;

        Material m = Material.matchMaterial(args[0]);
        if (m == null)
        {
            sender.sendMessage("[" + description.getName() + "] unknown material");
        }
        else
        {
            LogAndReport(sender, "helmet-replacement set to " + args[0]);
            helmet_replacement = m;
            configuration.setProperty("helmet-replacement", args[0]);
            configuration.save();
        }

        return true;
    }

    private boolean CommandLavaSafe(CommandSender sender, String[] args)
    {
        if (args.length != 1) return false;

        if (args[0].equalsIgnoreCase("true"))
        {
            LogAndReport(sender, "lava-safe enabled");
            lava_safe = true;
            configuration.setProperty("lava-safe", true);
            configuration.save();
        }
        else if (args[0].equalsIgnoreCase("false"))
        {
            LogAndReport(sender, "lava-safe disabled");
            lava_safe = false;
            configuration.setProperty("lava-safe", false);
            configuration.save();
        }
        else return false;

        return true;
    }

    /**
     * A parse failure is reported and leaves the current warning unchanged.
     */
    private boolean CommandLowAirWarning(CommandSender sender, String[] args)
    {
        if (args.length != 1) return false;

        int value = 0;
        boolean valid = false;
        try
        {
            value = Integer.parseInt(args[0]);
            valid = true;
        }
        catch (Exception ex) {}

        if (valid)
        {
            // stored in ticks, configured in seconds
            low_air_warning = value * 20;
            // The seconds value is saved, not the ticks. LoadConfiguration multiplies by 20 on
            // read, so both paths agree: 5 saves 5 and holds 100.
            configuration.setProperty("low-air-warning", value);
            configuration.save();
            LogAndReport(sender, "low-air-warning set to " + value);
        }
        else
        {
            sender.sendMessage("[" + description.getName() + "] could not parse number");
        }

        return true;
    }

    /**
     * Joins its arguments the same way as CommandUnderwaterChat.
     */
    private boolean CommandLowAirMessage(CommandSender sender, String[] args)
    {
        if (args.length == 0) return false;

        String message = args[0];
        for(int i = 1; i < args.length; i++) message += " " + args[i];

        low_air_message = message;
        configuration.setProperty("low-air-message", message);
        configuration.save();

        LogAndReport(sender, "Low-air-message set to \"" + message + "\"");

        return true;
    }


    /**
     * Cancels the repeating task if one was scheduled, then resets the id to -1 so a second
     * disable does not cancel again.
     */
    @Override
    public void onDisable()
    {
        Log("version " + description.getVersion() + " is disabled!");
        if (task != -1)
        {
            server.getScheduler().cancelTask(task);
        }
        task = -1;
    }

    @Override
    public void onEnable()
    {
        // Covers the case where onLoad has not yet run. The guard inside onLoad makes a second
        // call do nothing.
        if (listener == null) onLoad();

        Log("version " + description.getVersion() + " is enabled!");
        // Both listeners use the Event.Type registration API at Normal priority.
        server.getPluginManager().registerEvent(Event.Type.PLAYER_CHAT, listener, Event.Priority.Normal, this);
        server.getPluginManager().registerEvent(Event.Type.ENTITY_DAMAGE, lavasaver, Event.Priority.Normal, this);

        // -1 marks "no task scheduled"; onDisable relies on it to skip cancelTask.
        // Runs the air restoration every 20 ticks (one second at 20 ticks per second) after a
        // 20 tick delay. Started even when disabled, so a later /fishpeople enable or reload
        // takes effect; the task itself does nothing while disabled.
        task = server.getScheduler().scheduleSyncRepeatingTask(this, restoration, 20, 20);
        // A -1 id from the scheduler is treated as failure. Setting changes still apply, but no
        // periodic air restoration runs.
        if (task == -1)
        {
            Log(Level.WARNING, "Unable to start air restoration task. Users will drown normally.");
        }

        // Looked up on every enable. A null result fails the instanceof test as well, so an absent
        // plugin leaves permissions null.
        Plugin p = server.getPluginManager().getPlugin("Permissions");
        if (p instanceof Permissions)
        {
            permissions = ((Permissions)p).getHandler();
        }
        else permissions = null;

        if (permissions != null)
        {
            Log(Level.INFO, "using permissions");
        }
    }

    @Override
    public void onLoad()
    {
        // Makes repeated calls harmless, because the helpers and configuration are built only
        // once.
        if (listener != null) return;

        // Each helper is given this plugin.
        listener = new FishPeoplePlayerListener(this);
        restoration = new FishPeopleAirRestoration(this);
        lavasaver = new FishPeopleEntityListener(this);

        description = this.getDescription();
        server = getServer();

        // Writes go to the shared server logger, with the plugin name added as a prefix by the Log
        // helpers.
        log = Logger.getLogger("Minecraft");

        // config.yml sits in the plugin data folder. When it is missing, the entry of the same
        // name inside the plugin jar is copied there.
        File config = new File(this.getDataFolder(), "config.yml");
        if (!config.exists())
        {
            try
            {
                if (!getDataFolder().exists())
                {
                    getDataFolder().mkdir();
                }
                // getFile() is the plugin's own jar, opened as a zip to read the bundled default.
                ZipFile zip = new ZipFile(getFile());
                ZipEntry entry = zip.getEntry("config.yml");
                InputStream reader = zip.getInputStream(entry);
                FileOutputStream writer = new FileOutputStream(config);
                byte[] buffer = new byte[1024];
                int total = 0;
                // Copies in 1024-byte chunks until the number of bytes copied reaches the entry's
                // recorded uncompressed size.
                while (total < entry.getSize())
                {
                    int read = reader.read(buffer);
                    total += read;
                    writer.write(buffer, 0, read);
                }
                reader.close();
                writer.close();
                zip.close();
            }
            catch (Exception ex)
            {
                // Any failure during extraction is logged, and loading continues.
                // LoadConfiguration then supplies its built-in defaults for every key the file
                // lacks.
                Log(Level.WARNING, "Error extracting default configuration file.", "FishPeople", "onLoad", ex);
            }
        }
        // Wraps the file path; reading happens in LoadConfiguration.
        configuration = new Configuration(config);
        LoadConfiguration();
    }

    /**
     * Reads every setting, each with a default used when the key is absent. The defaults are:
     * enabled, not op-only, gold helmet, chat filter on, infinite air on, multiplier 1.0 giving
     * 300 air, no helmet damage, air as the replacement, no lava safety, and a one-second warning
     * giving 20 ticks.
     */
    private void LoadConfiguration()
    {
        // Rereads from disk, so this method serves both startup and /fishpeople reload.
        configuration.load();

        enabled             = configuration.getBoolean("enabled",           true);
        op_only             = configuration.getBoolean("op-only",           false);
                            
        String ht           = configuration.getString("helmet-type",        "gold_helmet");
        // An unmatched name falls back to GOLD_HELMET on the next line, so the field is never left
        // null.
        helmet_type         = Material.matchMaterial(ht);
        if (helmet_type == null) helmet_type = Material.GOLD_HELMET;
        chat_filter         = configuration.getBoolean("chat-filter",       true);
        underwater_chat     = configuration.getString("underwater-chat",    "[glub glub glub]");
        infinite_air        = configuration.getBoolean("infinite-air",      true);
        air_multiplier      = configuration.getDouble("air-multiplier",     1.0);
        // Rederived from the loaded multiplier, so the maximum is never read from the file.
        maximum_air         = (int)(air_multiplier * GetDefaultMaximumAir());
        helmet_damage       = configuration.getInt("helmet-damage",         0);

        String hr           = configuration.getString("helmet-replacement", "air");
        helmet_replacement  = Material.matchMaterial(hr);
        if (helmet_replacement == null) helmet_replacement = Material.AIR;

        lava_safe           = configuration.getBoolean("lava-safe",         false);
        // Converts seconds to ticks. The default of 1 gives 20.
        low_air_warning     = configuration.getInt("low-air-warning",       1) * 20;
        low_air_message     = configuration.getString("low-air-message",    "You are about to drown");
    }

    /**
     * With Permissions present, only the fishpeople.infiniteair node decides; infinite_air and
     * op_only are ignored. Without it, the result is infinite_air and (not op_only, or the player
     * is an op). For example, with op_only true a non-op gets false.
     */
    boolean PlayerHasInfiniteAir(Player player)
    {
        if (permissions != null)
        {
            return permissions.has(player, "fishpeople.infiniteair");
        }
        else return (infinite_air && !(op_only && !player.isOp()));
    }

    /**
     * Without Permissions this mirrors PlayerHasInfiniteAir with infinite_air negated, so at most
     * one of the two is true, and both are false for a non-op when op_only is set. With
     * Permissions, the two nodes are independent and both may hold.
     */
    boolean PlayerHasExtendedAir(Player player)
    {
        if (permissions != null)
        {
            return permissions.has(player, "fishpeople.extendedair");
        }
        else return (!infinite_air && !(op_only && !player.isOp()));
    }

    /**
     * With chat_filter off, no one is filtered, even with Permissions. With it on, everyone is
     * filtered unless Permissions grants fishpeople.cantalkunderwater.
     */
    boolean PlayerIsFiltered(Player player)
    {
        if (!chat_filter) return false;

        if (permissions != null)
        {
            return !permissions.has(player, "fishpeople.cantalkunderwater");
        }
        else return true;
    }

    /**
     * Holders of the fishpeople.invinciblehelmet node get 0; everyone else gets the configured
     * damage.
     */
    int GetPlayerHelmetDamage(Player player)
    {
        if (permissions != null && permissions.has(player, "fishpeople.invinciblehelmet"))
        {
            return 0;
        }
        else return helmet_damage;
    }

    /**
     * The node can only grant lava safety; it cannot remove safety when lava_safe is true.
     */
    boolean PlayerIsLavaSafe(Player player)
    {
        if (permissions != null && permissions.has(player, "fishpeople.lavasafe"))
        {
            return true;
        }
        else return lava_safe;
    }

    /**
     * Players are checked against fishpeople.config when Permissions is present. Console and other
     * non-player senders always fall back to isOp.
     */
    boolean CommandSenderCanConfig(CommandSender sender)
    {
        Player player = null;
        if (sender instanceof Player) player = (Player)sender;

        if (permissions != null && player != null)
        {
            return permissions.has(player, "fishpeople.config");
        }
        else return sender.isOp();
    }

    boolean IsEnabled()
    {
        return enabled;
    }

    /**
     * Already scaled by the multiplier.
     */
    int GetMaximumAir()
    {
        return maximum_air;
    }

    Material GetHelmetMaterial()
    {
        return helmet_type;
    }

    Material GetHelmetReplacement()
    {
        return helmet_replacement;
    }

    String GetUnderwaterChat()
    {
        return underwater_chat;
    }

    /**
     * Returned in ticks, not seconds.
     */
    int GetLowAirWarning()
    {
        return low_air_warning;
    }

    String GetLowAirMessage()
    {
        return low_air_message;
    }

    /**
     * Base amount that air_multiplier scales to produce maximum_air.
     */
    int GetDefaultMaximumAir()
    {
        return 300;
    }

    void Log(String message)
    {
        log.log(Level.INFO, "[" + description.getName() + "] " + message);
    }

    void Log(Level level, String message)
    {
        log.log(level, "[" + description.getName() + "] " + message);
    }

    /**
     * Uses logp with an explicit class and method and attaches the throwable. Unlike the other
     * overloads, it adds no plugin-name prefix.
     */
    void Log(Level level, String message, String sourceclass, String sourcemethod, Throwable thrown)
    {
        log.logp(level, sourceclass, sourcemethod, message, thrown);
    }

    /**
     * Always logs. The message is echoed only to player senders, so the console and other
     * non-player senders see just the log line.
     */
    void LogAndReport(CommandSender sender, String message)
    {
        log.log(Level.INFO, "[" + description.getName() + "] " + message);
        if (sender instanceof Player)
        {
            sender.sendMessage("[" + description.getName() + "] " + message);
        }
    }
}
