/*
 * Keeps a short list of client effects and draws them each frame. Each effect holds positions, two
 * colours, a radius and a lifetime. trigger adds an effect and registers the single handler on
 * both event buses the first time it runs. onTick ages each entry once per client tick and drops
 * expired ones. onRenderWorld draws rings, lightning and drops relative to the camera, and
 * onOverlay tints the screen. The kind value picks the drawing path, and every access to the
 * shared list locks on that list.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.network.PacketConquerorHakiFX;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Client-side rendering for Conqueror Haki effects.
 * Registers itself on the event buses the first time an effect is triggered.
 */
@SideOnly(Side.CLIENT)
public final class ConquerorHakiClientEffects {

    /**
     * Single handler object, so bus registration always targets the same instance. The private
     * constructor stops others from being made.
     */
    private static final ConquerorHakiClientEffects INSTANCE = new ConquerorHakiClientEffects();
    /**
     * Shared by trigger and all three event handlers, and each of them locks on this list. It is
     * kept in oldest-to-newest order and capped at 16 by trigger.
     */
    private static final ArrayList<Effect> ACTIVE = new ArrayList<Effect>();
    /**
     * Set on the first register call, so later triggers do not add the handler to the buses again.
     */
    private static boolean registered;

    /**
     * One live effect. Every field except age is fixed at creation, and age counts client ticks up
     * to life.
     */
    private static final class Effect {
        final int kind;
        final int targetEntityId;
        final int colorA;
        final int colorB;
        final int life;
        final double x1, y1, z1;
        final double x2, y2, z2;
        final float radius;
        final long seed;
        int age;

        Effect(int kind, int targetEntityId, double x1, double y1, double z1, double x2, double y2, double z2, int colorA, int colorB, float radius, int life) {
            this.kind = kind;
            this.targetEntityId = targetEntityId;
            this.x1 = x1; this.y1 = y1; this.z1 = z1;
            this.x2 = x2; this.y2 = y2; this.z2 = z2;
            // Masking to 24 bits drops any alpha byte, so setColor and withAlpha can apply their
            // own alpha.
            this.colorA = colorA & 0xFFFFFF;
            this.colorB = colorB & 0xFFFFFF;
            // Radius is floored at 1 and life at 1. A life of at least 1 keeps every age/life
            // ratio finite.
            this.radius = Math.max(1.0F, radius);
            this.life = Math.max(1, life);
            // The seed comes from the x and z values and the target id, so one effect draws the
            // same random radials and drop jitter on every frame. For example, x1=1 with the rest
            // 0 gives the bits of 31.0. The y values play no part.
            this.seed = Double.doubleToLongBits(x1 * 31.0D + z1 * 17.0D + x2 * 13.0D + z2 * 7.0D + targetEntityId * 0.37D);
        }
    }

    private ConquerorHakiClientEffects() {
    }

    /**
     * Adds the handler to the Forge bus, which carries the render events, and to the FML bus,
     * which carries the tick event. This happens only once.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    /**
     * duration becomes the effect's life, floored at 1 tick by the constructor.
     */
    public static void trigger(int kind, int targetEntityId, double x1, double y1, double z1, double x2, double y2, double z2,
                               int colorA, int colorB, float radius, int duration) {
        register();
        synchronized (ACTIVE) {
            // When 16 effects are live, the oldest at index 0 is dropped before the new one is
            // appended.
            if (ACTIVE.size() >= 16) {
                ACTIVE.remove(0);
            }
            ACTIVE.add(new Effect(kind, targetEntityId, x1, y1, z1, x2, y2, z2, colorA, colorB, radius, duration));
        }
    }

