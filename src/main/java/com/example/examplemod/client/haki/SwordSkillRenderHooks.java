package com.example.examplemod.client.haki;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;

/**
 * Poses the arms and body of a biped model for its entity's Sword Skill animation, after setRotationAngles
 * (called from ModernSwimmingRenderHooks and injected into CustomNPCs' model by ModernSwimmingRenderTransformer).
 */
@SideOnly(Side.CLIENT)
public final class SwordSkillRenderHooks {
    private static final float PI = 3.1415927F;

    private SwordSkillRenderHooks() {
    }

    public static void afterSetRotationAngles(Object model, float ageInTicks, Entity entity) {
        if (!(model instanceof ModelBiped) || entity == null) return;
        SwordSkillAnimationController.Animation anim = SwordSkillAnimationController.get(entity.func_145782_y());
        if (anim == null) return;
        ModelBiped biped = (ModelBiped) model;
        if (biped.field_78112_f == null || biped.field_78113_g == null || biped.field_78115_e == null) return;
        float t = anim.progress(ageInTicks - (float) Math.floor(ageInTicks));

        if (anim.phase == 1) {
            // Charge: blade drawn back over the shoulder, deeper with power.
            float draw = Math.min(1.0F, anim.age / 8.0F) * (0.6F + anim.power * 0.4F);
            biped.field_78112_f.field_78795_f = -PI * 0.85F * draw;
            biped.field_78112_f.field_78808_h = 0.15F * draw;
            biped.field_78113_g.field_78795_f = -0.5F * draw;
            biped.field_78115_e.field_78796_g = 0.2F * draw;
        } else if (anim.phase == 2) {
            // Cast: the swing from over the shoulder through the target.
            float swing = 1.0F - (1.0F - t) * (1.0F - t);
            biped.field_78112_f.field_78795_f = -PI * 0.85F + (PI * 0.85F + 0.5F) * swing;
            biped.field_78115_e.field_78796_g = 0.2F * (1.0F - 2.0F * swing);
        } else if (anim.phase == 3) {
            // Impact: arm held out through the follow-through, with a recoil that fades.
            float recoil = (1.0F - t) * (anim.finisher ? 0.35F : 0.2F) * (0.5F + anim.power);
            biped.field_78112_f.field_78795_f = -1.2F + recoil * (float) Math.sin(ageInTicks * 2.5F);
        }
    }
}
