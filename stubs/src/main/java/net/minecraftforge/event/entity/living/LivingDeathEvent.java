/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;

public class LivingDeathEvent extends LivingEvent {
    public final DamageSource source;

    public LivingDeathEvent(EntityLivingBase entity, DamageSource source) { super(entity); this.source = source; }

    @Override public boolean isCancelable() { return true; }
}
