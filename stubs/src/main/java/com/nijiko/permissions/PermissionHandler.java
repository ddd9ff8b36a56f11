// Stand-in for the Permissions plug-in, which no registry serves: only what FishPeople calls.
package com.nijiko.permissions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class PermissionHandler
{
    private final Map<Player, Set<String>> nodes = new HashMap<>();

    /** How the stand-in server grants a node, in place of the plug-in's own files. */
    public void grant(Player player, String node)
    {
        nodes.computeIfAbsent(player, p -> new HashSet<>()).add(node);
    }

    /** True only for a node granted to that player. */
    public boolean has(Player player, String node)
    {
        return nodes.getOrDefault(player, Set.of()).contains(node);
    }
}
