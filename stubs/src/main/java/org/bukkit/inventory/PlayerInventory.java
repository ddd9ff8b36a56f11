// Stand-in for the Bukkit plug-in API, which no registry serves: only what FishPeople calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory
{
    private ItemStack helmet = new ItemStack(Material.AIR, 0);

    /** An empty slot holds AIR, never null. */
    public ItemStack getHelmet()
    {
        return helmet;
    }

    public void setHelmet(ItemStack helmet)
    {
        this.helmet = helmet;
    }
}
