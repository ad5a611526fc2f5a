/*
 * Reposes a player's biped model after its normal rotation setup, so that a player in a swim mode
 * shows a treading, stroking or crawling pose, and tilts the whole body for JBRA-style rendering.
 * Each player's mode is eased into blend weights held in VISUALS, and both entry points call
 * sample, so each call advances the same shared state and its lastRenderTime. The weights are
 * smoothstepped and used to pull limb angles toward targets. Limb fields are found by reflection
 * once per model class and cached in ACCESS. afterSetRotationAngles always ends by calling
 * SwordSkillRenderHooks, including on its early exits.
 */
package com.example.examplemod.client.swim;

import com.example.examplemod.client.haki.SwordSkillRenderHooks;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.opengl.GL11;

public final class ModernSwimmingRenderHooks {

    private static final float PI = 3.1415927F;
    private static final float HALF_PI = 1.5707964F;
    // Arm sweep arc of the power stroke, slightly past horizontal
    private static final float MODERN_ARM_ARC = 1.8707964F;
    /**
     * Length of one stroke in scaled ticks, split into power 0–14, recovery 14–22 and glide 22–26;
     * at cycleSpeed 0.88 a cycle takes about 29.5 real ticks, at 1.18 about 22.
     */
    private static final float STROKE_CYCLE_TICKS = 26.0F;

    /**
     * One entry per concrete model class, created lazily under its own lock and never evicted.
     */
    private static final Map<Class<?>, ModelAccess> ACCESS = new HashMap<Class<?>, ModelAccess>();
    /**
     * Weak keys let an entry go once its player object is unreachable; sample also removes an
     * entry after the player leaves every mode and the blends fade out.
     */
    private static final Map<EntityPlayer, VisualState> VISUALS =
            new WeakHashMap<EntityPlayer, VisualState>();

    /**
     * One-shot flags so each confirmation line is printed at most once per run.
     */
    private static boolean poseConfirmed;
    private static boolean jbraRotationConfirmed;

    private ModernSwimmingRenderHooks() {
    }

    public static void register() {
    }

    public static void afterSetRotationAngles(Object model, float limbSwing,
                                              float limbSwingAmount, float ageInTicks,
                                              float netHeadYaw, float headPitch,
                                              float scale, Entity entity) {
        if (model == null) {
            return;
        }

        if (!(entity instanceof EntityPlayer)) {
            return;
        }

        EntityPlayer player = (EntityPlayer) entity;
        byte mode = ModernSwimmingClientState.getMode(player);

        // Sampling happens before any model check, so the blends keep easing even for a model
        // whose limbs can't be resolved.
        VisualState visual = sample(player, mode, ageInTicks);

        // Nothing to pose, but the sword skill hook still has to run.
        if (visual == null || !visual.isVisible()) {
            SwordSkillRenderHooks.afterSetRotationAngles(model, ageInTicks, entity);
            return;
        }

        ModelAccess access = access(model.getClass());

        if (!access.usable) {
            SwordSkillRenderHooks.afterSetRotationAngles(model, ageInTicks, entity);
            return;
        }

        // Head, headwear and body may be null here; every helper skips null parts.
        ModelRenderer head = access.get(access.head, model);
        ModelRenderer headwear = access.get(access.headwear, model);
        ModelRenderer body = access.get(access.body, model);
        ModelRenderer rightArm = access.get(access.rightArm, model);
        ModelRenderer leftArm = access.get(access.leftArm, model);
        ModelRenderer rightLeg = access.get(access.rightLeg, model);
        ModelRenderer leftLeg = access.get(access.leftLeg, model);

        // smoothStep eases the linear blends: 0.5 stays 0.5, while 0.25 becomes 0.15625.
        float tread = smoothStep(visual.treadBlend);
        float swim = smoothStep(visual.swimBlend);
        float crawl = smoothStep(visual.crawlBlend);

        // The layers run in this order and each one lerps from the angles the previous one left,
        // so tread and stroke mix during a transition; the crawl layer only adds offsets on top.
        if (tread > 0.001F) {
            applyTreading(head, body, rightArm, leftArm, rightLeg, leftLeg, ageInTicks, tread);
        }

        if (swim > 0.001F) {
            float sprint = smoothStep(visual.sprintBlend);
            applyModernStroke(head, body, rightArm, leftArm, rightLeg, leftLeg, ageInTicks, swim, sprint);
        }

        if (crawl > 0.001F) {
            applyCrawlAccent(body, rightArm, leftArm, rightLeg, leftLeg, ageInTicks, crawl);
        }

        // Headwear follows the head only after every layer, taking both the rotation and the
        // rotation point.
        copyAngles(head, headwear);

        if (!poseConfirmed) {
            poseConfirmed = true;
            System.out.println("[HexColorText] Smooth modern swimming pose reached "
                    + model.getClass().getName() + " for " + player.func_70005_c_());
        }
        SwordSkillRenderHooks.afterSetRotationAngles(model, ageInTicks, entity);
    }