    @SubscribeEvent
    public void onTick(TickEvent.ClientTickEvent e) {
        // Only the END phase is handled, so each client tick ages effects once rather than twice.
        if (e == null || e.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        synchronized (ACTIVE) {
            // While field_71441_e is null, pending effects are discarded rather than aged.
            if (mc == null || mc.field_71441_e == null) {
                ACTIVE.clear();
                return;
            }
            // Walking backwards lets remove(i) run without skipping the next element. An effect
            // with life 3 is removed on the tick its age reaches 3, so it is seen with ages 0 to
            // 2.
            for (int i = ACTIVE.size() - 1; i >= 0; i--) {
                Effect fx = ACTIVE.get(i);
                if (fx == null || ++fx.age >= fx.life) {
                    ACTIVE.remove(i);
                }
            }
        }
    }

    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent e) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) {
            return;
        }
        // The view entity is field_71451_h when set, otherwise field_71439_g.
        Entity view = mc.field_71451_h == null ? mc.field_71439_g : mc.field_71451_h;
        float pt = e == null ? 0.0F : e.partialTicks;
        // Position interpolated by partial ticks. Effect positions minus this value give the
        // camera-relative coordinates passed to GL below.
        double cx = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * pt;
        double cy = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * pt;
        double cz = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * pt;

        // All attributes are saved and restored in finally, so the state changes below stay local
        // to this draw even if render throws.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        try {
            RenderHelper.func_74518_a();
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_BLEND);
            // Additive blending makes overlapping lines brighten. Depth writes are off, so
            // translucent lines do not hide each other.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDepthMask(false);
            GL11.glEnable(GL11.GL_LINE_SMOOTH);
            synchronized (ACTIVE) {
                for (int i = 0; i < ACTIVE.size(); i++) {
                    render(ACTIVE.get(i), cx, cy, cz, pt);
                }
            }
        } finally {
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glPopAttrib();
        }
    }

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post e) {
        // Runs once per frame, after the ALL element, and is skipped while field_71462_r is set.
        if (e == null || e.type != RenderGameOverlayEvent.ElementType.ALL) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null || mc.field_71462_r != null) {
            return;
        }

        // bestGlobal ends as the first CLASH in list order, or else the first effect of another
        // non-OVERWHELMED kind. Strict greater-than keeps the older of two equal priorities.
        // localPressure ends as the last OVERWHELMED effect aimed at the local id.
        Effect bestGlobal = null;
        Effect localPressure = null;
        synchronized (ACTIVE) {
            for (int i = 0; i < ACTIVE.size(); i++) {
                Effect f = ACTIVE.get(i);
                if (f == null) continue;
                if (f.kind == PacketConquerorHakiFX.OVERWHELMED) {
                    if (f.targetEntityId == mc.field_71439_g.func_145782_y()) {
                        localPressure = f;
                    }
                } else if (bestGlobal == null || overlayPriority(f.kind) > overlayPriority(bestGlobal.kind)) {
                    bestGlobal = f;
                }
            }
        }

        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int w = sr.func_78326_a();
        int h = sr.func_78328_b();
        if (bestGlobal != null) {
            // The pulse is sin(min(1, p*2.2)*pi). It peaks at p≈0.23, and from p≈0.455 on it is
            // about 0, so the tint shows only in about the first 45% of life.
            float p = (float) bestGlobal.age / (float) Math.max(1, bestGlobal.life);
            float pulse = (float) Math.sin(Math.min(1.0F, p * 2.2F) * Math.PI);
            if (pulse > 0.01F) {
                // CLASH peaks at alpha 52 and other kinds at 24, scaled by the pulse.
                int alpha = (int) ((bestGlobal.kind == PacketConquerorHakiFX.CLASH ? 52 : 24) * pulse);
                if (bestGlobal.kind == PacketConquerorHakiFX.CLASH) {
                    // CLASH splits the screen: the left half gets colorA, the right half colorB,
                    // and a 4-pixel white seam runs at the centre at double alpha, capped at 120.
                    Gui.func_73734_a(0, 0, w / 2, h, withAlpha(bestGlobal.colorA, alpha));
                    Gui.func_73734_a(w / 2, 0, w, h, withAlpha(bestGlobal.colorB, alpha));
                    Gui.func_73734_a(w / 2 - 2, 0, w / 2 + 2, h, withAlpha(0xFFFFFF, Math.min(120, alpha * 2)));
                } else {
                    Gui.func_73734_a(0, 0, w, h, withAlpha(bestGlobal.colorA, alpha));
                }
            }
        }
        if (localPressure != null) {
            renderVictimOverlay(localPressure, w, h);
        }
    }

    /**
     * Two levels only: CLASH outranks every other kind.
     */
    private static int overlayPriority(int kind) {
        return kind == PacketConquerorHakiFX.CLASH ? 2 : 1;
    }

    private static void render(Effect f, double camX, double camY, double camZ, float pt) {
        if (f == null) return;
        // Adding partial ticks smooths the motion between ticks. t runs from 0 to 1 and fade is
        // (1-t)^2, so t=0.5 gives fade 0.25.
        float age = f.age + pt;
        float t = Math.min(1.0F, age / (float) Math.max(1, f.life));
        float fade = 1.0F - t;
        fade = fade * fade;
        if (f.kind == PacketConquerorHakiFX.CLASH) {
            renderClash(f, camX, camY, camZ, t, fade);
        } else if (f.kind == PacketConquerorHakiFX.OVERWHELMED) {
            renderOverwhelmed(f, camX, camY, camZ, pt, t, fade);
        } else {
            renderBurst(f, camX, camY, camZ, t, fade);
        }
    }

    private static void renderBurst(Effect f, double cx, double cy, double cz, float t, float fade) {
        // The ring grows from 0.18 to 1.10 times radius along the ease-out. For example, radius 10
        // gives 1.8 at t=0 and 11 at t=1.
        double r = f.radius * (0.18D + 0.92D * easeOut(t));
        GL11.glLineWidth(2.0F + 2.4F * fade);
        setColor(f.colorA, 0.68F * fade);
        // The rings sit at y offsets 0, +0.35 and -0.28 around the point.
        drawRing(f.x1 - cx, f.y1 - cy, f.z1 - cz, r, 0.0D);
        drawRing(f.x1 - cx, f.y1 - cy, f.z1 - cz, r * 0.78D, 0.35D);
        drawVerticalRing(f.x1 - cx, f.y1 - cy, f.z1 - cz, r * 0.88D);

        GL11.glLineWidth(1.1F);
        setColor(f.colorB, 0.50F * fade);
        drawRing(f.x1 - cx, f.y1 - cy, f.z1 - cz, r * 1.08D, -0.28D);
        // The radials use the fixed seed, so their directions stay put while only their length and
        // alpha change.
        drawRadials(f.x1 - cx, f.y1 - cy, f.z1 - cz, r, f.colorB, fade, f.seed);
    }

    private static void renderClash(Effect f, double cx, double cy, double cz, float t, float fade) {
        double ax = f.x1 - cx, ay = f.y1 - cy, az = f.z1 - cz;
        double bx = f.x2 - cx, by = f.y2 - cy, bz = f.z2 - cz;
        double mx = (ax + bx) * 0.5D, my = (ay + by) * 0.5D, mz = (az + bz) * 0.5D;
        double dist = Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay) + (bz - az) * (bz - az));
        // The ring scales with endpoint distance, at 60% and at least 4, and is fully grown by
        // t≈0.56 because t is multiplied by 1.8. For example, distance 10 gives base 6, which
        // grows from 2.7 to 6.6.
        double r = Math.max(4.0D, dist * 0.60D) * (0.45D + 0.65D * easeOut(Math.min(1.0F, t * 1.8F)));

        GL11.glLineWidth(2.5F + 3.0F * fade);
        setColor(f.colorA, 0.68F * fade);
        drawRing(ax, ay, az, r, 0.0D);
        drawVerticalRing(ax, ay, az, r * 0.92D);
        setColor(f.colorB, 0.68F * fade);
        drawRing(bx, by, bz, r, 0.0D);
        drawVerticalRing(bx, by, bz, r * 0.92D);

        GL11.glLineWidth(3.0F);
        // Two segments, one from each endpoint to the midpoint, each in its own colour.
        GL11.glBegin(GL11.GL_LINES);
        setColor(f.colorA, 0.75F * fade);
        GL11.glVertex3d(ax, ay, az);
        GL11.glVertex3d(mx, my, mz);
        setColor(f.colorB, 0.75F * fade);
        GL11.glVertex3d(bx, by, bz);
        GL11.glVertex3d(mx, my, mz);
        GL11.glEnd();

        GL11.glLineWidth(1.6F + 2.2F * fade);
        setColor(0xFFFFFF, 0.95F * fade);
        // Seven bolts with seeds spaced 9973 apart. drawLightning mixes in age/2, so each bolt
        // changes shape every two ticks.
        for (int i = 0; i < 7; i++) {
            drawLightning(mx, my, mz, Math.max(3.5D, r * 0.75D), f.seed + i * 9973L, f.age);
        }
        setColor(0xFFFFFF, 0.82F * fade);
        // A white ring at the midpoint grows from 1.2 to 4.6 as fade falls to 0.
        drawRing(mx, my, mz, 1.2D + 3.4D * (1.0F - fade), 0.0D);
    }

    private static void renderOverwhelmed(Effect f, double cx, double cy, double cz, float pt, float t, float fade) {
        // The target is looked up by id on every frame. Nothing is drawn when it is missing or
        // field_70128_L is set, yet the effect still ages in onTick.
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null) return;
        Entity target = mc.field_71441_e.func_73045_a(f.targetEntityId);
        if (target == null || target.field_70128_L) return;

        double tx = target.field_70142_S + (target.field_70165_t - target.field_70142_S) * pt;
        double ty = target.field_70137_T + (target.field_70163_u - target.field_70137_T) * pt;
        double tz = target.field_70136_U + (target.field_70161_v - target.field_70136_U) * pt;
        // The drops hover at least 0.8 above the base, scaled from field_70131_O. The orbit radius
        // comes from field_70130_N and is at least 0.38.
        double head = ty + Math.max(0.80D, target.field_70131_O * 0.82D);
        double orbit = Math.max(0.38D, target.field_70130_N * 0.72D + 0.15D);
        float pulse = 0.75F + 0.25F * (float) Math.sin((f.age + pt) * 0.55D);
        // The fixed seed gives each drop the same angle jitter on every frame, so orbits turn
        // smoothly instead of jumping.
        Random r = new Random(f.seed);

        for (int i = 0; i < 5; i++) {
            // Five drops start 72 degrees apart plus up to 0.35 rad of jitter. Each spins a little
            // faster than the one before, and colour and height alternate by parity.
            double base = Math.PI * 2.0D * (double) i / 5.0D + r.nextDouble() * 0.35D;
            double spin = base + (f.age + pt) * (0.045D + i * 0.003D);
            double x = tx + Math.cos(spin) * orbit;
            double z = tz + Math.sin(spin) * orbit;
            double bob = Math.sin((f.age + pt) * 0.33D + i * 1.7D) * 0.12D;
            double y = head + bob + ((i % 2) * 0.12D);
            float size = (0.105F + i * 0.008F) * pulse;
            // Alpha stays at least 0.14 even at zero fade. drawBillboardDrop then clamps it to the
            // range 0.08 to 0.95.
            drawBillboardDrop(x - cx, y - cy, z - cz, size, i % 2 == 0 ? f.colorA : f.colorB, 0.80F * fade + 0.14F);
        }
    }

    private static void drawBillboardDrop(double x, double y, double z, float size, int color, float alpha) {
        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        // Rotates by -field_78735_i about Y, then by field_78732_j about X, before the flat shape
        // is drawn.
        GL11.glRotatef(-RenderManager.field_78727_a.field_78735_i, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(RenderManager.field_78727_a.field_78732_j, 1.0F, 0.0F, 0.0F);
        setColor(color, Math.max(0.08F, Math.min(0.95F, alpha)));
        // A fan around a point near the centre outlines a teardrop with its tip up. The tip vertex
        // is repeated to close the fan.
        GL11.glBegin(GL11.GL_TRIANGLE_FAN);
        GL11.glVertex3f(0.0F, -size * 0.10F, 0.0F);
        GL11.glVertex3f(0.0F, size * 1.20F, 0.0F);
        GL11.glVertex3f(-size * 0.52F, size * 0.12F, 0.0F);
        GL11.glVertex3f(-size * 0.38F, -size * 0.55F, 0.0F);
        GL11.glVertex3f(0.0F, -size * 0.82F, 0.0F);
        GL11.glVertex3f(size * 0.38F, -size * 0.55F, 0.0F);
        GL11.glVertex3f(size * 0.52F, size * 0.12F, 0.0F);
        GL11.glVertex3f(0.0F, size * 1.20F, 0.0F);
        GL11.glEnd();

        // A small white triangle sits just in front, at z 0.001, as a highlight at 46% of the
        // drop's alpha.
        setColor(0xFFFFFF, 0.46F * alpha);
        GL11.glBegin(GL11.GL_TRIANGLES);
        GL11.glVertex3f(-size * 0.16F, size * 0.22F, 0.001F);
        GL11.glVertex3f(-size * 0.04F, size * 0.70F, 0.001F);
        GL11.glVertex3f(size * 0.08F, size * 0.18F, 0.001F);
        GL11.glEnd();
        GL11.glPopMatrix();
    }

    private static void renderVictimOverlay(Effect f, int w, int h) {
        // Fade here is linear over whole ticks, unlike the squared fade in world rendering, and
        // starts from alpha 150.
        float t = (float) f.age / (float) Math.max(1, f.life);
        float fade = 1.0F - Math.min(1.0F, t);
        float pulse = 0.76F + 0.24F * (float) Math.sin(f.age * 0.55D);
        int alpha = (int) (150.0F * fade);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            // Depth test is off so the flat drops draw over everything. The pops in finally
            // restore the state.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            drawScreenDrop(w * 0.14F, h * 0.18F, 7.5F * pulse, f.colorA, alpha);
            // The smaller drops are fainter by 28 and 34. drawScreenDrop clamps any negative
            // result to 0.
            drawScreenDrop(w * 0.22F, h * 0.27F, 5.0F * pulse, f.colorB, alpha - 28);
            drawScreenDrop(w * 0.84F, h * 0.20F, 7.0F * pulse, f.colorA, alpha);
            drawScreenDrop(w * 0.76F, h * 0.31F, 4.8F * pulse, f.colorB, alpha - 34);
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    private static void drawScreenDrop(float x, float y, float size, int color, int alpha) {
        // Screen-space teardrop with its tip toward smaller y, using the same outline as
        // drawBillboardDrop.
        setColor(color, Math.max(0.0F, Math.min(1.0F, alpha / 255.0F)));
        GL11.glBegin(GL11.GL_TRIANGLE_FAN);
        GL11.glVertex2f(x, y + size * 0.08F);
        GL11.glVertex2f(x, y - size * 1.35F);
        GL11.glVertex2f(x - size * 0.58F, y - size * 0.18F);
        GL11.glVertex2f(x - size * 0.44F, y + size * 0.52F);
        GL11.glVertex2f(x, y + size * 0.78F);
        GL11.glVertex2f(x + size * 0.44F, y + size * 0.52F);
        GL11.glVertex2f(x + size * 0.58F, y - size * 0.18F);
        GL11.glVertex2f(x, y - size * 1.35F);
        GL11.glEnd();

        // Highlight alpha is alpha/420, capped at 0.70, so it peaks near 0.36 at alpha 150.
        setColor(0xFFFFFF, Math.max(0.0F, Math.min(0.70F, alpha / 420.0F)));
        GL11.glBegin(GL11.GL_TRIANGLES);
        GL11.glVertex2f(x - size * 0.20F, y - size * 0.28F);
        GL11.glVertex2f(x - size * 0.06F, y - size * 0.90F);
        GL11.glVertex2f(x + size * 0.10F, y - size * 0.24F);
        GL11.glEnd();
    }

    /**
     * A 48-segment circle in the XZ plane, raised by yOff.
     */
    private static void drawRing(double x, double y, double z, double r, double yOff) {
        GL11.glBegin(GL11.GL_LINE_LOOP);
        for (int i = 0; i < 48; i++) {
            double a = Math.PI * 2.0D * i / 48.0D;
            GL11.glVertex3d(x + Math.cos(a) * r, y + yOff, z + Math.sin(a) * r);
        }
        GL11.glEnd();
    }

    /**
     * A 40-segment circle in the XY plane, standing upright.
     */
    private static void drawVerticalRing(double x, double y, double z, double r) {
        GL11.glBegin(GL11.GL_LINE_LOOP);
        for (int i = 0; i < 40; i++) {
            double a = Math.PI * 2.0D * i / 40.0D;
            GL11.glVertex3d(x + Math.cos(a) * r, y + Math.sin(a) * r, z);
        }
        GL11.glEnd();
    }

    /**
     * 18 lines run from 15% of r out to r, each at a random angle. The outer end rises or falls by
     * up to 17.5% of r, and the inner end by a fifth of that.
     */
    private static void drawRadials(double x, double y, double z, double r, int color, float fade, long seed) {
        Random q = new Random(seed);
        GL11.glBegin(GL11.GL_LINES);
        setColor(color, 0.42F * fade);
        for (int i = 0; i < 18; i++) {
            double a = q.nextDouble() * Math.PI * 2.0D;
            double yy = (q.nextDouble() - 0.5D) * r * 0.35D;
            GL11.glVertex3d(x + Math.cos(a) * r * 0.15D, y + yy * 0.2D, z + Math.sin(a) * r * 0.15D);
            GL11.glVertex3d(x + Math.cos(a) * r, y + yy, z + Math.sin(a) * r);
        }
        GL11.glEnd();
    }

    /**
     * Adding age/2 to the seed holds each bolt's shape for two ticks.
     */
    private static void drawLightning(double x, double y, double z, double length, long seed, int age) {
        Random q = new Random(seed + (age / 2));
        double dx = (q.nextDouble() - 0.5D);
        double dy = (q.nextDouble() - 0.5D);
        double dz = (q.nextDouble() - 0.5D);
        double n = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A near-zero direction is divided by 1 instead, so it is not scaled up.
        if (n < 0.01D) n = 1.0D;
        dx /= n; dy /= n; dz /= n;
        GL11.glBegin(GL11.GL_LINE_STRIP);
        // Nine points run through the centre from -length/2 to +length/2, each shifted by up to
        // 3.5% of length on every axis.
        for (int i = 0; i <= 8; i++) {
            double s = length * (i / 8.0D - 0.5D);
            double j = length * 0.07D;
            GL11.glVertex3d(
                    x + dx * s + (q.nextDouble() - 0.5D) * j,
                    y + dy * s + (q.nextDouble() - 0.5D) * j,
                    z + dz * s + (q.nextDouble() - 0.5D) * j);
        }
        GL11.glEnd();
    }

    private static void setColor(int c, float a) {
        // Splits 0xRRGGBB into channels and clamps alpha to the range 0 to 1.
        GL11.glColor4f(((c >> 16) & 255) / 255.0F, ((c >> 8) & 255) / 255.0F, (c & 255) / 255.0F, Math.max(0.0F, Math.min(1.0F, a)));
    }

    /**
     * Cubic ease-out, 1-(1-t)^3, on a clamped t. For example, 0.5 gives 0.875.
     */
    private static double easeOut(float t) {
        double x = 1.0D - Math.max(0.0D, Math.min(1.0D, t));
        return 1.0D - x * x * x;
    }

    /**
     * Packs the clamped alpha into the top byte of 0xAARRGGBB for the Gui fills. For example,
     * a=300 becomes 255.
     */
    private static int withAlpha(int c, int a) {
        return (Math.max(0, Math.min(255, a)) << 24) | (c & 0x00FFFFFF);
    }
}
