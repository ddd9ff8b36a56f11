// Stand-in for the Bukkit plug-in API, which no registry serves: only what FishPeople calls.
package org.bukkit;

public enum Material
{
    AIR(0, 0), WATER(8, 0), STATIONARY_WATER(9, 0), LAVA(10, 0), STATIONARY_LAVA(11, 0),
    LEATHER_HELMET(298, 33), CHAINMAIL_HELMET(302, 66), IRON_HELMET(306, 132), DIAMOND_HELMET(310, 264), GOLD_HELMET(314, 66);

    private final int id;
    private final short maxDurability;

    Material(int id, int maxDurability)
    {
        this.id = id;
        this.maxDurability = (short)maxDurability;
    }

    /** The wear at which an item of this material is used up; 0 for what does not wear. */
    public short getMaxDurability()
    {
        return maxDurability;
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
