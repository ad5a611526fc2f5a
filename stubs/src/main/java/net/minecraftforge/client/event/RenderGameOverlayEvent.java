/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.client.gui.ScaledResolution;

public class RenderGameOverlayEvent extends Event {
    /**
     * This stub has only four of Forge's many overlay element types.
     */
    public enum ElementType { ALL, HEALTH, HOTBAR, TEXT }

    public final float partialTicks;
    public final ScaledResolution resolution;
    public final ElementType type;

    public RenderGameOverlayEvent(float partialTicks, ScaledResolution resolution, ElementType type) {
        this.partialTicks = partialTicks; this.resolution = resolution; this.type = type;
    }

    public static class Post extends RenderGameOverlayEvent {
        public Post(float partialTicks, ScaledResolution resolution, ElementType type) { super(partialTicks, resolution, type); }
    }
}