    public static void applyJbraWholeBodyRotation(EntityPlayer player,
                                                  float partialTicks) {
        if (player == null) {
            return;
        }

        // Clamping keeps renderTime within one tick after the tick counter.
        float partial = clamp(partialTicks, 0.0F, 1.0F);
        float renderTime = player.field_70173_aa + partial;
        byte mode = ModernSwimmingClientState.getMode(player);
        VisualState visual = sample(player, mode, renderTime);

        if (visual == null) {
            return;
        }

        // Only swimming or crawling tilts the body; treading alone returns without rotating.
        float horizontal = smoothStep(Math.max(visual.swimBlend,
                visual.crawlBlend));
        if (horizontal <= 0.001F) {
            return;
        }

        // Pitch is interpolated between the previous and current tick and then limited to ±80
        // degrees.
        float pitch = player.field_70127_C
                + (player.field_70125_A - player.field_70127_C) * partial;
        pitch = clamp(pitch, -80.0F, 80.0F);
        // Pitch 0 gives -90 (flat), pitch -30 gives -60 and pitch 80 gives -170.
        float swimRotation = -90.0F - pitch;
        float crawlMix = smoothStep(visual.crawlBlend);
        // Crawling ignores pitch and pins the tilt at -90 as crawlMix reaches 1.
        float targetRotation = lerp(crawlMix, swimRotation, -90.0F);
        // The tilt fades with horizontal: a -90 target at horizontal 0.5 applies -45.
        float appliedRotation = targetRotation * horizontal;
        float pivotY = 0.22F * horizontal;
        float pivotZ = 0.08F * horizontal;

        // Translating to the pivot, rotating and translating back turns the body about a point
        // that moves in as horizontal grows. The matrix stays multiplied into the current GL
        // matrix, so it affects everything drawn after it until that matrix is restored.
        GL11.glTranslatef(0.0F, pivotY, pivotZ);
        GL11.glRotatef(appliedRotation, 1.0F, 0.0F, 0.0F);
        GL11.glTranslatef(0.0F, -pivotY, -pivotZ);

        if (!jbraRotationConfirmed) {
            jbraRotationConfirmed = true;
            System.out.println("[HexColorText] Smooth modern swimming JBRA body interpolation is active");
        }
    }

