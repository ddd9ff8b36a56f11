// Stand-in for the Bukkit plug-in API, which no registry serves: only what FishPeople calls.
package org.bukkit;

public enum Material
{
    AIR(0), WATER(8), STATIONARY_WATER(9), LAVA(10), STATIONARY_LAVA(11),
    LEATHER_HELMET(298), CHAINMAIL_HELMET(302), IRON_HELMET(306), DIAMOND_HELMET(310), GOLD_HELMET(314);

    private final int id;

    Material(int id)
    {
        this.id = id;
    }

    /** A name in any case or a numeric item id; null for anything else. */
    public static Material matchMaterial(String name)
    {
        for (Material material : values())
        {
            if (material.name().equalsIgnoreCase(name) || String.valueOf(material.id).equals(name)) return material;
        }
        return null;
    }
}
