/** Stand-in for the Minecraft 1.7.10 client: no pixels; draw calls are taken so the mod's render code can run. */
package net.minecraft.client.renderer;

public class OpenGlHelper {
    public static int field_77478_a = 0x84C0, field_77476_b = 0x84C1;

    /** setActiveTexture */
    public static void func_77473_a(int unit) {}
}
