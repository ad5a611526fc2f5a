/*
 * Plays client-side sword-skill impact feedback as a world particle burst plus a brief full-screen
 * overlay. trigger() ignores hits more than 64 blocks from the player's eye and clamps its inputs.
 * It then notifies SwordSkillAnimationController and optionally spawns HexSwordTrailRenderer's
 * impact ring. Next it records an Impact in a bounded shared list, merging with a fresh nearby
 * impact of the same style, and spawns particles through HexModernParticleRenderer. onClientTick
 * ages and expires impacts each end-phase tick, and onOverlay draws a tinted flash, optional bars
 * and rotated slash bands for the highest-scoring impact. trigger, the tick handler and the
 * overlay all synchronize on ACTIVE before touching it.
 */
package com.example.examplemod.client.fxrender;

import com.example.examplemod.client.haki.HexSwordTrailRenderer;
import com.example.examplemod.client.haki.SwordSkillAnimationController;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class SwordSkillImpactFX {
    private static final SwordSkillImpactFX INSTANCE = new SwordSkillImpactFX();
    /**
     * Kept in insertion order, so index 0 is the oldest entry and is the one evicted when the list
     * reaches MAX_ACTIVE.
     */
    private static final ArrayList<Impact> ACTIVE = new ArrayList<Impact>();
    private static final int MAX_ACTIVE = 10;
    private static final double MAX_DISTANCE_SQ = 64.0D * 64.0D;
    /**
     * Guards register() so that repeated calls do not subscribe duplicate handlers, which would
     * age impacts twice per tick and draw the overlay twice.
     */
    private static boolean registered;

    private SwordSkillImpactFX() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    public static void trigger(double x, double y, double z, int style, int tier,
                               int strength, int primaryColor, int accentColor, boolean finisher) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return;
        double dx = x - mc.field_71439_g.field_70165_t;
        // The vertical offset is taken relative to the player's position plus func_70047_e(), so
        // the distance is measured from that raised point rather than from the feet.
        double dy = y - (mc.field_71439_g.field_70163_u + mc.field_71439_g.func_70047_e());
        double dz = z - mc.field_71439_g.field_70161_v;
        double distanceSq = dx * dx + dy * dy + dz * dz;
        if (distanceSq > MAX_DISTANCE_SQ) return;

        // Style is clamped to 0..7, the range the style switches handle, tier to 0..5 and strength
        // to 1..100. Every later step uses these clamped values.
        int safeStyle = clamp(style, 0, 7);
        int safeTier = clamp(tier, 0, 5);
        int safeStrength = clamp(strength, 1, 100);
        SwordSkillAnimationController.triggerImpact(safeStyle, safeStrength, finisher);
        // Plain, weak style-0 hits skip the impact ring. Finishers, strength of 32 or more, or any
        // other style get one.
        if (finisher || safeStrength >= 32 || safeStyle != 0) {
            HexSwordTrailRenderer.spawnImpactRing(
                    x, y, z, primaryColor, accentColor, safeStrength, finisher);
        }
        // Maps distance 0..64 blocks to a factor of 1.0..0.25. For example, at 32 blocks 1 − 0.5 =
        // 0.5 becomes 0.25 + 0.375 = 0.625.
        float distanceFactor = 1.0F - (float) Math.sqrt(distanceSq) / 64.0F;
        if (distanceFactor < 0.0F) distanceFactor = 0.0F;
        distanceFactor = 0.25F + distanceFactor * 0.75F;

        synchronized (ACTIVE) {
            // Merge into a fresh impact of the same style close by instead of stacking overlays
            for (int i = ACTIVE.size() - 1; i >= 0; i--) {
                Impact old = ACTIVE.get(i);
                // Only impacts aged 0 or 1 with the same style are merge candidates, so an older,
                // fading overlay is never revived.
                if (old == null || old.age > 1 || old.style != safeStyle) continue;
                double mx = old.x - x;
                double my = old.y - y;
                double mz = old.z - z;
                // 4.0 is 2 blocks squared.
                if (mx * mx + my * my + mz * mz <= 4.0D) {
                    old.strength = Math.max(old.strength, safeStrength);
                    old.finisher = old.finisher || finisher;
                    // Resetting both life and age restarts the fade with the stronger of the
                    // merged values, so repeated hits keep one overlay alive instead of stacking
                    // several.
                    old.life = old.finisher ? 8 : 5;
                    old.distanceFactor = Math.max(old.distanceFactor, distanceFactor);
                    old.age = 0;
                    // On a merge the particle burst is still spawned, here inside the lock. The
                    // new-impact path spawns its particles after the lock is released.
                    spawnParticles(x, y, z, safeStyle, safeTier, safeStrength,
                            primaryColor, accentColor, finisher);
                    return;
                }
            }
            // Evicts the oldest impact first so the list never exceeds 10 entries.
            if (ACTIVE.size() >= MAX_ACTIVE) ACTIVE.remove(0);
            ACTIVE.add(new Impact(x, y, z, safeStyle, safeTier, safeStrength,
                    primaryColor, accentColor, finisher, distanceFactor));
        }
        spawnParticles(x, y, z, safeStyle, safeTier, safeStrength,
                primaryColor, accentColor, finisher);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        synchronized (ACTIVE) {
            // Clears stored impacts while func_71441_e is null, so that none of them survive to be
            // drawn later.
            if (mc == null || mc.field_71441_e == null) {
                ACTIVE.clear();
                return;
            }
            // Iterates in reverse so that remove(i) does not shift unvisited entries and cause
            // them to be skipped.
            for (int i = ACTIVE.size() - 1; i >= 0; i--) {
                Impact impact = ACTIVE.get(i);
                if (impact == null) {
                    ACTIVE.remove(i);
                    continue;
                }
                impact.age++;
                // An impact is removed on the tick its age reaches life. A life-5 impact is
                // therefore drawn at ages 0 through 4 only.
                if (impact.age >= impact.life) ACTIVE.remove(i);
            }
        }
    }

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        // Draws once per frame, after the whole HUD has rendered, so the flash sits above other
        // overlay elements.
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71462_r != null) return;
        Impact best = null;
        synchronized (ACTIVE) {
            for (int i = 0; i < ACTIVE.size(); i++) {
                Impact impact = ACTIVE.get(i);
                // Picks a single impact to draw so that overlapping hits never stack multiple
                // flashes.
                if (impact != null && (best == null || impact.screenScore() > best.screenScore())) {
                    best = impact;
                }
            }
        }
        if (best == null) return;

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int width = sr.func_78326_a();
        int height = sr.func_78328_b();
        // Fade is quadratic: at age 2 of life 5, progress is 0.4 and fade is 0.6² = 0.36.
        float progress = best.age / (float) Math.max(1, best.life);
        float fade = 1.0F - progress;
        fade = fade * fade;
        // Strength maps linearly from 0.35 to 1.0 before distance and fade are applied. For
        // example, strength 100 at point blank on age 0 gives power 1.0, so a finisher's flash
        // alpha is 72.
        float power = (0.35F + best.strength / 100.0F * 0.65F) * best.distanceFactor * fade;
        // Nearly invisible overlays are skipped entirely to avoid pointless draw calls.
        if (power <= 0.01F) return;

        int accent = best.accentColor & 0xFFFFFF;
        int primary = best.primaryColor & 0xFFFFFF;
        int flashAlpha = clamp((int) (power * (best.finisher ? 72.0F : 42.0F)), 0, 110);
        int slashAlpha = clamp((int) (power * (best.finisher ? 210.0F : 150.0F)), 0, 230);

        // Saves enable, color, transform and texture state. The finally block restores it and
        // resets the color even if drawing throws, so later HUD rendering is unaffected.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TRANSFORM_BIT
                | GL11.GL_TEXTURE_BIT);
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            Gui.func_73734_a(0, 0, width, height, withAlpha(accent, flashAlpha));

            // Dark top and bottom bars appear only for finishers of styles 2, 4, 6 and 7. Each bar
            // is one eighteenth of the screen height, at least 5 pixels.
            if (best.finisher && (best.style == 6 || best.style == 2 || best.style == 4 || best.style == 7)) {
                int bar = Math.max(5, height / 18);
                int blackAlpha = clamp((int) (power * 105.0F), 0, 115);
                Gui.func_73734_a(0, 0, width, bar, withAlpha(0, blackAlpha));
                Gui.func_73734_a(0, height - bar, width, height, withAlpha(0, blackAlpha));
            }
            drawImpactBands(width, height, best.style, primary, accent,
                    slashAlpha, best.finisher, best.age);
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    private static void drawImpactBands(int width, int height, int style, int primary,
                                        int accent, int alpha, boolean finisher, int age) {
        // The bands rotate 2.4 degrees for each tick of the impact's age.
        float phase = age * 2.4F;
        // Band length is 110% of the screen diagonal for finishers, 82% otherwise, so the bands
        // span the screen at any rotation.
        int longLen = (int) (Math.sqrt(width * width + height * height)
                * (finisher ? 1.10D : 0.82D));
        // Thickness scales with height: at 360 pixels it is 5 for a finisher (360/70) and 3
        // otherwise (360/92), with a minimum of 2.
        int thick = Math.max(2, height / (finisher ? 70 : 92));
        float baseAngle = styleBaseAngle(style) + phase;

        // Style 3 draws three nearly parallel bands fanned 8 degrees apart and shifted vertically
        // by 7% of the height.
        if (style == 3) {
            drawBand(width, height, baseAngle - 8.0F, longLen, thick, -height * 0.07F, primary, alpha);
            drawBand(width, height, baseAngle, longLen, thick, 0.0F, accent, alpha);
            drawBand(width, height, baseAngle + 8.0F, longLen, thick, height * 0.07F, primary, alpha);
        } else if (style == 5) {
            for (int i = 0; i < 3; i++) {
                drawBand(width, height, baseAngle + i * 60.0F, longLen, thick, 0.0F,
                        (i & 1) == 0 ? primary : accent, alpha);
            }
        } else if (style == 1) {
            drawBand(width, height, baseAngle - 26.0F, longLen, thick, 0.0F, primary, alpha);
            drawBand(width, height, baseAngle + 26.0F, longLen, thick, 0.0F, accent, alpha);
        } else if (style == 6) {
            drawBand(width, height, baseAngle, longLen, thick + 1, 0.0F, accent, alpha);
            drawBand(width, height, baseAngle + 58.0F, longLen, thick, 0.0F, primary, alpha);
            drawBand(width, height, baseAngle - 58.0F, longLen, thick, 0.0F, primary, alpha);
        } else if (style == 7) {
            for (int i = 0; i < 5; i++) {
                drawBand(width, height, baseAngle + i * 36.0F, longLen,
                        i == 2 ? thick + 1 : thick,
                        (i - 2) * height * 0.018F,
                        (i & 1) == 0 ? primary : accent, alpha);
            }
        } else {
            // Styles 0, 2 and 4 land here. They draw a single band, plus a perpendicular accent
            // band for finishers and for styles 2 and 4.
            drawBand(width, height, baseAngle, longLen, thick, 0.0F, primary, alpha);
            if (finisher || style == 4 || style == 2) {
                drawBand(width, height, baseAngle + 90.0F, longLen, thick, 0.0F, accent, alpha);
            }
        }
    }

    private static void drawBand(int width, int height, float angle, int length, int thickness,
                                 float offsetY, int color, int alpha) {
        GL11.glPushMatrix();
        try {
            // Translating to the screen centre and then rotating about the z axis lets each band
            // be drawn as a horizontal rectangle in local coordinates.
            GL11.glTranslatef(width * 0.5F, height * 0.5F + offsetY, 0.0F);
            GL11.glRotatef(angle, 0.0F, 0.0F, 1.0F);
            int half = length / 2;
            // Three layers are drawn: a faint outer glow 2 pixels wider than the band at alpha/3
            // (at least 12), the colored core, then a 2-pixel white centre line at alpha + 35,
            // capped at 235.
            int outer = Math.max(1, thickness + 2);
            Gui.func_73734_a(-half, -outer, half, outer, withAlpha(color, Math.max(12, alpha / 3)));
            Gui.func_73734_a(-half, -thickness, half, thickness, withAlpha(color, alpha));
            Gui.func_73734_a(-half, -1, half, 1, withAlpha(0xFFFFFF, Math.min(235, alpha + 35)));
        } finally {
            GL11.glPopMatrix();
        }
    }

    private static void spawnParticles(double x, double y, double z, int style, int tier,
                                       int strength, int primary, int accent, boolean finisher) {
        float p = strength / 100.0F;
        // Size runs from 0.54 at low strength to 1.10 at strength 100, plus 0.26 for finishers.
        float size = 0.54F + p * 0.56F + (finisher ? 0.26F : 0.0F);
        int life = finisher ? 14 : 10;
        int points = finisher ? 10 : 7;
        // Stable pseudo-random orientation derived from position and style
        double seedAngle = ((Double.doubleToLongBits(x * 0.31D + z * 0.73D) ^ (style * 971L))
                & 1023L) / 1023.0D * Math.PI * 2.0D;

        // Every burst starts with the same flash and hit pair. Tier 3 and up, or any finisher,
        // swaps the hit for "sonic_boom".
        HexModernParticleRenderer.spawn("flash", x, y, z, 1, 0.0F, 0.0F,
                size * 1.18F, 0.72F, accent, life, true);
        HexModernParticleRenderer.spawn(tier < 3 && !finisher ? "enchanted_hit" : "sonic_boom",
                x, y, z, 1, 0.03F, 0.0F, size, 0.48F, primary, life, true);

        // Each style adds its own shape on top of the shared flash and the closing sparks.
        switch (style) {
            case 1:
                spawnWing(x, y, z, seedAngle, points, size, primary, accent, life);
                HexModernParticleRenderer.spawn("small_flame", x, y, z, 5, 0.24F, 0.035F,
                        size * 0.42F, 0.56F, primary, life + 4, true);
                break;
            case 2:
                spawnCross(x, y, z, seedAngle + 0.22D, points, size * 1.08F, primary, accent, life);
                HexModernParticleRenderer.spawn("gust", x, y, z, 2, 0.10F, 0.012F,
                        size * 0.85F, 0.52F, primary, life + 2, true);
                break;
            case 3:
                spawnClaws(x, y, z, seedAngle, points, size, primary, accent, life);
                break;
            case 4:
                spawnCross(x, y, z, seedAngle + Math.PI * 0.25D, points, size * 1.08F,
                        primary, accent, life);
                HexModernParticleRenderer.spawn("electric_spark", x, y, z,
                        finisher ? 8 : 5, 0.28F, 0.045F, size * 0.30F,
                        0.62F, accent, life + 2, true);
                break;
            case 5:
                // Uses at least 5 points per spoke even though non-finishers only have 7 to start
                // with.
                spawnSixPaths(x, y, z, seedAngle, Math.max(5, points - 1), size, primary, accent, life);
                break;
            case 6:
                spawnTrichiliocosm(x, y, z, seedAngle, points + 2, size * 1.20F,
                        primary, accent, life + 2);
                break;
            case 7:
                spawnSixPaths(x, y, z, seedAngle + 0.5026548245743669D, points + 1,
                        size * 1.12F, primary, accent, life + 2);
                HexModernParticleRenderer.spawn("soul", x, y, z, finisher ? 7 : 4,
                        0.26F, 0.026F, size * 0.34F, 0.62F, primary, life + 4, true);
                break;
            default:
                spawnCross(x, y, z, seedAngle, points, size, primary, accent, life);
                break;
        }
        // Closing sparks use "electric_spark" from tier 4 up and "enchanted_hit" below that.
        HexModernParticleRenderer.spawn(tier >= 4 ? "electric_spark" : "enchanted_hit",
                x, y, z, finisher ? 8 : 4, 0.24F, 0.055F, size * 0.28F,
                0.60F, accent, life + 2, true);
    }

    private static void spawnCross(double x, double y, double z, double angle, int points,
                                   float size, int primary, int accent, int life) {
        // Two perpendicular sweeps form the cross, with the accent arm slightly shorter (0.92
        // versus 1.10 of size).
        spawnDiameter(x, y, z, angle, points, 1.10D * size, primary, life);
        spawnDiameter(x, y, z, angle + Math.PI * 0.5D, points, 0.92D * size, accent, life);
    }

    private static void spawnClaws(double x, double y, double z, double angle, int points,
                                   float size, int primary, int accent, int life) {
        // Three parallel diagonal sweeps, spaced sideways by 0.25 × size and stepped 0.12 upward.
        // The middle one uses the accent color.
        for (int i = -1; i <= 1; i++) {
            double off = i * 0.25D * size;
            double rx = Math.cos(angle + Math.PI * 0.5D);
            double rz = Math.sin(angle + Math.PI * 0.5D);
            double half = 0.92D * size;
            double dx = Math.cos(angle) * half;
            double dz = Math.sin(angle) * half;
            HexModernParticleRenderer.spawnLine("sweep", x - dx + rx * off, y - 0.40D * size + i * 0.12D,
                    z - dz + rz * off, x + dx + rx * off, y + 0.40D * size + i * 0.12D,
                    z + dz + rz * off, points, 0.015F, 0.0F, size * 0.48F,
                    0.66F, i == 0 ? accent : primary, life, true);
        }
    }

    private static void spawnWing(double x, double y, double z, double angle, int points,
                                  float size, int primary, int accent, int life) {
        double fx = Math.cos(angle);
        double fz = Math.sin(angle);
        // The right vector is the forward direction rotated 90 degrees in the horizontal plane, so
        // the two wings mirror across the forward axis.
        double rx = -fz;
        double rz = fx;
        double wing = 1.05D * size;
        HexModernParticleRenderer.spawnLine("sweep", x, y, z,
                x + fx * 0.42D * size + rx * wing, y + 0.78D * size,
                z + fz * 0.42D * size + rz * wing, points, 0.018F, 0.0F, size * 0.50F,
                0.66F, primary, life, true);
        HexModernParticleRenderer.spawnLine("sweep", x, y, z,
                x + fx * 0.42D * size - rx * wing, y + 0.78D * size,
                z + fz * 0.42D * size - rz * wing, points, 0.018F, 0.0F, size * 0.50F,
                0.66F, accent, life, true);
    }

    private static void spawnSixPaths(double x, double y, double z, double angle, int points,
                                      float size, int primary, int accent, int life) {
        // Six spokes spaced 60 degrees apart alternate between "sweep" and "trail". Their vertical
        // reach is flattened to 0.48 of the horizontal length.
        for (int i = 0; i < 6; i++) {
            double a = angle + Math.PI * 2.0D * i / 6.0D;
            double len = 1.02D * size;
            HexModernParticleRenderer.spawnLine((i & 1) == 0 ? "sweep" : "trail", x, y, z,
                    x + Math.cos(a) * len,
                    y + Math.sin(a) * len * 0.48D,
                    z + Math.sin(a) * len,
                    points, 0.012F, 0.0F, size * 0.42F,
                    0.62F, (i & 1) == 0 ? primary : accent, life, true);
        }
    }

    private static void spawnTrichiliocosm(double x, double y, double z, double angle, int points,
                                           float size, int primary, int accent, int life) {
        // Three diameters spaced 60 degrees apart form a six-pointed star. The middle one uses the
        // accent color.
        for (int i = 0; i < 3; i++) {
            spawnDiameter(x, y, z, angle + i * Math.PI / 3.0D, points, 1.28D * size,
                    i == 1 ? accent : primary, life);
        }
        HexModernParticleRenderer.spawn("gust", x, y, z, 2, 0.05F, 0.0F,
                size * 1.05F, 0.52F, accent, life, true);
    }

    private static void spawnDiameter(double x, double y, double z, double angle, int points,
                                      double half, int color, int life) {
        double dx = Math.cos(angle) * half;
        double dz = Math.sin(angle) * half;
        // Tilts each diameter vertically by an amount that varies with its angle, so crossing
        // lines do not all lie flat.
        double lift = Math.sin(angle * 1.7D) * half * 0.36D;
        // Particle size is 42% of the half-length, but never below 0.34.
        HexModernParticleRenderer.spawnLine("sweep", x - dx, y - lift, z - dz,
                x + dx, y + lift, z + dz, points, 0.014F, 0.0F,
                (float) Math.max(0.34D, half * 0.42D), 0.66F, color, life, true);
    }

    /**
     * Base rotations are in degrees and are used only by the overlay bands, where drawImpactBands
     * adds the age-driven phase to them.
     */
    private static float styleBaseAngle(int style) {
        switch (style) {
            case 1: return -8.0F;
            case 2: return 38.0F;
            case 3: return -28.0F;
            case 4: return 45.0F;
            case 5: return 0.0F;
            case 6: return 18.0F;
            case 7: return -72.0F;
            case 0:
            default: return -34.0F;
        }
    }

    private static int withAlpha(int rgb, int alpha) {
        // Alpha is clamped before shifting into the top byte. For example, withAlpha(0xFF8800,
        // 300) gives 0xFFFF8800.
        return clamp(alpha, 0, 255) << 24 | (rgb & 0xFFFFFF);
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Position, style, tier and colors are fixed at creation. Strength, finisher, distanceFactor,
     * life and age can change when a later hit merges into the impact.
     */
    private static final class Impact {
        final double x;
        final double y;
        final double z;
        final int style;
        final int tier;
        int strength;
        final int primaryColor;
        final int accentColor;
        boolean finisher;
        float distanceFactor;
        int life;
        int age;

        Impact(double x, double y, double z, int style, int tier, int strength,
               int primaryColor, int accentColor, boolean finisher, float distanceFactor) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.style = style;
            this.tier = tier;
            this.strength = strength;
            // Colors are stored as 24-bit RGB so that withAlpha can supply the alpha byte later.
            this.primaryColor = primaryColor & 0xFFFFFF;
            this.accentColor = accentColor & 0xFFFFFF;
            this.finisher = finisher;
            this.distanceFactor = distanceFactor;
            // Finishers last 8 ticks and ordinary hits 5. A merge recomputes this value from the
            // merged finisher flag.
            this.life = finisher ? 8 : 5;
        }

        float screenScore() {
            float fade = 1.0F - age / (float) Math.max(1, life);
            // For example, strength 50 at distance factor 0.8 on age 0 scores 40. A finisher adds
            // a flat 35, so it usually wins the overlay slot.
            return strength * distanceFactor * fade + (finisher ? 35.0F : 0.0F);
        }
    }
}
