// Stand-in for the Bukkit plug-in API, which no registry serves: only what FishPeople calls.
package org.bukkit.event;

public abstract class Event
{
    public enum Type
    {
        PLAYER_CHAT, ENTITY_DAMAGE
    }

    public enum Priority
    {
        Normal
    }

    private boolean cancelled;

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }
}
