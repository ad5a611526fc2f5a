/*
 * Turns a chosen quality tier and a smoothed frame rate into scale factors that client particle
 * effects can query. After register() attaches one instance to both Forge event buses, onRender
 * folds each frame interval into a running fps average. Every 20 end-phase client ticks,
 * onClientTick nudges the adaptive multiplier so fps moves toward the target. All state is static,
 * so densityScale, maxDistanceSq, modernParticleLimit, scaleDetail and screenSizeVisible read
 * whatever tier and adaptive value the latest setter call and tick left behind.
 */
package com.example.examplemod.client.fxrender;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

@SideOnly(Side.CLIENT)
public final class HexPerformanceManager {
    public static final int LOW = 0;
    public static final int MEDIUM = 1;
    public static final int HIGH = 2;
    public static final int ULTRA = 3;
    public static final int CINEMATIC = 4;

    /**
     * Guards register() so that repeated calls do not subscribe extra handlers, which would update
     * fps and adaptive more than once per frame or tick.
     */
    private static boolean registered;
    private static int quality = HIGH;
    private static boolean dynamic = true;
    private static int targetFps = 60;
    /**
     * Multiplier kept in 0.35..1.0 by onClientTick. It is forced back to 1.0 whenever dynamic mode
     * is switched off.
     */
    private static float adaptive = 1.0F;
    private static float fps = 60.0F;
    /**
     * Zero means no frame has been seen yet, so the first onRender only records a timestamp.
     */
    private static long lastFrameNs;
    private static int tickCounter;

    private HexPerformanceManager() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        HexPerformanceManager instance = new HexPerformanceManager();
        MinecraftForge.EVENT_BUS.register(instance);
        FMLCommonHandler.instance().bus().register(instance);
        System.out.println("[HexColorText] Adaptive modern-particle performance controller ready.");
    }

    public static void configure(int newQuality, boolean newDynamic, int newTargetFps) {
        quality = clamp(newQuality, LOW, CINEMATIC);
        dynamic = newDynamic;
        targetFps = clamp(newTargetFps, 20, 240);
        // onClientTick stops adjusting adaptive while dynamic is off, so it is reset here rather
        // than left at a reduced value.
        if (!dynamic) adaptive = 1.0F;
    }

    public static void setQuality(int newQuality) {
        quality = clamp(newQuality, LOW, CINEMATIC);
    }

    public static void setDynamic(boolean enabled) {
        dynamic = enabled;
        if (!dynamic) adaptive = 1.0F;
    }

    public static void setTargetFps(int value) {
        targetFps = clamp(value, 20, 240);
    }

    public static int quality() {
        return quality;
    }

    public static float fps() {
        return fps;
    }

    public static float adaptiveScale() {
        return adaptive;
    }

    public static float densityScale() {
        float base;
        if (quality <= LOW) base = 0.50F;
        else if (quality == MEDIUM) base = 0.75F;
        else if (quality >= CINEMATIC) base = 1.60F;
        else if (quality == ULTRA) base = 1.25F;
        else base = 1.00F;
        // For example, ULTRA 1.25 with adaptive 0.6 gives 0.75, and LOW 0.50 with adaptive 0.35
        // gives 0.175, which is raised to 0.20.
        return clampF(base * adaptive, 0.20F, 1.75F);
    }

    public static double maxDistanceSq(boolean critical) {
        double distance;
        if (quality <= LOW) distance = 72.0D;
        else if (quality == MEDIUM) distance = 96.0D;
        else if (quality >= CINEMATIC) distance = 192.0D;
        else if (quality == ULTRA) distance = 160.0D;
        else distance = 128.0D;
        // Critical effects keep the full tier range. Other effects shrink with adaptive, but never
        // below 65%: at HIGH with adaptive 0.35 the range is 128 × 0.65 = 83.2.
        if (!critical) distance *= Math.max(0.65D, adaptive);
        // The value is returned squared so callers can compare it against squared distances
        // without taking a root.
        return distance * distance;
    }

    public static int modernParticleLimit() {
        // HIGH at full adaptive gives 900. LOW at the density floor of 0.2 gives 180, which is
        // raised to 220. CINEMATIC 1.6 gives 1440, which is capped at 1400.
        return clamp((int) (900.0F * densityScale()), 220, 1400);
    }

    public static int scaleDetail(int requested, int minimum) {
        // Requests at or below the minimum pass through unscaled, with zero or negative values
        // raised to 1.
        if (requested <= minimum) return Math.max(1, requested);
        // For example, requested 12 with minimum 4 and density 0.75 gives ceil(9.0) = 9. The
        // result never drops below the minimum.
        return Math.max(minimum, (int) Math.ceil(requested * (double) densityScale()));
    }

    public static boolean screenSizeVisible(float size, double distanceSq, boolean critical) {
        // Anything within 32 blocks (1024 = 32²), and anything critical, is always shown.
        if (critical || distanceSq < 1024.0D) return true;
        double distance = Math.sqrt(distanceSq);
        // Size over distance approximates on-screen size. Size is floored at 0.001 and distance at
        // 1 to avoid zero or runaway ratios.
        double apparent = Math.max(0.001F, size) / Math.max(1.0D, distance);
        double threshold = quality <= MEDIUM ? 0.0025D : 0.0014D;
        // A lower adaptive value raises the cutoff so more small effects are culled. For example,
        // MEDIUM at adaptive 0.5 uses the 0.72 floor and gives 0.0025 / 0.72 ≈ 0.00347.
        threshold /= Math.max(0.72D, adaptive);
        return apparent >= threshold;
    }

    @SubscribeEvent
    public void onRender(RenderWorldLastEvent event) {
        long now = System.nanoTime();
        if (lastFrameNs != 0L) {
            long delta = now - lastFrameNs;
            // Non-positive gaps and gaps of a second or more are skipped so that pauses or stalls
            // do not drag the average down.
            if (delta > 0L && delta < 1000000000L) {
                float instant = 1_000_000_000.0F / delta;
                if (instant > 300.0F) instant = 300.0F;
                // Exponential moving average that gives the newest sample 8% weight. Single frames
                // are capped at 300 fps.
                fps = fps * 0.92F + instant * 0.08F;
            }
        }
        lastFrameNs = now;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || !dynamic) return;
        // Adjusts adaptive only once every 20 ticks, giving the fps average time to settle.
        if (++tickCounter < 20) return;
        tickCounter = 0;
        // Dead band of ±12% around the target: at 60 fps, values between 52.8 and 67.2 leave
        // adaptive unchanged. Each step lowers adaptive by 0.08 and raises it by only 0.045, so
        // detail drops faster than it returns.
        float low = targetFps * 0.88F;
        float high = targetFps * 1.12F;
        if (fps < low) adaptive -= 0.08F;
        else if (fps > high) adaptive += 0.045F;
        adaptive = clampF(adaptive, 0.35F, 1.0F);
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    private static float clampF(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }
}
