// Stand-in for the Bukkit plug-in API, which no registry serves: only what FishPeople calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager
{
    void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin);

    Plugin getPlugin(String name);
}
