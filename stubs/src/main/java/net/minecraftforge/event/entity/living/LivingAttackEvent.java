/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;

public class LivingAttackEvent extends LivingEvent {
    public final DamageSource source;
    public final float ammount;

    public LivingAttackEvent(EntityLivingBase entity, DamageSource source, float ammount) {
        super(entity);
        this.source = source;
        this.ammount = ammount;
    }

    @Override public boolean isCancelable() { return true; }
}
