// Stand-in for the Permissions plug-in, which no registry serves: only what FishPeople calls.
package com.nijikokun.bukkit.Permissions;

import com.nijiko.permissions.PermissionHandler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in a server finds under the name "Permissions".
 */
public class Permissions extends JavaPlugin
{
    private final PermissionHandler handler = new PermissionHandler();

    public PermissionHandler getHandler()
    {
        return handler;
    }
}
