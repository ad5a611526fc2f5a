/** Stand-in for the Minecraft 1.7.10 client: no pixels; draw calls are taken so the mod's render code can run. */
package net.minecraft.client.model;

import org.lwjgl.opengl.GL11;

public class ModelRenderer {
    public float field_78795_f, field_78796_g, field_78808_h;
    public float field_78800_c, field_78797_d, field_78798_e;
    public boolean field_78806_j = true, field_78807_k;
    private int boxes;
    /** Host: how often this part was rendered. */
    public int renders;

    public ModelRenderer(ModelBase model, int u, int v) {}

    /** addBox */
    public void func_78789_a(float x, float y, float z, int w, int h, int d) { boxes++; }

    /** setRotationPoint */
    public void func_78793_a(float x, float y, float z) { field_78800_c = x; field_78797_d = y; field_78798_e = z; }

    /** render: each box is six faces of four vertices */
    public void func_78785_a(float scale) {
        if (!field_78806_j || field_78807_k) return;
        renders++;
        // Rotation, offsets and child parts are not applied here, unlike Minecraft.
        for (int i = 0; i < boxes * 24; i++) GL11.glVertex3f(0, 0, 0);
    }

    /** postRender */
    public void func_78794_c(float scale) {}
}
