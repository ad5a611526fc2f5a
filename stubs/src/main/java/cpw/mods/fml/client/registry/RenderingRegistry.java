/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.client.registry;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;

public class RenderingRegistry {
    private static int nextRenderId = 42;

    public static int getNextAvailableRenderId() { return nextRenderId++; }

    public static void registerEntityRenderingHandler(Class entityClass, Render renderer) {
        // Stored directly, unlike FML, which queues the renderer.
        RenderManager.field_78727_a.field_78729_o.put(entityClass, renderer);
    }
}
