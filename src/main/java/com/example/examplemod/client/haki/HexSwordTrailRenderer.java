/*
 * Keeps a short list of impact rings and draws each as two expanding, fading horizontal bands in
 * world space. spawnImpactRing adds a ring. The client tick ages rings and drops those past their
 * life. The world render pass draws the rest relative to the interpolated camera position. All
 * three hold the RINGS lock while touching the list. Nothing ages or draws until register() has
 * hooked the tick and render handlers.
 */
package com.example.examplemod.client.haki;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.Entity;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Expanding Sword Skill impact rings in the world: an outer band in the primary colour, an inner one in the accent.
 */
@SideOnly(Side.CLIENT)
public final class HexSwordTrailRenderer {
    private static final HexSwordTrailRenderer INSTANCE = new HexSwordTrailRenderer();
    private static final ArrayList<Ring> RINGS = new ArrayList<Ring>();
    /**
     * At most 12 rings exist at once; spawning a thirteenth drops the oldest.
     */
    private static final int MAX_RINGS = 12;
    private static final int SEGMENTS = 24;
    private static boolean registered;

    private HexSwordTrailRenderer() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        // Registered on both buses: the Forge bus delivers the world render event and the FML bus
        // delivers the client tick.
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    public static void spawnImpactRing(double x, double y, double z, int primaryColor, int accentColor, int strength, boolean finisher) {
        synchronized (RINGS) {
            if (RINGS.size() >= MAX_RINGS) RINGS.remove(0);
            // Strength is clamped to 0..100 before scaling. Strength 50 gives a max radius of 1.2
            // + 1.0 = 2.2; a finisher adds 1.0 for 3.2 and lives 16 ticks instead of 10. The
            // largest possible radius is 4.2.
            RINGS.add(new Ring(x, y, z, primaryColor, accentColor, 1.2F + Math.max(0, Math.min(100, strength)) / 50.0F + (finisher ? 1.0F : 0.0F), finisher ? 16 : 10));
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        synchronized (RINGS) {
            for (int i = RINGS.size() - 1; i >= 0; i--) {
                // Walks backwards so that removing by index doesn't skip the next ring. Each tick
                // raises age by one until it reaches life.
                if (++RINGS.get(i).age >= RINGS.get(i).life) RINGS.remove(i);
            }
        }
    }

    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // There is nothing to draw without a world and a player.
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) return;
        synchronized (RINGS) {
            if (RINGS.isEmpty()) return;
            // The camera entity falls back to the player when the view-entity field is unset.
            Entity view = mc.field_71451_h == null ? mc.field_71439_g : mc.field_71451_h;
            float pt = event == null ? 0.0F : event.partialTicks;
            // Interpolates the camera between its previous and current position by partial ticks.
            // Subtracting this keeps each ring fixed in the world between ticks.
            double cx = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * pt;
            double cy = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * pt;
            double cz = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * pt;
            GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
            try {
                GL11.glDisable(GL11.GL_TEXTURE_2D);
                GL11.glDisable(GL11.GL_CULL_FACE);
                GL11.glDisable(GL11.GL_LIGHTING);
                GL11.glEnable(GL11.GL_BLEND);
                // Additive blending (source alpha, one) makes overlapping bands brighten. Depth
                // writes are off so the translucent bands don't hide each other.
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
                GL11.glDepthMask(false);
                for (Ring ring : RINGS) {
                    // Worked example at t = 0.5: fade = 0.25 and radius = maxRadius × (0.25 + 0.75
                    // × 0.75) = 0.8125 × maxRadius. A ring starts at a quarter of its size and
                    // grows fastest early.
                    float t = Math.min(1.0F, (ring.age + pt) / ring.life);
                    float fade = (1.0F - t) * (1.0F - t);
                    float radius = ring.maxRadius * (0.25F + 0.75F * (1.0F - (1.0F - t) * (1.0F - t)));
                    band(ring.x - cx, ring.y - cy, ring.z - cz, radius, 0.22F, ring.primary, 0.75F * fade);
                    band(ring.x - cx, ring.y - cy, ring.z - cz, radius * 0.7F, 0.12F, ring.accent, 0.9F * fade);
                }
            } finally {
                // The depth mask and current colour aren't covered by the pushed attribute bits,
                // so they are reset by hand.
                GL11.glDepthMask(true);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                GL11.glEnable(GL11.GL_TEXTURE_2D);
                GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                GL11.glPopAttrib();
            }
        }
    }

    /** A flat horizontal band between radius - width and radius around (x, y, z), relative to the camera. */
    private static void band(double x, double y, double z, float radius, float width, int color, float alpha) {
        // Bands at or below 0.01 alpha are skipped.
        if (alpha <= 0.01F) return;
        Tessellator tess = Tessellator.field_78398_a;
        tess.func_78382_b();
        tess.func_78369_a((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, alpha);
        // The inner edge clamps at 0, so a radius smaller than the width gives a filled disc.
        float inner = Math.max(0.0F, radius - width);
        for (int i = 0; i < SEGMENTS; i++) {
            // 24 segments of 15 degrees each; each segment is a quad with two inner and two outer
            // corners.
            double a0 = Math.PI * 2.0D * i / SEGMENTS, a1 = Math.PI * 2.0D * (i + 1) / SEGMENTS;
            tess.func_78374_a(x + Math.cos(a0) * inner, y, z + Math.sin(a0) * inner, 0.0D, 0.0D);
            tess.func_78374_a(x + Math.cos(a0) * radius, y, z + Math.sin(a0) * radius, 0.0D, 0.0D);
            tess.func_78374_a(x + Math.cos(a1) * radius, y, z + Math.sin(a1) * radius, 0.0D, 0.0D);
            tess.func_78374_a(x + Math.cos(a1) * inner, y, z + Math.sin(a1) * inner, 0.0D, 0.0D);
        }
        tess.func_78381_a();
    }

    private static final class Ring {
        final double x, y, z;
        final int primary, accent, life;
        final float maxRadius;
        int age;

        Ring(double x, double y, double z, int primary, int accent, float maxRadius, int life) {
            this.x = x; this.y = y; this.z = z;
            // The masks keep only the RGB bytes. Alpha comes from the fade at draw time.
            this.primary = primary & 0xFFFFFF;
            this.accent = accent & 0xFFFFFF;
            this.maxRadius = maxRadius;
            this.life = life;
        }
    }
}
