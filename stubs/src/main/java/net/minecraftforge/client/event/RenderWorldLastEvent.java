/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderWorldLastEvent extends Event {
    public final float partialTicks;

    public RenderWorldLastEvent(float partialTicks) { this.partialTicks = partialTicks; }
}
