package com.example.examplemod.client.haki;

import com.example.examplemod.haki.SwordSkillAnimationTypes;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

/**
 * Poses the arms and body of a biped model for its entity's Sword Skill animation, after setRotationAngles
 * (called from ModernSwimmingRenderHooks and injected into CustomNPCs' model by ModernSwimmingRenderTransformer).
 * Parts are found by field name, as for the vanilla, JRMCore and CustomNPCs bipeds.
 */
@SideOnly(Side.CLIENT)
public final class SwordSkillRenderHooks {
    private static final float PI = 3.1415927F;
    /**
     * One lookup per model class. Parts that are not found are cached as null, so later calls skip
     * the search.
     */
    private static final Map<Class<?>, Field[]> PARTS = new HashMap<Class<?>, Field[]>();

    private SwordSkillRenderHooks() {
    }

    public static void afterSetRotationAngles(Object model, float ageInTicks, Entity entity) {
        if (model == null || entity == null) return;
        SwordSkillAnimationController.Animation anim = SwordSkillAnimationController.get(entity.func_145782_y());
        if (anim == null) return;
        // The order is right arm, left arm, body. All three are needed, or nothing is posed.
        Field[] parts = parts(model.getClass());
        ModelRenderer rightArm = part(parts[0], model), leftArm = part(parts[1], model), body = part(parts[2], model);
        if (rightArm == null || leftArm == null || body == null) return;
        // Only the fractional part of ageInTicks serves as the partial tick.
        float t = anim.progress(ageInTicks - (float) Math.floor(ageInTicks));

        if (anim.phase == SwordSkillAnimationTypes.PHASE_CHARGE) {
            // Charge: blade drawn back over the shoulder, deeper with power.
            float draw = Math.min(1.0F, anim.age / 8.0F) * (0.6F + anim.power * 0.4F);
            // Angles are in radians. draw ramps over 8 ticks and scales from 0.6 to 1.0 with
            // power, so age 4 with power 0.5 gives 0.4.
            rightArm.field_78795_f = -PI * 0.85F * draw;
            rightArm.field_78808_h = 0.15F * draw;
            leftArm.field_78795_f = -0.5F * draw;
            body.field_78796_g = 0.2F * draw;
        } else if (anim.phase == SwordSkillAnimationTypes.PHASE_CAST) {
            // Cast: the swing from over the shoulder through the target.
            float swing = 1.0F - (1.0F - t) * (1.0F - t);
            // The arm swings from -0.85π (about -2.67) to 0.5, easing out. The body turns from
            // +0.2 to -0.2 over the same swing.
            rightArm.field_78795_f = -PI * 0.85F + (PI * 0.85F + 0.5F) * swing;
            body.field_78796_g = 0.2F * (1.0F - 2.0F * swing);
        } else if (anim.phase == SwordSkillAnimationTypes.PHASE_IMPACT) {
            // Impact: arm held out through the follow-through, with a recoil that fades.
            float recoil = (1.0F - t) * (anim.finisher ? 0.35F : 0.2F) * (0.5F + anim.power);
            // The recoil oscillates with sin(ageInTicks × 2.5). A finisher at full power starts at
            // 0.35 × 1.5 = 0.525 and fades to 0 by the end.
            rightArm.field_78795_f = -1.2F + recoil * (float) Math.sin(ageInTicks * 2.5F);
        }
    }

    private static Field[] parts(Class<?> modelClass) {
        synchronized (PARTS) {
            Field[] parts = PARTS.get(modelClass);
            if (parts == null) {
                // Each name is tried through the whole class chain before the next name, so an
                // earlier name wins over a later one.
                parts = new Field[] {
                        find(modelClass, "RA", "field_78112_f", "bipedRightArm", "rightarm"),
                        find(modelClass, "LA", "field_78113_g", "bipedLeftArm", "leftarm"),
                        find(modelClass, "B1", "field_78115_e", "bipedBody", "body") };
                PARTS.put(modelClass, parts);
            }
            return parts;
        }
    }

    private static Field find(Class<?> modelClass, String... names) {
        for (String name : names) {
            // Walks up the superclasses, so inherited fields are found too.
            for (Class<?> c = modelClass; c != null; c = c.getSuperclass()) {
                try {
                    // A field missing at one level is skipped quietly, and the search moves up.
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static ModelRenderer part(Field field, Object model) {
        try {
            Object value = field == null ? null : field.get(model);
            // A null field, or a value that is not a ModelRenderer, gives null, and that stops the
            // pose.
            return value instanceof ModelRenderer ? (ModelRenderer) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
