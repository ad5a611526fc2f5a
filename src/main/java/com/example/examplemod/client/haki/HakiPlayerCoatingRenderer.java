/*
 * Draws a cosmetic Haki coating over a player's arm parts, using the same ModelRenderer instances
 * the body model renders so the coating follows their pose. renderArmCoating filters each call by
 * player state, visibility, cached mode and level, and model type. It then either draws at once
 * through renderArmCoatingNow or, for models accepted by isJbraModel, records the modelview matrix
 * and arguments for that side in a thread-local capture. On that path callers are expected to call
 * beginJbraRender, let the arms render, then call flushJbraCoating with the same player, which
 * replays each captured arm under its saved matrix and clears the capture. Each draw layers
 * clip-plane bands of darkened arm geometry that fade in where coverage starts, then additive line
 * helices, rings, accent strokes and point motes animated by the player's tick counter.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Renders Haki surfaces onto the same ModelRenderer instances JRMCore renders.
 */
@SideOnly(Side.CLIENT)
public final class HakiPlayerCoatingRenderer {

    /**
     * The two clip planes that bound each base band: LOWER_CLIP keeps geometry at or above a
     * band's lower Y, and UPPER_CLIP keeps geometry at or below its upper Y.
     */
    private static final int LOWER_CLIP = GL11.GL_CLIP_PLANE0;
    private static final int UPPER_CLIP = GL11.GL_CLIP_PLANE1;
    /**
     * Scratch buffer for one plane equation (a, b, c, d), refilled by defineLocalClipPlane before
     * each glClipPlane call and shared by every call.
     */
    private static final DoubleBuffer CLIP_EQUATION = BufferUtils.createDoubleBuffer(4);
    /**
     * Per-model-class cache of the reflected right and left arm fields, filled lazily by
     * isActiveJrmArm and guarded by synchronizing on the map itself.
     */
    private static final Map<Class<?>, ActiveArmAccess> ACTIVE_ARMS =
            new HashMap<Class<?>, ActiveArmAccess>();

    /** Per-thread JBRA arm poses, captured during the model render and drawn
     * later by flushJbraCoating. */
    private static final ThreadLocal<JbraCapture> JBRA_CAPTURE =
            new ThreadLocal<JbraCapture>() {
                @Override
                protected JbraCapture initialValue() {
                    // Each thread gets its own empty capture the first time it calls
                    // JBRA_CAPTURE.get().
                    return new JbraCapture();
                }
            };

    /**
     * Set on the first renderArmCoatingNow call and never reset, so the log line prints only once
     * while the class stays loaded.
     */
    private static boolean hookConfirmed;

    /**
     * Static-only class; it is never instantiated.
     */
    private HakiPlayerCoatingRenderer() {
    }

    /**
     * Has no effect; drawing is driven by direct calls to renderArmCoating and by the
     * beginJbraRender and flushJbraCoating pair.
     */
    public static void register() {
        // Nothing to register.
    }

    /**
     * Entry point for one arm part. drawingDirectly selects between the two calling paths: when it
     * is false, models accepted by isJrmCoreModel are rejected; when it is true, the arm must be
     * the model's active arm according to isActiveJrmArm. After the visibility, player-state and
     * cached Haki checks, the coverage for this side decides whether anything is drawn. JBRA
     * models on the direct path are deferred to flushJbraCoating instead of being drawn now.
     */
    public static void renderArmCoating(Object model, Entity entity,
                                        ModelRenderer parent, ModelRenderer arm,
                                        float scale, boolean leftArm,
                                        boolean drawingDirectly) {
        // A non-player entity, a null arm or a scale of zero or less ends the call before any GL
        // state is touched.
        if (!(entity instanceof EntityPlayer)
                || arm == null
                || scale <= 0.0F) {
            return;
        }
        if (!drawingDirectly && isJrmCoreModel(model)) {
            // JRMCore models are only coated through the JRMCore path.
            return;
        }
        // Rejects arm parts that are neither the model's resolved arm field nor its parent, so
        // only the matching part for this side gets a coating.
        if (drawingDirectly && !isActiveJrmArm(model, parent, arm, leftArm)) {
            return;
        }
        // Skip hidden arms and arms whose parent is hidden.
        if (arm.field_78807_k || !arm.field_78806_j) {
            return;
        }
        if (parent != null
                && (parent.field_78807_k || !parent.field_78806_j)) {
            return;
        }
        final EntityPlayer player = (EntityPlayer) entity;
        // Players flagged by field_70128_L or func_82150_aj, or whose func_110143_aJ is at or
        // below zero, get no coating; renderCapturedArm repeats this test at flush time.
        if (player.field_70128_L
                || player.func_82150_aj()
                || player.func_110143_aJ() <= 0.0F) {
            return;
        }

        // Mode and level come from HakiCoatingVisuals' cached values for this player; a mode of
        // zero or less means nothing is drawn.
        final int mode = HakiCoatingVisuals.getCachedMode(player);
        if (mode <= 0) {
            return;
        }
        // The cached level goes through WeaponHakiHelper.clampLevel before the check, so only the
        // clamped value decides whether the level reaches 1.
        final int level = WeaponHakiHelper.clampLevel(HakiCoatingVisuals.getCachedLevel(player));
        if (level < 1) {
            return;
        }
        // Hardening only affects which tints applyBaseColor and applyFlowGlowColor pick.
        final boolean hardening =
                HakiCoatingVisuals.isCachedHardening(player);
        // For the left arm, coverageForSide lowers small levels (level 2 gives 1, level 1 gives
        // 0), so the left arm can be skipped while the right arm is still drawn.
        final int coverageLevel = coverageForSide(level, leftArm);
        if (coverageLevel <= 0) {
            return;
        }

        // True only on the direct path with a parent. It is passed on as largeJbraArm and selects
        // the larger start and fade tables in coverageStartY and fadeWidth.
        final boolean jrmCoreArm = drawingDirectly && parent != null;
        // On JBRA models the pose is recorded here and drawn later by flushJbraCoating.
        if (drawingDirectly && isJbraModel(model)) {
            captureJbraArm(model, player, parent, arm, scale, leftArm,
                    mode, hardening, level, coverageLevel, jrmCoreArm);
            return;
        }
        renderArmCoatingNow(model, player, parent, arm, scale, leftArm,
                mode, hardening, level, coverageLevel, jrmCoreArm);
    }