    private static void applyModernStroke(ModelRenderer head,
                                          ModelRenderer body,
                                          ModelRenderer rightArm,
                                          ModelRenderer leftArm,
                                          ModelRenderer rightLeg,
                                          ModelRenderer leftLeg,
                                          float renderTime,
                                          float weight,
                                          float sprintBlend) {
        float cycleSpeed = lerp(sprintBlend, 0.88F, 1.18F);
        // Phase lies in [0, 26) even for negative times.
        float phase = positiveModulo(renderTime * cycleSpeed, STROKE_CYCLE_TICKS);
        float rotX;
        float rightArmY = PI;
        float leftArmY = PI;
        float leftZ;
        float rightZ;

        if (phase < 14.0F) {
            // quadraticArmUpdate(0) is 0 and quadraticArmUpdate(14) is -714, so power runs from 0
            // to 1; at phase 7 it is 406/714, about 0.57, so the sweep is fast early and slow
            // late.
            float power = quadraticArmUpdate(phase) / quadraticArmUpdate(14.0F);
            rotX = 0.0F;
            leftZ = PI + MODERN_ARM_ARC * power;
            rightZ = PI - MODERN_ARM_ARC * power;
        } else if (phase < 22.0F) {
            // At phase 18 recovery is 0.5, so rotX is about 0.785 and the arms sit at half the
            // arc.
            float recovery = (phase - 14.0F) / 8.0F;
            rotX = HALF_PI * recovery;
            leftZ = PI + MODERN_ARM_ARC * (1.0F - recovery);
            rightZ = PI - MODERN_ARM_ARC * (1.0F - recovery);
        } else {
            // rotX returns to 0 by phase 26, which meets the power phase's rotX of 0, so the wrap
            // is continuous.
            float glide = (phase - 22.0F) / 4.0F;
            rotX = HALF_PI * (1.0F - glide);
            leftZ = PI;
            rightZ = PI;
        }

        // Arm weight stays below the overall weight (0.88 to 0.96 of it), so some of the earlier
        // arm angles still show.
        float armWeight = weight * lerp(sprintBlend, 0.88F, 0.96F);
        blendAngles(leftArm, rotX, leftArmY, leftZ, armWeight);
        blendAngles(rightArm, rotX, rightArmY, rightZ, armWeight);

        float kickAmount = lerp(sprintBlend, 0.26F, 0.38F);
        float kickPhase = renderTime * lerp(sprintBlend, 0.34F, 0.43F);
        // The PI offset makes the legs alternate in a flutter kick of 0.26 to 0.38 rad.
        float rightKick = kickAmount * (float) Math.cos(kickPhase);
        float leftKick = kickAmount * (float) Math.cos(kickPhase + PI);

        blendAngles(rightLeg, rightKick, 0.0F, 0.0F, weight);
        blendAngles(leftLeg, leftKick, 0.0F, 0.0F, weight);

        if (body != null) {
            // Body yaw and roll are pulled partway toward zero rather than set to it.
            body.field_78796_g = lerpAngle(body.field_78796_g, 0.0F, weight * 0.65F);
            body.field_78808_h = lerpAngle(body.field_78808_h, 0.0F, weight * 0.8F);
        }

        if (head != null) {
            head.field_78808_h = lerpAngle(head.field_78808_h, 0.0F, weight * 0.85F);
            // At full weight the head pitch ends near 0.7525 of its value: the target is 0.55 of
            // it, and 0.55 of that 0.45 gap is closed.
            head.field_78795_f = lerpAngle(head.field_78795_f, head.field_78795_f * 0.55F, weight * 0.55F);
        }
    }

    private static void applyTreading(ModelRenderer head,
                                      ModelRenderer body,
                                      ModelRenderer rightArm,
                                      ModelRenderer leftArm,
                                      ModelRenderer rightLeg,
                                      ModelRenderer leftLeg,
                                      float renderTime,
                                      float weight) {
        // 0.24 rad per tick gives a period of about 26.2 ticks; counterWave is the negated wave
        // and quarterWave is its cosine.
        float phase = renderTime * 0.24F;
        float wave = (float) Math.sin(phase);
        float counterWave = (float) Math.sin(phase + PI);
        float quarterWave = (float) Math.sin(phase + HALF_PI);

        // Both arms reach forward and out in a sculling motion at 72% of the tread weight,
        // mirrored in Y and Z.
        blendAngles(rightArm, -0.48F + wave * 0.18F, 0.12F, 0.42F + quarterWave * 0.10F, weight * 0.72F);
        blendAngles(leftArm, -0.48F + counterWave * 0.18F, -0.12F, -0.42F - quarterWave * 0.10F, weight * 0.72F);

        blendAngles(rightLeg, wave * 0.20F, 0.0F, 0.06F, weight * 0.64F);
        blendAngles(leftLeg, counterWave * 0.20F, 0.0F, -0.06F, weight * 0.64F);

        if (body != null) {
            body.field_78795_f = lerpAngle(body.field_78795_f, 0.025F + quarterWave * 0.012F, weight * 0.35F);
            body.field_78808_h = lerpAngle(body.field_78808_h, wave * 0.018F, weight * 0.35F);
        }

        if (head != null) {
            // Head roll is added, not lerped, so it stacks on whatever roll is already set.
            head.field_78808_h += wave * 0.012F * weight;
        }
    }

    private static void applyCrawlAccent(ModelRenderer body,
                                         ModelRenderer rightArm,
                                         ModelRenderer leftArm,
                                         ModelRenderer rightLeg,
                                         ModelRenderer leftLeg,
                                         float renderTime,
                                         float weight) {
        // The offsets are added to the current angles, pairing each arm with the opposite leg; the
        // period is about 18.5 ticks.
        float phase = renderTime * 0.34F;
        float wave = (float) Math.sin(phase);
        float counterWave = (float) Math.sin(phase + PI);

        if (rightArm != null) {
            rightArm.field_78795_f += wave * 0.10F * weight;
        }

        if (leftArm != null) {
            leftArm.field_78795_f += counterWave * 0.10F * weight;
        }

        if (rightLeg != null) {
            rightLeg.field_78795_f += counterWave * 0.08F * weight;
        }

        if (leftLeg != null) {
            leftLeg.field_78795_f += wave * 0.08F * weight;
        }

        if (body != null) {
            body.field_78808_h += wave * 0.012F * weight;
        }
    }

