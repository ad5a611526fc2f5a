/** Stand-in for the Minecraft 1.7.10 client: no pixels; draw calls are taken so the mod's render code can run. */
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();

    /** startDrawingQuads */
    public void func_78382_b() {}
    /** setColorRGBA_F */
    public void func_78369_a(float r, float g, float b, float a) {}
    /** addVertexWithUV */
    public void func_78374_a(double x, double y, double z, double u, double v) { GL11.glVertex3d(x, y, z); }
    /** draw */
    public int func_78381_a() { return 0; }
}