    /** Prepares one player's per-thread JBRA arm matrix capture. */
    public static void beginJbraRender(EntityPlayer player) {
        // Starts a fresh capture for this thread; a null player stores Integer.MIN_VALUE, the same
        // id clear() uses for no owner.
        final JbraCapture capture = JBRA_CAPTURE.get();
        capture.clear();
        capture.playerId = player == null ? Integer.MIN_VALUE : player.func_145782_y();
    }

    /** Renders the captured JBRA arms at their recorded pose. */
    public static void flushJbraCoating(EntityPlayer player) {
        // Replays only captures that belong to this player; with a null or different player the
        // capture is discarded without drawing.
        final JbraCapture capture = JBRA_CAPTURE.get();
        if (player == null || capture.playerId != player.func_145782_y()) {
            capture.clear();
            return;
        }
        // Defaults to GL_MODELVIEW in case the query throws, so the finally block still has a mode
        // to restore.
        int previousMatrixMode = GL11.GL_MODELVIEW;
        try {
            previousMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        } catch (Throwable ignored) {
        }
        try {
            // glLoadMatrix in renderCapturedArm replaces the current matrix, so the modelview
            // stack must be selected before the replay.
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            // The right arm is replayed before the left; a slot that was never captured returns at
            // once.
            renderCapturedArm(capture.right);
            renderCapturedArm(capture.left);
        } catch (Throwable ignored) {
            // Rendering failures are ignored.
        } finally {
            try {
                GL11.glMatrixMode(previousMatrixMode);
            } catch (Throwable ignored) {
            }
            // Cleared whether or not drawing succeeded, so a capture is never replayed twice.
            capture.clear();
        }
    }

