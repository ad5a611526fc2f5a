/** Stand-in for Forge 1.7.10: the living render events, with the entity and where it is drawn. */
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.EntityLivingBase;

/**
 * This stub has no renderer field, unlike Forge's event.
 */
public abstract class RenderLivingEvent extends Event {
    public final EntityLivingBase entity;
    public final double x, y, z;

    public RenderLivingEvent(EntityLivingBase entity, double x, double y, double z) {
        this.entity = entity; this.x = x; this.y = y; this.z = z;
    }

    public static class Pre extends RenderLivingEvent {
        public Pre(EntityLivingBase entity, double x, double y, double z) { super(entity, x, y, z); }
        @Override public boolean isCancelable() { return true; }
    }
}
