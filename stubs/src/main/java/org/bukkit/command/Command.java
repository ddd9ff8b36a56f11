// Stand-in for the Bukkit plug-in API, which no registry serves: only what FishPeople calls.
package org.bukkit.command;

public interface Command
{
    String getName();
}
