// Stand-in for the part of a Bukkit server that starts a plug-in: no Minecraft server runs here.
package standin;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads plugins/FishPeople.jar, hands it the server, delivers events to its listeners, runs its
 * tasks as ticks pass (20 a second) and takes one console action a line from standard input, as
 * the README lists them. No world runs: players, their helmets and the block at their eyes are set
 * from the console.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler
{
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<Event.Type, List<Listener>> listeners = new EnumMap<>(Event.Type.class);
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int lastTask;
    private long tick;

    private JavaPlugin plugin;
    private Map<String, Map<String, Object>> commands;
    private PermissionHandler permissions;

    private final CommandSender console = new CommandSender()
    {
        public void sendMessage(String message)
        {
            System.out.println(message);
        }

        public boolean isOp()
        {
            return true;
        }
    };

    public static void main(String[] args) throws Exception
    {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        StandInServer server = new StandInServer();
        if (Arrays.asList(args).contains("--permissions"))
        {
            Permissions permissions = new Permissions();
            server.plugins.put("Permissions", permissions);
            permissions.onEnable();
            server.permissions = permissions.getHandler();
        }
        server.Load(new File("plugins", "FishPeople.jar"));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
        {
            try
            {
                if (!line.isBlank()) server.Perform(line.trim().split("\\s+"));
            }
            catch (Exception ex)
            {
                System.out.println("could not do \"" + line + "\": " + ex);
            }
        }
        server.plugin.onDisable();
    }

    @SuppressWarnings("unchecked")
    private void Load(File jar) throws Exception
    {
        Map<String, Object> yml;
        try (JarFile file = new JarFile(jar))
        {
            yml = new Yaml().load(file.getInputStream(file.getEntry("plugin.yml")));
        }
        String name = (String)yml.get("name");
        commands = (Map<String, Map<String, Object>>)yml.get("commands");
        ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
        plugin = (JavaPlugin)loader.loadClass((String)yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.initialize(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))), new File("plugins", name), jar);
        plugins.put(name, plugin);
        plugin.onLoad();
        plugin.onEnable();
    }

    private void Perform(String[] words)
    {
        if (commands.containsKey(words[0])) Command(console, words, 0);
        else if (words[0].equals("join")) players.put(words[1], new StandInPlayer(words[1], words.length > 2 && words[2].equals("op")));
        else if (words[0].equals("perm")) permissions.grant(players.get(words[1]), words[2]);
        else if (words[0].equals("wait")) Wait(Integer.parseInt(words[1]));
        else
        {
            StandInPlayer player = players.get(words[0]);
            if (player == null) throw new IllegalArgumentException("no player or action " + words[0]);
            String action = words.length == 1 ? "" : words[1];
            if (commands.containsKey(action)) Command(player, words, 1);
            else if (action.equals("chat"))
            {
                PlayerChatEvent event = new PlayerChatEvent(player, String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
                for (Listener listener : listeners.getOrDefault(Event.Type.PLAYER_CHAT, List.of())) ((PlayerListener)listener).onPlayerChat(event);
                // The message is printed even if a listener cancelled the event. Bukkit does not
                // deliver cancelled chat.
                System.out.println(player.name + " " + event.getMessage());
            }
            else if (action.equals("damage"))
            {
                EntityDamageEvent event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.valueOf(words[2].toUpperCase()));
                for (Listener listener : listeners.getOrDefault(Event.Type.ENTITY_DAMAGE, List.of())) ((EntityListener)listener).onEntityDamage(event);
                System.out.println(player.name + " damage " + event.getCause() + (event.isCancelled() ? " cancelled" : " taken"));
            }
            else if (action.equals("helmet"))
            {
                ItemStack helmet = new ItemStack(MaterialNamed(words[2]), 1);
                helmet.setDurability(Short.parseShort(words[3]));
                player.inventory.setHelmet(helmet);
            }
            else if (action.equals("eyes")) player.eyes = MaterialNamed(words[2]);
            else if (action.equals("air")) player.air = Integer.parseInt(words[2]);
            else if (action.equals("fire")) player.fireTicks = Integer.parseInt(words[2]);
            else if (action.isEmpty())
            {
                ItemStack helmet = player.inventory.getHelmet();
                System.out.println(player.name + ": " + helmet.getType() + " " + helmet.getDurability() + ", air " + player.air + "/" + player.maximumAir);
            }
            else throw new IllegalArgumentException("no action " + action);
        }
    }

    /** Passes a typed command to the plug-in; when it returns false the sender gets the usage from plugin.yml. */
    private void Command(CommandSender sender, String[] words, int at)
    {
        String label = words[at];
        if (!plugin.onCommand(sender, () -> label, label, Arrays.copyOfRange(words, at + 1, words.length)))
        {
            // The usage is sent as one message, exactly as plugin.yml holds it. Bukkit replaces
            // <command> with the label.
            sender.sendMessage(String.valueOf(commands.get(label).get("usage")));
        }
    }

    private static Material MaterialNamed(String name)
    {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    /**
     * Ticks advance only while a wait line is running, and tasks run on the console thread between
     * lines. A Bukkit server advances ticks by itself, 20 a second.
     */
    private void Wait(int ticks)
    {
        for (int i = 0; i < ticks; i++)
        {
            tick++;
            for (Task task : new ArrayList<>(tasks.values()))
            {
                if (task.next > tick) continue;
                task.next = tick + task.period;
                task.runnable.run();
            }
        }
    }

    public Player[] getOnlinePlayers()
    {
        return players.values().toArray(new Player[0]);
    }

    public BukkitScheduler getScheduler()
    {
        return this;
    }

    public PluginManager getPluginManager()
    {
        return this;
    }

    /**
     * The priority argument is ignored, and listeners are called in the order they were
     * registered. Bukkit orders them by priority.
     */
    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin)
    {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    public Plugin getPlugin(String name)
    {
        return plugins.get(name);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period)
    {
        if (runnable == null || period <= 0) return -1;
        tasks.put(++lastTask, new Task(runnable, tick + delay, period));
        return lastTask;
    }

    public void cancelTask(int id)
    {
        tasks.remove(id);
    }

    private static class Task
    {
        private final Runnable runnable;
        private final long period;
        private long next;

        Task(Runnable runnable, long next, long period)
        {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    /** A player who joined from the console: 300 of 300 air, no fire, an empty helmet slot, eyes in AIR. */
    private static class StandInPlayer implements Player
    {
        private final String name;
        private final boolean op;
        private final PlayerInventory inventory = new PlayerInventory();
        private Material eyes = Material.AIR;
        private int air = 300;
        private int maximumAir = 300;
        private int fireTicks;

        StandInPlayer(String name, boolean op)
        {
            this.name = name;
            this.op = op;
        }

        public void sendMessage(String message)
        {
            System.out.println("[to " + name + "] " + message);
        }

        public boolean isOp()
        {
            return op;
        }

        public PlayerInventory getInventory()
        {
            return inventory;
        }

        public Location getEyeLocation()
        {
            return () -> () -> eyes;
        }

        public int getRemainingAir()
        {
            return air;
        }

        public void setRemainingAir(int ticks)
        {
            air = ticks;
        }

        public int getMaximumAir()
        {
            return maximumAir;
        }

        public void setMaximumAir(int ticks)
        {
            maximumAir = ticks;
        }

        public int getFireTicks()
        {
            return fireTicks;
        }
    }
}