    // Modes: 0 = none, 1 = treading, 2 = swimming, 3 = crawling
    private static VisualState sample(EntityPlayer player, byte mode, float renderTime) {
        // The lock guards the map and each VisualState, since both entry points read and change
        // them.
        synchronized (VISUALS) {
            VisualState visual = VISUALS.get(player);

            if (visual == null) {
                // No entry is created while the mode is 0, so idle players return null and cost
                // nothing.
                if (mode == 0) {
                    return null;
                }

                // A new state starts at this time, so its first delta is 0 and every blend starts
                // from 0.
                visual = new VisualState(renderTime);
                VISUALS.put(player, visual);
            }

            float delta = renderTime - visual.lastRenderTime;

            // A negative delta (time going backwards, as when the two entry points pass different
            // clocks) or a gap over 5 counts as 0 so nothing jumps; gaps of 2 to 5 are capped at
            // 2.
            if (delta < 0.0F || delta > 5.0F) {
                delta = 0.0F;
            }

            if (delta > 2.0F) {
                delta = 2.0F;
            }

            visual.lastRenderTime = renderTime;

            float targetSwim = mode == 2 ? 1.0F : 0.0F;
            float targetTread = mode == 1 ? 1.0F : 0.0F;
            float targetCrawl = mode == 3 ? 1.0F : 0.0F;
            // Sprint can only blend in while the mode is swimming.
            float targetSprint = targetSwim > 0.0F && ModernSwimmingClientState.isSprintSwimming(player) ? 1.0F : 0.0F;

            // Fading out is faster than fading in: swim reaches 1 in about 10.5 ticks and drops to
            // 0 in about 6.25.
            visual.swimBlend = approach(visual.swimBlend, targetSwim,
                    delta * (targetSwim > visual.swimBlend ? 0.095F : 0.160F));
            visual.treadBlend = approach(visual.treadBlend, targetTread,
                    delta * (targetTread > visual.treadBlend ? 0.120F : 0.180F));
            visual.crawlBlend = approach(visual.crawlBlend, targetCrawl,
                    delta * (targetCrawl > visual.crawlBlend ? 0.110F : 0.170F));
            visual.sprintBlend = approach(visual.sprintBlend, targetSprint,
                    delta * (targetSprint > visual.sprintBlend ? 0.100F : 0.170F));

            // The faded state is still returned for this frame after removal; callers see
            // isVisible false and skip posing.
            if (mode == 0 && !visual.isVisible()) {
                VISUALS.remove(player);
            }

            return visual;
        }
    }

    private static void blendAngles(ModelRenderer part,
                                    float rotX,
                                    float rotY,
                                    float rotZ,
                                    float weight) {
        // A weight of zero or less leaves the part untouched; weights above 1 are clamped.
        if (part == null || weight <= 0.0F) {
            return;
        }

        float safeWeight = clamp(weight, 0.0F, 1.0F);
        part.field_78795_f = lerpAngle(part.field_78795_f, rotX, safeWeight);
        part.field_78796_g = lerpAngle(part.field_78796_g, rotY, safeWeight);
        part.field_78808_h = lerpAngle(part.field_78808_h, rotZ, safeWeight);
    }

    private static float quadraticArmUpdate(float progress) {
        // Negative between 0 and 65, which keeps the ratio in applyModernStroke positive.
        return -65.0F * progress + progress * progress;
    }

    private static float positiveModulo(float value, float divisor) {
        // Java's % keeps the sign of the dividend, so -3 % 26 is -3 and is shifted to 23.
        float modulo = value % divisor;
        return modulo < 0.0F ? modulo + divisor : modulo;
    }

    /**
     * Moves by delta without passing the target, on the assumption that delta is not negative.
     */
    private static float approach(float current, float target, float delta) {
        if (current < target) {
            return Math.min(target, current + delta);
        }

        if (current > target) {
            return Math.max(target, current - delta);
        }

        return current;
    }

