/*
 * Builds a six-part katana from boxes on a 32 by 32 texture sheet. Each part is a ModelRenderer
 * with its own texture offset, box and pivot, and renderAll draws them in a fixed order at one
 * sixteenth scale. All parts share one vertical axis and are placed by pivot plus box offset. The
 * grip spans 3.7 to 13.7 and the blade -24 to 2 in model units, so negative Y runs toward the
 * point.
 */
package com.example.examplemod.client.render;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;

/**
 * Geometry-only katana model: grip, pommel, guard, habaki, blade and tip.
 */
@SideOnly(Side.CLIENT)
public class ModelDbcReplicaKatana extends ModelBase {

    private final ModelRenderer grip;
    private final ModelRenderer pommel;
    private final ModelRenderer guard;
    private final ModelRenderer habaki;
    private final ModelRenderer blade;
    private final ModelRenderer tip;

    public ModelDbcReplicaKatana() {
        this.field_78090_t = 32;
        this.field_78089_u = 32;
        this.grip = new ModelRenderer(this, 0, 0);
        this.grip.func_78789_a(-0.8F, -5.0F, -0.8F, 2, 10, 2);
        // The grip box runs from -5 to 5 around this pivot, giving 3.7 to 13.7. The pommel at 12.6
        // ± 1 (11.6 to 13.6) lies inside the grip's lower end.
        this.grip.func_78793_a(0.0F, 8.7F, 0.0F);

        this.pommel = new ModelRenderer(this, 0, 16);
        this.pommel.func_78789_a(-1.0F, -1.0F, -1.0F, 2, 2, 2);
        this.pommel.func_78793_a(0.0F, 12.6F, 0.0F);

        this.guard = new ModelRenderer(this, 8, 0);
        this.guard.func_78789_a(-0.45F, -0.45F, -3.2F, 1, 1, 7);
        this.guard.func_78793_a(0.0F, 2.6F, 0.0F);

        this.habaki = new ModelRenderer(this, 8, 6);
        this.habaki.func_78789_a(-0.55F, -0.7F, -0.55F, 1, 1, 1);
        this.habaki.func_78793_a(0.0F, 2.1F, 0.0F);

        this.blade = new ModelRenderer(this, 24, 0);
        // The box runs 26 units up from the pivot at 2.0, so the blade top sits at -24. The tip
        // pivot at -23.7 with its 3-unit box covers -26.7 to -23.7, overlapping the blade by 0.3.
        this.blade.func_78789_a(-0.22F, -26.0F, -0.22F, 1, 26, 1);
        this.blade.func_78793_a(0.0F, 2.0F, 0.0F);

        this.tip = new ModelRenderer(this, 28, 0);
        this.tip.func_78789_a(-0.15F, -3.0F, -0.15F, 1, 3, 1);
        this.tip.func_78793_a(0.0F, -23.7F, 0.0F);
    }

    public void renderAll() {
        // 0.0625 is 1/16, so each model unit renders as one sixteenth of a block.
        float scale = 0.0625F;
        this.grip.func_78785_a(scale);
        this.pommel.func_78785_a(scale);
        this.guard.func_78785_a(scale);
        this.habaki.func_78785_a(scale);
        this.blade.func_78785_a(scale);
        this.tip.func_78785_a(scale);
    }
}
