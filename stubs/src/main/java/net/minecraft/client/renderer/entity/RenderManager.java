/** Stand-in for the Minecraft 1.7.10 client: no pixels; draw calls are taken so the mod's render code can run. */
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;

public class RenderManager {
    public static final RenderManager field_78727_a = new RenderManager();
    public final Map<Class, Render> field_78729_o = new HashMap<Class, Render>();
    public float field_78735_i, field_78732_j;

    /** func_147940_a: renders an entity with the renderer of its class, or of the nearest superclass */
    public boolean func_147940_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        for (Class c = entity.getClass(); c != null; c = c.getSuperclass()) {
            Render r = field_78729_o.get(c);
            if (r != null) { r.func_76986_a(entity, x, y, z, yaw, partialTicks); return true; }
        }
        return false;
    }
}
