/** Stand-in for the Minecraft 1.7.10 client: no pixels; draw calls are taken so the mod's render code can run. */
package net.minecraft.client.model;

import net.minecraft.entity.Entity;

public class ModelBiped extends ModelBase {
    public ModelRenderer field_78116_c, field_78114_d, field_78115_e, field_78112_f, field_78113_g, field_78123_h, field_78124_i;

    public ModelBiped() {
        field_78116_c = part(-4, -8, -4, 8, 8, 8, 0, 0, 0);
        field_78114_d = part(-4, -8, -4, 8, 8, 8, 0, 0, 0);
        field_78115_e = part(-4, 0, -2, 8, 12, 4, 0, 0, 0);
        field_78112_f = part(-3, -2, -2, 4, 12, 4, -5, 2, 0);
        field_78113_g = part(-1, -2, -2, 4, 12, 4, 5, 2, 0);
        field_78123_h = part(-2, 0, -2, 4, 12, 4, -1.9F, 12, 0);
        field_78124_i = part(-2, 0, -2, 4, 12, 4, 1.9F, 12, 0);
    }

    private ModelRenderer part(float x, float y, float z, int w, int h, int d, float px, float py, float pz) {
        ModelRenderer r = new ModelRenderer(this, 0, 0);
        r.func_78789_a(x, y, z, w, h, d);
        r.func_78793_a(px, py, pz);
        return r;
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch, float scale) {
        func_78087_a(limbSwing, limbSwingAmount, age, yaw, pitch, scale, entity);
        field_78116_c.func_78785_a(scale);
        field_78115_e.func_78785_a(scale);
        field_78112_f.func_78785_a(scale);
        field_78113_g.func_78785_a(scale);
        field_78123_h.func_78785_a(scale);
        field_78124_i.func_78785_a(scale);
        field_78114_d.func_78785_a(scale);
    }

    @Override
    public void func_78087_a(float limbSwing, float limbSwingAmount, float age, float yaw, float pitch, float scale, Entity entity) {
        // Only head turn and limb swing are set; the client also turns the headwear with the head,
        // bobs the arms with age and poses them for sneaking, swinging or held items.
        field_78116_c.field_78796_g = yaw / (180F / (float) Math.PI);
        field_78116_c.field_78795_f = pitch / (180F / (float) Math.PI);
        field_78112_f.field_78795_f = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        field_78113_g.field_78795_f = (float) Math.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        field_78123_h.field_78795_f = (float) Math.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        field_78124_i.field_78795_f = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * 1.4F * limbSwingAmount;
    }
}
