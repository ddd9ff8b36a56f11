package net.alletor.fishpeople;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.inventory.ItemStack;

/**
 * Cancels fire, lava and fall damage for lava-safe helmet wearers, charging the helmet instead.
 */
public class FishPeopleEntityListener extends EntityListener {
    private FishPeople instance;

    public FishPeopleEntityListener(FishPeople owner) {
        instance = owner;
    }

    @Override
    public void onEntityDamage(EntityDamageEvent event) {
        if(!instance.IsEnabled()) { return; }
        if(event.isCancelled()) { return; }
        // Retrieve the damage cause.
        EntityDamageEvent.DamageCause dc = event.getCause();
        // Verify that the damage cause applies to this helmet.
        if(!(dc.equals(EntityDamageEvent.DamageCause.LAVA) ||
                dc.equals(EntityDamageEvent.DamageCause.FIRE) ||
                dc.equals(EntityDamageEvent.DamageCause.FIRE_TICK) ||
                dc.equals(EntityDamageEvent.DamageCause.FALL))) {

            return;
        }
        if(!(event.getEntity() instanceof Player)) { return; }
        Player player = (Player)event.getEntity();
        ItemStack helmet = player.getInventory().getHelmet();
        // Check for lava status and helmet.
        if(instance.PlayerIsLavaSafe(player) && helmet.getType().equals(instance.GetHelmetMaterial())) {
            // Does this player have any fire left to put out?
            if(dc.equals(EntityDamageEvent.DamageCause.FALL) && player.getFireTicks() <= 0) {
                return;
            }
            // The helmet is charged only when damage is actually cancelled, so ignored causes
            // never wear it.
            event.setCancelled(true);
            // Apply damage to the helmet
            int damage = instance.GetPlayerHelmetDamage(player);
            if(damage != 0) {
                // Durability counts up as wear; a helmet with no more than the damage left is
                // replaced by one replacement item rather than worn past its maximum.
                if(helmet.getType().getMaxDurability() - helmet.getDurability() <= damage) {
                    player.getInventory().setHelmet(new ItemStack(instance.GetHelmetReplacement(), 1));
                } else {
                    helmet.setDurability((short)(helmet.getDurability() + damage));
                }
            }
        }
    }
}