    /**
     * Records one arm's arguments and the current modelview matrix into the slot for its side,
     * after wiping any capture that belongs to another player id.
     */
    private static void captureJbraArm(Object model,
                                       EntityPlayer player,
                                       ModelRenderer parent,
                                       ModelRenderer arm,
                                       float scale,
                                       boolean leftArm,
                                       int mode,
                                       boolean hardening,
                                       int level,
                                       int coverageLevel,
                                       boolean jrmCoreArm) {
        final JbraCapture capture = JBRA_CAPTURE.get();
        final int playerId = player.func_145782_y();
        if (capture.playerId != playerId) {
            capture.clear();
            capture.playerId = playerId;
        }
        final CapturedArm slot = leftArm ? capture.left : capture.right;
        // Only the first capture per side is kept until the next clear; later calls for that side
        // in the same pass are ignored.
        if (slot.valid) {
            return;
        }

        slot.model = model;
        slot.player = player;
        slot.parent = parent;
        slot.arm = arm;
        slot.scale = scale;
        slot.leftSide = leftArm;
        slot.mode = mode;
        slot.hardening = hardening;
        slot.level = level;
        slot.coverage = coverageLevel;
        slot.largeJbraArm = jrmCoreArm;
        // The matrix is read into the 16-float buffer and rewound so renderCapturedArm can load it
        // from position 0.
        slot.matrix.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, slot.matrix);
        slot.matrix.rewind();
        slot.valid = true;
    }

    /**
     * Draws one captured slot after re-checking the player's state, which may have changed since
     * the capture.
     */
    private static void renderCapturedArm(CapturedArm captured) {
        if (captured == null
                || !captured.valid
                || captured.player == null
                || captured.arm == null) {
            return;
        }
        if (captured.player.field_70128_L
                || captured.player.func_82150_aj()
                || captured.player.func_110143_aJ() <= 0.0F) {
            return;
        }
        GL11.glPushMatrix();
        try {
            // Rewound again because glLoadMatrix reads from the buffer's current position; the
            // push and pop keep the loaded matrix from affecting later rendering.
            captured.matrix.rewind();
            GL11.glLoadMatrix(captured.matrix);
            renderArmCoatingNow(captured.model, captured.player, captured.parent,
                    captured.arm, captured.scale, captured.leftSide,
                    captured.mode, captured.hardening, captured.level,
                    captured.coverage, captured.largeJbraArm);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Does the actual drawing for one arm under the current matrix; the immediate path and the
     * JBRA replay both end here. Every GL state it changes is saved by glPushAttrib and the matrix
     * push, and the finally block restores them, so callers get their state back even if a step
     * throws.
     */
    private static void renderArmCoatingNow(Object model,
                                            EntityPlayer player,
                                            ModelRenderer parent,
                                            ModelRenderer arm,
                                            float scale,
                                            boolean leftArm,
                                            int mode,
                                            boolean hardening,
                                            int level,
                                            int coverageLevel,
                                            boolean jrmCoreArm) {
        // The flag is set before printing, so the message appears only on the first draw.
        if (!hookConfirmed) {
            hookConfirmed = true;
            System.out.println("[HexColorText] Haki coating reached the exact visible arm geometry");
        }

        // These attribute bits cover everything changed below: colour, point size, line width and
        // smoothing, polygon offset, lighting, depth settings, clip-plane enables, blending and
        // texturing.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT
                | GL11.GL_POINT_BIT
                | GL11.GL_LINE_BIT
                | GL11.GL_POLYGON_BIT
                | GL11.GL_LIGHTING_BIT
                | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_TRANSFORM_BIT
                | GL11.GL_ENABLE_BIT
                | GL11.GL_COLOR_BUFFER_BIT
                | GL11.GL_TEXTURE_BIT);
        GL11.glPushMatrix();
        try {
            // func_78794_c on the parent is applied first so the arm draws in the parent's space;
            // without a parent the caller's matrix is used as it is.
            if (parent != null) {
                parent.func_78794_c(scale);
            }

            // LEQUAL together with a polygon offset of -1,-1 pulls the coating slightly toward the
            // viewer, so it passes the depth test over the arm drawn at the same geometry. The
            // depth mask is off so the translucent coating writes no depth.
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_LEQUAL);
            GL11.glDepthMask(false);
            // Texturing, lighting and alpha test are turned off, so each band is a flat colour
            // whose alpha alone sets its strength under normal alpha blending.
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDisable(GL11.GL_ALPHA_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA,
                    GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
            GL11.glPolygonOffset(-1.0F, -1.0F);

            renderFadedBase(arm, scale, mode, hardening, level,
                    coverageLevel, jrmCoreArm);
            // The offset is only needed for the filled base; the effects that follow are lines and
            // points.
            GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
            // Makes sure no band's clip plane still bounds the glow, accents or motes.
            clearClipPlanes();
            renderFlowingArmGlow(arm, scale, leftArm, coverageLevel,
                    mode, hardening, player.field_70173_aa, jrmCoreArm);
            // Accent strokes are drawn only for modes at or above WeaponHakiHelper.MODE_RYUO.
            if (mode >= WeaponHakiHelper.MODE_RYUO) {
                renderArmAccents(arm, scale, leftArm, coverageLevel,
                        mode, player.field_70173_aa, jrmCoreArm);
            }
            renderFadeMotes(arm, scale, leftArm, coverageLevel,
                    mode, player.field_70173_aa, jrmCoreArm);
        } catch (Throwable ignored) {
            // The coating is cosmetic; errors are ignored.
        } finally {
            clearClipPlanes();
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    /**
     * Per-thread record of both arms for one player id; Integer.MIN_VALUE marks a capture with no
     * owner.
     */
    private static final class JbraCapture {
        int playerId = Integer.MIN_VALUE;
        final CapturedArm right = new CapturedArm();
        final CapturedArm left = new CapturedArm();

        void clear() {
            playerId = Integer.MIN_VALUE;
            right.clear();
            left.clear();
        }
    }

    /**
     * Holds every argument needed to call renderArmCoatingNow later, plus the modelview matrix at
     * capture time; valid marks a filled slot.
     */
    private static final class CapturedArm {
        final FloatBuffer matrix = BufferUtils.createFloatBuffer(16);
        boolean valid;
        Object model;
        EntityPlayer player;
        ModelRenderer parent;
        ModelRenderer arm;
        float scale;
        boolean leftSide;
        int mode;
        boolean hardening;
        int level;
        int coverage;
        boolean largeJbraArm;

        /**
         * Drops the references to the model, player and ModelRenderers, so a cleared slot holds
         * none of them.
         */
        void clear() {
            valid = false;
            model = null;
            player = null;
            parent = null;
            arm = null;
            scale = 0.0F;
            leftSide = false;
            mode = 0;
            hardening = false;
            level = 0;
            coverage = 0;
            largeJbraArm = false;
            matrix.clear();
        }
    }

    /**
     * Uses reflection to find the ModelRenderer this model currently holds for the requested side,
     * and returns true when it is the given arm or its parent, compared by identity. If no field
     * resolves, or the field holds no ModelRenderer, the arm is accepted.
     */
    private static boolean isActiveJrmArm(Object model,
                                          ModelRenderer parent,
                                          ModelRenderer arm,
                                          boolean leftArm) {
        if (model == null || arm == null) {
            return false;
        }
        final ActiveArmAccess access;
        // Lookup and insert happen in one synchronized block, so concurrent callers share one
        // ActiveArmAccess per class.
        synchronized (ACTIVE_ARMS) {
            ActiveArmAccess found = ACTIVE_ARMS.get(model.getClass());
            if (found == null) {
                found = new ActiveArmAccess(model.getClass());
                ACTIVE_ARMS.put(model.getClass(), found);
            }
            access = found;
        }
        final ModelRenderer active = access.get(model, leftArm);
        if (active == null) {
            // No known arm field on this model: accept the arm.
            return true;
        }
        return active == arm || (parent != null && active == parent);
    }

    /**
     * Tries each name in order and, for each name, walks from the given class up through its
     * superclasses; the first field with that name whose type is a ModelRenderer wins. A later
     * name is tried only when the earlier one matches nowhere in the hierarchy, and null is
     * returned if none match.
     */
    private static Field findArmField(Class<?> type,
                                      String... names) {
        for (String name : names) {
            for (Class<?> cursor = type; cursor != null; cursor = cursor.getSuperclass()) {
                try {
                    final Field field = cursor.getDeclaredField(name);
                    // Made accessible here because ActiveArmAccess.get reads the returned field on
                    // every call.
                    field.setAccessible(true);
                    if (ModelRenderer.class.isAssignableFrom(field.getType())) {
                        return field;
                    }
                } catch (Throwable ignored) {
                    // Not declared here; try the superclass.
                }
            }
        }
        return null;
    }

    /**
     * Holds the resolved right and left arm fields for one model class; either may be null.
     */
    private static final class ActiveArmAccess {
        final Field right;
        final Field left;

        ActiveArmAccess(Class<?> type) {
            // The candidate names are tried in the listed order, so an earlier name takes
            // precedence when several exist.
            right = findArmField(type, "RA", "bipedRightArm",
                    "field_78112_f", "rightarm", "Brightarm");
            left = findArmField(type, "LA", "bipedLeftArm",
                    "field_78113_g", "leftarm", "Bleftarm");
        }

        /**
         * Reads the field's current value for the side; any failure, or a value that is not a
         * ModelRenderer, yields null, which isActiveJrmArm treats as a match.
         */
        ModelRenderer get(Object model, boolean leftArm) {
            final Field field = leftArm ? left : right;
            if (field == null || model == null) {
                return null;
            }
            try {
                final Object value = field.get(model);
                return value instanceof ModelRenderer ? (ModelRenderer) value : null;
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    /**
     * Walks the class chain and matches by fully qualified name, so these classes are recognised
     * without being linked at compile time. Any class with the JBRA prefix also counts here, so
     * every model isJbraModel accepts is accepted too.
     */
    private static boolean isJrmCoreModel(Object model) {
        if (model == null) {
            return false;
        }
        for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
            final String name = c.getName();
            if ("JinRyuu.JRMCore.entity.ModelBipedBody".equals(name)
                    || name.startsWith("JinRyuu.JBRA.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same class-chain walk as isJrmCoreModel, but it checks only the package prefix.
     */
    private static boolean isJbraModel(Object model) {
        if (model == null) {
            return false;
        }
        for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().startsWith("JinRyuu.JBRA.")) {
                return true;
            }
        }
        return false;
    }

    // The left arm is uncoated at level 1 and only partly coated at level 2.
    private static int coverageForSide(int level, boolean leftArm) {
        // The right arm uses the level as given.
        if (!leftArm) {
            return level;
        }
        if (level <= 1) {
            return 0;
        }
        if (level == 2) {
            return 1;
        }
        return level;
    }

    /**
     * Arm-local Y where coverage begins; coverage runs from here up to 10.25, so the falling
     * starts of the higher levels cover more of the arm. Level 0 and anything above 3 share the
     * default entry. The largeJbraArm table starts further along, for example 8.1 instead of 6.65
     * at level 1.
     */
    private static float coverageStartY(int level, boolean largeJbraArm) {
        if (largeJbraArm) {
            switch (level) {
                case 1:
                    return 8.1F;
                case 2:
                    return 6.65F;
                case 3:
                    return 5.15F;
                case 0:
                default:
                    return 4.1F;
            }
        }
        switch (level) {
            case 1:
                return 6.65F;
            case 2:
                return 4.15F;
            case 3:
                return 1.85F;
            case 0:
            default:
                return 0.7F;
        }
    }

    /**
     * Length of the graded edge after coverageStartY, which renderFadedBase splits into three
     * steps; it grows with level, and level 0 and levels above 3 share the default.
     */
    private static float fadeWidth(int level, boolean largeJbraArm) {
        if (largeJbraArm) {
            switch (level) {
                case 1:
                    return 0.9F;
                case 2:
                    return 1.1F;
                case 3:
                    return 1.3F;
                case 0:
                default:
                    return 1.45F;
            }
        }
        switch (level) {
            case 1:
                return 1.35F;
            case 2:
                return 1.55F;
            case 3:
                return 1.7F;
            case 0:
            default:
                return 1.8F;
        }
    }

    /**
     * Draws the arm four times, each clipped to a Y band with rising alpha: three equal steps
     * across the fade width, then full strength up to 10.25. For example, coverage 1 on a normal
     * arm gives start 6.65 and fade 1.35, so the bands are 6.65–7.10 at 0.12, 7.10–7.55 at 0.32,
     * 7.55–8.00 at 0.58, and 8.00–10.25 at 1.0.
     */
    private static void renderFadedBase(ModelRenderer arm,
                                        float scale,
                                        int mode,
                                        boolean hardening,
                                        int level,
                                        int coverageLevel,
                                        boolean largeJbraArm) {
        final float startY = coverageStartY(coverageLevel, largeJbraArm);
        final float fadeWidth = fadeWidth(coverageLevel, largeJbraArm);
        final float stepWidth = fadeWidth / 3.0F;
        renderBand(arm, scale, startY, startY + stepWidth,
                mode, hardening, level, 0.12F);
        renderBand(arm, scale, startY + stepWidth, startY + stepWidth * 2.0F,
                mode, hardening, level, 0.32F);
        renderBand(arm, scale, startY + stepWidth * 2.0F, startY + fadeWidth,
                mode, hardening, level, 0.58F);
        renderBand(arm, scale, startY + fadeWidth, 10.25F,
                mode, hardening, level, 1.0F);
    }

    /**
     * Clips the arm to lowerY..upperY and redraws it with func_78785_a in the base colour; the
     * planes are turned off afterwards so the next band starts unclipped.
     */
    private static void renderBand(ModelRenderer arm,
                                   float scale,
                                   float lowerY,
                                   float upperY,
                                   int mode,
                                   boolean hardening,
                                   int level,
                                   float alphaMultiplier) {
        // The plane (0,1,0,-lowerY*scale) keeps points with y ≥ lowerY*scale, and
        // (0,-1,0,upperY*scale) keeps points with y ≤ upperY*scale, both in the space set by
        // arm.func_78794_c.
        defineLocalClipPlane(LOWER_CLIP, arm, scale,
                0.0D, 1.0D, 0.0D, -lowerY * scale);
        defineLocalClipPlane(UPPER_CLIP, arm, scale,
                0.0D, -1.0D, 0.0D, upperY * scale);
        GL11.glEnable(LOWER_CLIP);
        GL11.glEnable(UPPER_CLIP);
        applyBaseColor(mode, hardening, level, alphaMultiplier);
        arm.func_78785_a(scale);
        GL11.glDisable(UPPER_CLIP);
        GL11.glDisable(LOWER_CLIP);
    }

    /**
     * OpenGL transforms a clip plane by the modelview matrix current at glClipPlane, so the arm's
     * func_78794_c transform is applied inside a push and pop just for that call. The plane then
     * stays tied to the arm's space while the matrix is restored.
     */
    private static void defineLocalClipPlane(int clipPlane,
                                             ModelRenderer arm,
                                             float scale,
                                             double x,
                                             double y,
                                             double z,
                                             double worldOffset) {
        GL11.glPushMatrix();
        try {
            arm.func_78794_c(scale);
            CLIP_EQUATION.clear();
            CLIP_EQUATION.put(x).put(y).put(z).put(worldOffset);
            // flip limits the buffer to the four values written and resets its position to zero
            // for GL to read.
            CLIP_EQUATION.flip();
            GL11.glClipPlane(clipPlane, CLIP_EQUATION);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Errors are swallowed because this also runs in renderArmCoatingNow's finally block.
     */
    private static void clearClipPlanes() {
        try {
            GL11.glDisable(LOWER_CLIP);
            GL11.glDisable(UPPER_CLIP);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Draws the animated glow in the arm's own space with additive blending: two wide, faint
     * helices, two narrow, brighter ones along the same paths, then two rings sweeping along the
     * covered length. The level parameter here receives the side's coverage level.
     */
    private static void renderFlowingArmGlow(ModelRenderer arm,
                                             float scale,
                                             boolean leftArm,
                                             int level,
                                             int mode,
                                             boolean hardening,
                                             float time,
                                             boolean largeJbraArm) {
        GL11.glPushMatrix();
        try {
            arm.func_78794_c(scale);
            GL11.glDepthMask(false);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_LINE_SMOOTH);

            // Starts 22% into the fade; coverage 1 on a normal arm gives 6.65 + 1.35 × 0.22 =
            // 6.947. If the start reaches 10.18 nothing is drawn, though the finally block still
            // pops the matrix.
            final float flowStartY = coverageStartY(level, largeJbraArm)
                    + fadeWidth(level, largeJbraArm) * 0.22F;
            final float flowEndY = 10.18F;
            if (flowStartY >= flowEndY) {
                return;
            }
            // The pulse swings between 0.44 and 1.0 over time; the left arm's phase offset keeps
            // the two arms out of step.
            final float flowPulse = 0.72F
                    + 0.28F * (float) Math.sin(time * 0.19F
                    + (leftArm ? 1.65F : 0.0F));
            final float flowPhase = time * 0.105F + (leftArm ? 2.35F : 0.0F);
            // The left arm's helix winds the opposite way.
            final float direction = leftArm ? -1.0F : 1.0F;

            // Wide, faint pass first; the pass at the narrower width repeats the same helices at
            // higher alpha.
            GL11.glLineWidth(mode >= WeaponHakiHelper.MODE_RYUO ? 4.2F : 3.4F);
            applyFlowGlowColor(mode, hardening, false, flowPulse * 0.18F);
            drawGlowHelix(scale, leftArm, flowStartY, flowEndY,
                    flowPhase, direction, 0.0F);
            applyFlowGlowColor(mode, hardening, true, flowPulse * 0.14F);
            // The second strand is half a turn apart (phase + π) with an extra 0.42 offset, and
            // uses the violet tint.
            drawGlowHelix(scale, leftArm, flowStartY, flowEndY,
                    flowPhase + (float) Math.PI, direction, 0.42F);

            GL11.glLineWidth(mode >= WeaponHakiHelper.MODE_CONQUEROR ? 1.75F : 1.35F);
            applyFlowGlowColor(mode, hardening, false, flowPulse * 0.72F);
            drawGlowHelix(scale, leftArm, flowStartY, flowEndY,
                    flowPhase, direction, 0.0F);
            applyFlowGlowColor(mode, hardening, true, flowPulse * 0.58F);
            drawGlowHelix(scale, leftArm, flowStartY, flowEndY,
                    flowPhase + (float) Math.PI, direction, 0.42F);

            // Sweep position along the length wraps from 0 to 1 over time, and positiveModulo
            // keeps it non-negative. The second ring runs 0.52 ahead and also wraps, so at a
            // sweepPhase of 0.7 it sits at 0.22 of the length.
            final float sweepPhase = positiveModulo(
                    time * 0.105F + (leftArm ? 0.44F : 0.0F), 1.0F);
            final float sweepY = flowStartY
                    + (flowEndY - flowStartY) * sweepPhase;
            final float frontY = flowStartY
                    + (flowEndY - flowStartY)
                    * positiveModulo(sweepPhase + 0.52F, 1.0F);
            GL11.glLineWidth(2.15F);
            applyFlowGlowColor(mode, hardening, false, flowPulse * 0.42F);
            drawGlowRing(scale, leftArm, sweepY, flowPhase);
            applyFlowGlowColor(mode, hardening, true, flowPulse * 0.34F);
            drawGlowRing(scale, leftArm, frontY, -flowPhase * 0.83F);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * A line strip of 16 vertices (i from 0 to 15) that rises linearly from flowStartY to flowEndY
     * while turning 1.35 full circles, in the sign of direction, around a vertical axis at x = 1
     * for the left arm and x = -1 for the right. The radius breathes by ±5.5% with angle and
     * phase.
     */
    private static void drawGlowHelix(float scale,
                                      boolean leftArm,
                                      float flowStartY,
                                      float flowEndY,
                                      float phase,
                                      float direction,
                                      float phaseOffset) {
        final float centerX = leftArm ? 1.0F : -1.0F;
        final float horizontalRadius = 2.28F;
        final float sideRadius = 2.30F;
        final int segments = 15;
        GL11.glBegin(GL11.GL_LINE_STRIP);
        for (int i = 0; i <= segments; i++) {
            final float progress = (float) i / (float) segments;
            final float angle = phase + phaseOffset
                    + direction * progress
                    * ((float) Math.PI * 2.0F) * 1.35F;
            final float breathing = 1.0F
                    + 0.055F * (float) Math.sin(angle * 1.7F + phase);
            final float x = centerX + (float) Math.cos(angle)
                    * horizontalRadius * breathing;
            final float z = (float) Math.sin(angle)
                    * sideRadius * breathing;
            final float y = flowStartY
                    + (flowEndY - flowStartY) * progress;
            GL11.glVertex3f(x * scale, y * scale, z * scale);
        }
        GL11.glEnd();
    }

    /**
     * A closed 12-vertex loop at one height around the same axis as the helix; its radii wobble by
     * ±0.10 with phase, and its start angle turns with phase.
     */
    private static void drawGlowRing(float scale,
                                     boolean leftArm,
                                     float y,
                                     float phase) {
        final float centerX = leftArm ? 1.0F : -1.0F;
        final float horizontalRadius = 2.30F + 0.10F * (float) Math.sin(phase);
        final float sideRadius = 2.32F + 0.10F * (float) Math.cos(phase);
        final int segments = 12;
        GL11.glBegin(GL11.GL_LINE_LOOP);
        for (int i = 0; i < segments; i++) {
            final float angle = phase
                    + i * ((float) Math.PI * 2.0F) / segments;
            final float x = centerX + (float) Math.cos(angle)
                    * horizontalRadius;
            final float z = (float) Math.sin(angle) * sideRadius;
            GL11.glVertex3f(x * scale, y * scale, z * scale);
        }
        GL11.glEnd();
    }

    /**
     * Picks one of two tints by tier, checking MODE_CONQUEROR first, then MODE_RYUO, then
     * hardening, then the default; violet selects the second tint of each pair. Only alpha varies
     * between calls.
     */
    private static void applyFlowGlowColor(int mode,
                                           boolean hardening,
                                           boolean violet,
                                           float alpha) {
        if (mode >= WeaponHakiHelper.MODE_CONQUEROR) {
            if (violet) {
                GL11.glColor4f(0.54F, 0.10F, 1.0F, alpha);
            } else {
                GL11.glColor4f(1.0F, 0.07F, 0.27F, alpha);
            }
        } else if (mode >= WeaponHakiHelper.MODE_RYUO) {
            if (violet) {
                GL11.glColor4f(0.55F, 0.31F, 1.0F, alpha);
            } else {
                GL11.glColor4f(0.55F, 1.0F, 0.93F, alpha);
            }
        } else if (hardening) {
            if (violet) {
                GL11.glColor4f(0.55F, 0.42F, 0.84F, alpha);
            } else {
                GL11.glColor4f(0.88F, 0.86F, 1.0F, alpha);
            }
        } else if (violet) {
            GL11.glColor4f(0.38F, 0.22F, 0.62F, alpha);
        } else {
            GL11.glColor4f(0.66F, 0.58F, 0.86F, alpha);
        }
    }

    /**
     * Returns the remainder shifted into the non-negative range, unlike Java's %, which keeps the
     * dividend's sign: positiveModulo(-0.3, 1) gives 0.7. A divisor of zero or less returns 0.
     */
    private static float positiveModulo(float value, float divisor) {
        if (divisor <= 0.0F) {
            return 0.0F;
        }
        final float remainder = value % divisor;
        return remainder < 0.0F ? remainder + divisor : remainder;
    }

    /**
     * Draws accent lines in the arm's space, starting 35% into the fade. For exactly MODE_RYUO it
     * draws two outline rings and one flowing line. For modes above that, which the caller's test
     * already limits to MODE_RYUO and up, it draws two cracks, one on each Z face, mirrored in X.
     */
    private static void renderArmAccents(ModelRenderer arm,
                                         float scale,
                                         boolean leftArm,
                                         int level,
                                         int mode,
                                         float time,
                                         boolean largeJbraArm) {
        GL11.glPushMatrix();
        try {
            arm.func_78794_c(scale);
            GL11.glDepthMask(false);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glEnable(GL11.GL_LINE_SMOOTH);
            GL11.glLineWidth(mode >= WeaponHakiHelper.MODE_CONQUEROR ? 1.90F : 1.45F);

            // Box around the arm in local units, shifted by side so it spans -1.03..3.03 for the
            // left arm and -3.03..1.03 for the right, at ±2.04 in Z.
            final float minX = leftArm ? -1.03F : -3.03F;
            final float maxX = leftArm ? 3.03F : 1.03F;
            final float minZ = -2.04F;
            final float maxZ = 2.04F;
            final float lowerY = coverageStartY(level, largeJbraArm)
                    + fadeWidth(level, largeJbraArm) * 0.35F;

            if (mode == WeaponHakiHelper.MODE_RYUO) {
                final float runePulse = 0.64F
                        + 0.20F * (float) Math.sin(time * 0.20F
                        + (leftArm ? 1.7F : 0.0F));
                // The lower ring sits one unit above lowerY but never below 1; the upper ring is
                // fixed at 8.4.
                drawBand(minX, maxX, minZ, maxZ,
                        Math.max(lowerY + 1.0F, 1.0F), scale,
                        0.55F, 1.0F, 0.92F, runePulse);
                drawBand(minX, maxX, minZ, maxZ, 8.4F, scale,
                        0.54F, 0.34F, 1.0F, 0.82F * runePulse);
                drawFlow(minX, maxX, minZ - 0.012F, lowerY,
                        scale, time, leftArm,
                        0.64F, 1.0F, 0.92F, 0.95F * runePulse);
            } else {
                final float crackPulse = 0.72F
                        + 0.24F * (float) Math.sin(time * 0.31F
                        + (leftArm ? 2.1F : 0.0F));
                // The cracks sit just past minZ and maxZ (±0.018). The second one starts 0.8
                // higher, wobbles with time + 3, and flips the side flag.
                drawCrack(minX, maxX, minZ - 0.018F, lowerY,
                        scale, time, leftArm, 1.0F, 0.08F, 0.26F,
                        crackPulse);
                drawCrack(minX, maxX, maxZ + 0.018F, lowerY + 0.8F,
                        scale, time + 3.0F, !leftArm,
                        0.48F, 0.08F, 1.0F, 0.90F * crackPulse);
            }
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Draws 3, 5 or 7 points, by mode, orbiting the arm axis near the fade boundary, 48% into the
     * fade. Each point has its own speed and phase offset so they spread out; Y bobs ±0.55 around
     * the boundary and alpha runs from 0.26 to 0.50.
     */
    private static void renderFadeMotes(ModelRenderer arm,
                                        float scale,
                                        boolean leftArm,
                                        int level,
                                        int mode,
                                        float time,
                                        boolean largeJbraArm) {
        GL11.glPushMatrix();
        try {
            arm.func_78794_c(scale);
            GL11.glDepthMask(false);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_POINT_SMOOTH);
            GL11.glPointSize(mode >= WeaponHakiHelper.MODE_RYUO ? 2.25F : 1.65F);

            // Motes orbit the arm around the fade boundary.
            final float boundaryY = coverageStartY(level, largeJbraArm)
                    + fadeWidth(level, largeJbraArm) * 0.48F;
            final int particleCount = mode >= WeaponHakiHelper.MODE_CONQUEROR ? 7
                    : mode >= WeaponHakiHelper.MODE_RYUO ? 5 : 3;
            for (int i = 0; i < particleCount; i++) {
                final float orbit = time * (0.11F + i * 0.007F)
                        + i * 2.17F + (leftArm ? 1.3F : 0.0F);
                final float angle = orbit + i * 1.91F;
                final float centerX = leftArm ? 1.0F : -1.0F;
                final float x = centerX + (float) Math.cos(angle) * 2.05F;
                final float z = (float) Math.sin(angle) * 2.06F;
                final float y = boundaryY
                        + (float) Math.sin(orbit * 1.7F) * 0.55F;
                final float alpha = 0.26F
                        + 0.24F * (0.5F + 0.5F
                        * (float) Math.sin(orbit * 2.1F));
                applyMoteColor(mode, i, alpha);
                GL11.glBegin(GL11.GL_POINTS);
                GL11.glVertex3f(x * scale, y * scale, z * scale);
                GL11.glEnd();
            }
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * For the two higher tiers, even and odd indices alternate between two tints; every other mode
     * uses one dim colour at 72% of the given alpha.
     */
    private static void applyMoteColor(int mode, int index, float alpha) {
        if (mode >= WeaponHakiHelper.MODE_CONQUEROR) {
            if ((index & 1) == 0) {
                GL11.glColor4f(1.0F, 0.07F, 0.28F, alpha);
            } else {
                GL11.glColor4f(0.48F, 0.08F, 1.0F, alpha);
            }
        } else if (mode >= WeaponHakiHelper.MODE_RYUO) {
            if ((index & 1) == 0) {
                GL11.glColor4f(0.52F, 1.0F, 0.92F, alpha);
            } else {
                GL11.glColor4f(0.54F, 0.34F, 1.0F, alpha);
            }
        } else {
            GL11.glColor4f(0.32F, 0.24F, 0.48F, alpha * 0.72F);
        }
    }

    /**
     * A flat rectangle outline at one height, with its corners in order around the rectangle so
     * the loop does not cross itself.
     */
    private static void drawBand(float minX,
                                 float maxX,
                                 float minZ,
                                 float maxZ,
                                 float y,
                                 float scale,
                                 float red,
                                 float green,
                                 float blue,
                                 float alpha) {
        GL11.glColor4f(red, green, blue, alpha);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        GL11.glVertex3f(minX * scale, y * scale, minZ * scale);
        GL11.glVertex3f(maxX * scale, y * scale, minZ * scale);
        GL11.glVertex3f(maxX * scale, y * scale, maxZ * scale);
        GL11.glVertex3f(minX * scale, y * scale, maxZ * scale);
        GL11.glEnd();
    }

    /**
     * A four-point zigzag on one Z plane from startY + 0.20 up to a fixed 9.70, alternating
     * between sides of the box; drift (±0.32) moves the two middle points vertically in opposite
     * directions. For the left arm the X positions are mirrored.
     */
    private static void drawFlow(float minX,
                                 float maxX,
                                 float z,
                                 float startY,
                                 float scale,
                                 float time,
                                 boolean leftArm,
                                 float red,
                                 float green,
                                 float blue,
                                 float alpha) {
        final float drift = (float) Math.sin(time * 0.27F) * 0.32F;
        GL11.glColor4f(red, green, blue, alpha);
        GL11.glBegin(GL11.GL_LINE_STRIP);
        GL11.glVertex3f((leftArm ? maxX - 0.45F : minX + 0.45F)
                * scale, (startY + 0.20F) * scale, z * scale);
        GL11.glVertex3f((leftArm ? minX + 0.75F : maxX - 0.75F)
                * scale, (startY + 2.35F + drift) * scale, z * scale);
        GL11.glVertex3f((leftArm ? maxX - 0.85F : minX + 0.85F)
                * scale, (startY + 4.55F - drift) * scale, z * scale);
        GL11.glVertex3f((leftArm ? minX + 0.55F : maxX - 0.55F)
                * scale, 9.70F * scale, z * scale);
        GL11.glEnd();
    }

    /**
     * Like drawFlow, but the middle points wobble sideways (±0.20) instead of vertically, and the
     * end height is capped at 9.75: with startY 6.0 it stops at 9.75 rather than 11.95.
     * oppositeSide mirrors the X positions.
     */
    private static void drawCrack(float minX,
                                  float maxX,
                                  float z,
                                  float startY,
                                  float scale,
                                  float time,
                                  boolean oppositeSide,
                                  float red,
                                  float green,
                                  float blue,
                                  float alpha) {
        final float wobble = (float) Math.sin(time * 0.43F) * 0.20F;
        final float x0 = oppositeSide ? maxX - 0.45F : minX + 0.45F;
        final float x1 = oppositeSide ? minX + 0.82F : maxX - 0.82F;
        final float x2 = oppositeSide ? maxX - 1.12F : minX + 1.12F;
        final float x3 = oppositeSide ? minX + 0.55F : maxX - 0.55F;
        GL11.glColor4f(red, green, blue, alpha);
        GL11.glBegin(GL11.GL_LINE_STRIP);
        GL11.glVertex3f(x0 * scale, (startY + 0.20F) * scale, z * scale);
        GL11.glVertex3f((x1 + wobble) * scale,
                (startY + 2.15F) * scale, z * scale);
        GL11.glVertex3f((x2 - wobble) * scale,
                (startY + 3.45F) * scale, z * scale);
        GL11.glVertex3f(x3 * scale,
                Math.min(9.75F, startY + 5.95F) * scale, z * scale);
        GL11.glEnd();
    }

    /**
     * A near-black base tint chosen by tier, from MODE_CONQUEROR down; below those tiers,
     * hardening or a level of 2 or more shares the darkest entry. level here is the clamped level,
     * not the side's coverage, so a left arm at coverage 1 from level 2 still gets that tint. The
     * band multiplier scales the tier's alpha, so the full band keeps 0.80 to 0.91.
     */
    private static void applyBaseColor(int mode,
                                       boolean hardening,
                                       int level,
                                       float alphaMultiplier) {
        if (mode >= WeaponHakiHelper.MODE_CONQUEROR) {
            GL11.glColor4f(0.028F, 0.004F, 0.038F,
                    0.91F * alphaMultiplier);
        } else if (mode >= WeaponHakiHelper.MODE_RYUO) {
            GL11.glColor4f(0.018F, 0.026F, 0.044F,
                    0.87F * alphaMultiplier);
        } else if (hardening || level >= 2) {
            GL11.glColor4f(0.014F, 0.012F, 0.020F,
                    0.91F * alphaMultiplier);
        } else {
            GL11.glColor4f(0.042F, 0.032F, 0.068F,
                    0.80F * alphaMultiplier);
        }
    }
}
