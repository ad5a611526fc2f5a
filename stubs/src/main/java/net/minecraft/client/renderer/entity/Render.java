/** Stand-in for the Minecraft 1.7.10 client: no pixels; draw calls are taken so the mod's render code can run. */
package net.minecraft.client.renderer.entity;

import net.minecraft.entity.Entity;

public abstract class Render {
    /** doRender */
    public abstract void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks);
}
