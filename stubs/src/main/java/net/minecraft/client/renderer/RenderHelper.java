/** Stand-in for the Minecraft 1.7.10 client: no pixels; draw calls are taken so the mod's render code can run. */
package net.minecraft.client.renderer;

public class RenderHelper {
    /** disableStandardItemLighting */
    public static void func_74518_a() {}
    /** enableStandardItemLighting */
    public static void func_74519_b() {}
}
