package net.alletor.fishpeople;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Periodic task that keeps helmet wearers supplied with air and wears the helmet down while it
 * protects them.
 */
public class FishPeopleAirRestoration implements Runnable {
	private FishPeople instance;
	private ArrayList<Player> warned;
	public FishPeopleAirRestoration(FishPeople owner) {
		instance = owner;
		warned = new ArrayList<Player>();
	}
	@Override
	public void run() {
		if(!instance.IsEnabled()) { return; }
		Player [] players = instance.getServer().getOnlinePlayers();
		for(Player player : players) {
			ItemStack helmet = player.getInventory().getHelmet();
			if(helmet.getType().equals(instance.GetHelmetMaterial()) || instance.PlayerHasExtendedAir(player)) {
				Material block = player.getEyeLocation().getBlock().getType();
				if(helmet.getType().equals(instance.GetHelmetMaterial()) && instance.PlayerHasInfiniteAir(player)) {
					if(
						(block.equals(Material.WATER) || block.equals(Material.STATIONARY_WATER)) ||
						((block.equals(Material.LAVA) || block.equals(Material.STATIONARY_LAVA)) &&
						(instance.PlayerIsLavaSafe(player)))
					) {
						// Refilling to maximum each run keeps the air bar from ever draining while
						// submerged.
						player.setRemainingAir(player.getMaximumAir());
						// Apply damage to the helmet
						int damage = instance.GetPlayerHelmetDamage(player);
						if(damage != 0) {
							// Durability counts up as wear; a helmet with no more than the damage
							// amount left is swapped for a single replacement item.
							if(helmet.getType().getMaxDurability() - helmet.getDurability() <= damage) {
								player.getInventory().setHelmet(new ItemStack(instance.GetHelmetReplacement(), 1));
							} else {
								helmet.setDurability((short)(helmet.getDurability() + damage));
							}
						}
					}
				} else if(instance.PlayerHasExtendedAir(player)) {
					// Without the helmet the player is set back to the default maximum air.
					if(helmet.getType().equals(instance.GetHelmetMaterial())) {
						player.setMaximumAir(instance.GetMaximumAir());
						// Give a low-air warning
						if(player.getRemainingAir() <= instance.GetLowAirWarning() && !warned.contains(player)) {
							player.sendMessage(instance.GetLowAirMessage());
							warned.add(player);
						} else if(player.getRemainingAir() > instance.GetLowAirWarning() && warned.contains(player)) {
							warned.remove(player);
						}
						// The helmet only wears down underwater, or in lava when the player is lava-safe.
						if((
								block.equals(Material.WATER) || block.equals(Material.STATIONARY_WATER)) ||
								((block.equals(Material.LAVA) || block.equals(Material.STATIONARY_LAVA)) &&
								(instance.PlayerIsLavaSafe(player)))
						) {
							// Apply damage to the helmet
							int damage = instance.GetPlayerHelmetDamage(player);
							if(damage != 0) {
								if(helmet.getType().getMaxDurability() - helmet.getDurability() <= damage) {
									player.getInventory().setHelmet(new ItemStack(instance.GetHelmetReplacement(), 1));
								} else {
									helmet.setDurability((short)(helmet.getDurability() + damage));
								}
							}
						}
					} else {
						player.setMaximumAir(instance.GetDefaultMaximumAir());
					}
				}
			}
		}
	}
}