    private static float smoothStep(float value) {
        float clamped = clamp(value, 0.0F, 1.0F);
        // 3x² - 2x³ has zero slope at 0 and 1, so transitions start and stop gently.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * The blend factor comes first and is clamped, so the result always lies between min and max.
     */
    private static float lerp(float value, float min, float max) {
        return min + (max - min) * clamp(value, 0.0F, 1.0F);
    }

    private static float lerpAngle(float current, float target, float weight) {
        // Wrapping takes the shorter way round: from 3.0 to -3.0 the raw gap of -6.0 becomes about
        // 0.28, so the angle moves up past PI instead of back through 0.
        float delta = wrapRadians(target - current);
        return current + delta * clamp(weight, 0.0F, 1.0F);
    }

    private static float wrapRadians(float value) {
        float result = value;

        // The loops bring any finite input into [-PI, PI), however many turns away it is.
        while (result >= PI) {
            result -= PI * 2.0F;
        }

        while (result < -PI) {
            result += PI * 2.0F;
        }

        return result;
    }

    private static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    private static void copyAngles(ModelRenderer source, ModelRenderer target) {
        if (source == null || target == null) {
            return;
        }

        target.field_78795_f = source.field_78795_f;
        target.field_78796_g = source.field_78796_g;
        target.field_78808_h = source.field_78808_h;
        target.field_78800_c = source.field_78800_c;
        target.field_78797_d = source.field_78797_d;
        target.field_78798_e = source.field_78798_e;
    }

    /**
     * Each concrete model class resolves its fields only once.
     */
    private static ModelAccess access(Class<?> modelClass) {
        synchronized (ACCESS) {
            ModelAccess access = ACCESS.get(modelClass);
            if (access == null) {
                access = new ModelAccess(modelClass);
                ACCESS.put(modelClass, access);
            }
            return access;
        }
    }

    /**
     * Names are tried in the order given, and for each name the search walks up the superclass
     * chain; any failure, including setAccessible, moves on to the next class, and null comes back
     * when no name matches anywhere.
     */
    private static Field findField(Class<?> modelClass, String... names) {
        for (String name : names) {
            Class<?> current = modelClass;
            while (current != null) {
                try {
                    Field field = current.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (Throwable ignored) {
                    current = current.getSuperclass();
                }
            }
        }

        return null;
    }

    /**
     * Blend weights stay in [0, 1] because approach never passes its 0 or 1 targets.
     */
    private static final class VisualState {

        float swimBlend;
        float treadBlend;
        float crawlBlend;
        float sprintBlend;
        float lastRenderTime;

        VisualState(float renderTime) {
            lastRenderTime = renderTime;
        }

        boolean isVisible() {
            // Sprint is left out, because it only shapes the swim layer.
            return swimBlend > 0.001F || treadBlend > 0.001F || crawlBlend > 0.001F;
        }
    }

    private static final class ModelAccess {

        final Field head;
        final Field headwear;
        final Field body;
        final Field rightArm;
        final Field leftArm;
        final Field rightLeg;
        final Field leftLeg;
        final boolean usable;

        ModelAccess(Class<?> modelClass) {
            head = findField(modelClass, "field_78116_c", "bipedHead");
            headwear = findField(modelClass, "field_78114_d", "bipedHeadwear");
            // For body and the limbs the first listed name found anywhere in the hierarchy wins,
            // so B1 takes precedence over field_78115_e.
            body = findField(modelClass, "B1", "field_78115_e", "bipedBody", "body");
            rightArm = findField(modelClass, "RA", "field_78112_f", "bipedRightArm", "rightarm");
            leftArm = findField(modelClass, "LA", "field_78113_g", "bipedLeftArm", "leftarm");
            rightLeg = findField(modelClass, "RL", "field_78123_h", "bipedRightLeg", "rightleg");
            leftLeg = findField(modelClass, "LL", "field_78124_i", "bipedLeftLeg", "leftleg");
            // Only the four limbs are required; head, headwear and body may be missing.
            usable = rightArm != null && leftArm != null && rightLeg != null && leftLeg != null;

            // Because results are cached, this error is printed once per model class.
            if (!usable) {
                System.err.println("[HexColorText] Modern swimming could not resolve active limbs for "
                        + modelClass.getName());
            }
        }

        /**
         * Returns null when the field is absent, the value isn't a ModelRenderer or the read
         * fails.
         */
        ModelRenderer get(Field field, Object model) {
            if (field == null || model == null) {
                return null;
            }

            try {
                Object value = field.get(model);
                return value instanceof ModelRenderer ? (ModelRenderer) value : null;
            } catch (Throwable ignored) {
                return null;
            }
        }
    }
}
