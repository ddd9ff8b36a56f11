/*
 * Swaps a player's chat text for the configured underwater chat line when their eyes are in water
 * and they are filtered, doing nothing while the plugin is disabled or the event is already
 * cancelled.
 */
package net.alletor.fishpeople;

import org.bukkit.Material;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerListener;

public class FishPeoplePlayerListener extends PlayerListener {
	FishPeople instance;
	public FishPeoplePlayerListener(FishPeople owner) {
		instance = owner;
	}
	
	@Override
	public void onPlayerChat(PlayerChatEvent event) {
		if(!instance.IsEnabled()) { return; }
		if(event.isCancelled()) { return; }
		// Filtered players speaking underwater get the underwater chat text instead.
		Material m = event.getPlayer().getEyeLocation().getBlock().getType();
		// Flowing and still water both count, while lava or air leaves the message untouched.
		if(!(m.equals(Material.WATER) || m.equals(Material.STATIONARY_WATER))) { return; }
		if(!instance.PlayerIsFiltered(event.getPlayer())) { return; }
		event.setMessage(instance.GetUnderwaterChat());
	}
}
