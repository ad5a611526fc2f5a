/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class AttackEntityEvent extends PlayerEvent {
    public final Entity target;

    public AttackEntityEvent(EntityPlayer player, Entity target) { super(player); this.target = target; }

    @Override public boolean isCancelable() { return true; }
}
