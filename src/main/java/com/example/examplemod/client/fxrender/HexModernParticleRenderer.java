/*
 * Runs a client-side particle system that draws textured, camera-facing quads with its own pooling
 * and culling. spawn and spawnLine shape each request with a per-id ParticleProfile and append
 * particles to PARTICLES under LOCK. onClientTick moves every particle at the end of each client
 * tick, trims the list to the performance limit and returns expired particles to POOL. onRender
 * copies the list under LOCK, culls by distance and on-screen size, picks each particle's texture
 * frame, sorts for batching and draws through the Tessellator. None of this runs until register()
 * has hooked the instance onto both event buses.
 */
package com.example.examplemod.client.fxrender;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class HexModernParticleRenderer {
    /**
     * Guards PARTICLES, POOL and the copy into RENDER_SNAPSHOT; every method that mutates the live
     * list or the pool runs inside it.
     */
    private static final Object LOCK = new Object();
    /**
     * Live particles in spawn order, so index 0 is always the oldest; trimming removes from the
     * front.
     */
    private static final ArrayList<Particle> PARTICLES = new ArrayList<Particle>();
    /**
     * Per-frame copy that onRender culls, sorts and draws outside the lock, so ticking and
     * spawning are not blocked while quads are built.
     */
    private static final ArrayList<Particle> RENDER_SNAPSHOT = new ArrayList<Particle>();
    /**
     * Reset particles waiting for reuse; obtain takes from the front and recycle pushes to the
     * front, so the most recently freed object is reused first.
     */
    private static final ArrayDeque<Particle> POOL = new ArrayDeque<Particle>();
    /**
     * Texture frames per particle id, built lazily by prepareTexture and only touched from
     * onRender.
     */
    private static final Map<String, TextureFrames> TEXTURE_CACHE = new HashMap<String, TextureFrames>();
    private static final Random RAND = new Random();

    private static final HexModernParticleRenderer INSTANCE = new HexModernParticleRenderer();
    /**
     * Upper bound on pooled objects; particles recycled beyond this count are simply dropped.
     */
    private static final int POOL_LIMIT = 1800;
    /**
     * Makes register idempotent, so repeated calls do not subscribe the instance twice.
     */
    private static boolean registered;

    // Blended particles before additive ones, then grouped by texture so batches stay large.
    private static final Comparator<Particle> BATCH_ORDER = new Comparator<Particle>() {
        // Null entries sort after all real particles, and a null texture key compares as the empty
        // string, so particles without a frame yet group together.
        public int compare(Particle a, Particle b) {
            if (a == b) {
                return 0;
            }
            if (a == null) {
                return 1;
            }
            if (b == null) {
                return -1;
            }
            if (a.additive != b.additive) {
                return a.additive ? 1 : -1;
            }
            String ak = a.renderTextureKey == null ? "" : a.renderTextureKey;
            String bk = b.renderTextureKey == null ? "" : b.renderTextureKey;
            return ak.compareTo(bk);
        }
    };

    private HexModernParticleRenderer() {
    }

    /**
     * Must run once before any particles appear: it registers the performance manager, then
     * subscribes INSTANCE to the Forge bus for onRender and the FML bus for onClientTick.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        HexPerformanceManager.register();
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);
        System.out.println("[HexColorText] Pooled/adaptive modern particle renderer ready.");
    }

    /**
     * @param size world-space particle size.
     */
    public static void spawn(String particleId, double x, double y, double z,
                             int count, float spread, float speed,
                             float size, float alpha, int rgb,
                             int lifeTicks, boolean additive) {
        // Public spawns always apply the density scale; spawnLine bypasses it because it already
        // thins its point count.
        spawnInternal(particleId, x, y, z, count, spread, speed, size, alpha, rgb, lifeTicks, additive, true);
    }

    /**
     * Normalises every request through the id's profile before adding particles. The visibility
     * test runs once at the requested origin, not per particle, so a whole burst is either kept or
     * dropped.
     */
    private static void spawnInternal(String particleId, double x, double y, double z,
                                      int count, float spread, float speed,
                                      float size, float alpha, int rgb,
                                      int lifeTicks, boolean additive,
                                      boolean applyDensity) {
        // An id that sanitises to nothing falls back to "glow", which gets the default profile.
        String id = HexModernParticleIds.sanitize(particleId);
        if (id.length() == 0) {
            id = "glow";
        }
        ParticleProfile profile = ParticleProfile.forId(id);
        // Zero or negative counts still spawn one particle, and the profile caps bursts; for
        // example count 100 for "sonic_boom" becomes 16.
        int spawnCount = count <= 0 ? 1 : count;
        if (spawnCount > profile.maxCount) {
            spawnCount = profile.maxCount;
        }
        boolean critical = isCriticalId(id);
        // Single particles are thinned by chance instead of by count: with density 0.6, roughly
        // four in ten non-critical requests return here without spawning anything.
        if (applyDensity) {
            float density = HexPerformanceManager.densityScale();
            if (spawnCount <= 1) {
                if (density < 0.999f && !critical && RAND.nextFloat() > density) {
                    return;
                }
            } else {
                // Bursts are thinned by count instead, via the performance manager's detail
                // scaling.
                spawnCount = HexPerformanceManager.scaleDetail(spawnCount, 1);
            }
        }

        final float sp = spread < 0f ? 0f : spread;
        final float v = speed < 0f ? 0f : speed;
        // Non-positive size or alpha selects the profile default, and the profile multiplier
        // applies either way; alpha is then capped at 1 after the multiplier.
        float sz = size <= 0f ? profile.defaultSize : size;
        sz *= profile.sizeMul;
        float particleAlpha = alpha <= 0f ? profile.defaultAlpha : alpha;
        particleAlpha *= profile.alphaMul;
        if (particleAlpha > 1f) {
            particleAlpha = 1f;
        }

        int color = rgb;
        // Pure white (alpha byte ignored) acts as "no colour chosen": for "heart", rgb 0xFFFFFF
        // becomes 0xFF6AA0, while any other caller colour is kept.
        if ((color & 0x00FFFFFF) == 0x00FFFFFF && profile.defaultRgb != 0x00FFFFFF) {
            color = profile.defaultRgb;
        }
        // Lifetime is clamped into the profile's range; for example lifeTicks 30 for "bubble_pop"
        // is cut to 10, and 0 gives the default of 5.
        int life = lifeTicks <= 0 ? profile.defaultLife : lifeTicks;
        if (life < profile.minLife) {
            life = profile.minLife;
        }
        if (life > profile.maxLife) {
            life = profile.maxLife;
        }
        // A non-null forceAdditive overrides the caller's blend choice; only the fallback profile
        // has null.
        boolean add = profile.forceAdditive == null ? additive : profile.forceAdditive.booleanValue();

        if (!spawnPositionVisible(x, y, z, sz, critical)) {
            return;
        }

        // Each iteration makes room first, so the list never exceeds the current limit even
        // mid-burst.
        synchronized (LOCK) {
            for (int i = 0; i < spawnCount; i++) {
                ensureRoom();
                // Offsets are uniform within plus or minus spread times the profile factor; spread
                // 0.5 for "bubble" gives ±0.275 horizontally, and yOffset shifts the whole burst
                // vertically.
                double ox = (RAND.nextDouble() - 0.5D) * 2.0D * sp * profile.spreadXZ;
                double oy = (RAND.nextDouble() - 0.5D) * 2.0D * sp * profile.spreadY + profile.yOffset;
                double oz = (RAND.nextDouble() - 0.5D) * 2.0D * sp * profile.spreadXZ;
                double mx = (RAND.nextDouble() - 0.5D) * 2.0D * v * profile.speedXZ;
                double my = (RAND.nextDouble() - 0.5D) * 2.0D * v * profile.speedY + profile.yBias;
                double mz = (RAND.nextDouble() - 0.5D) * 2.0D * v * profile.speedXZ;
                // Size jitter is centred on sz: sizeRandom 0.42 scales each particle by 0.79 to
                // 1.21, with a floor of 0.03.
                float particleSize = sz * (1.0f + (RAND.nextFloat() - 0.5f) * profile.sizeRandom);
                if (particleSize < 0.03f) {
                    particleSize = 0.03f;
                }
                Particle p = obtain();
                p.init(id, x + ox, y + oy, z + oz, mx, my, mz,
                        particleSize, particleAlpha, color, life, add,
                        profile.gravity, profile.drag, profile.grow,
                        profile.fadeInTicks, profile.fadeOutStart, profile.frameHold);
                PARTICLES.add(p);
            }
        }
    }

    /**
     * Spawns evenly spaced particles along a straight line between two points.
     */
    public static void spawnLine(String particleId, double x1, double y1, double z1,
                                 double x2, double y2, double z2,
                                 int points, float spread, float speed,
                                 float size, float alpha, int rgb,
                                 int lifeTicks, boolean additive) {
        // Point count is clamped to 2..160 before detail scaling; the p <= 1 guard below keeps the
        // division safe if scaling returns one point.
        int p = points < 2 ? 2 : points > 160 ? 160 : points;
        p = HexPerformanceManager.scaleDetail(p, 2);
        for (int i = 0; i < p; i++) {
            // t runs evenly from 0 to 1 inclusive, so both endpoints get a particle; p = 5 gives t
            // = 0, 0.25, 0.5, 0.75, 1.
            double t = p <= 1 ? 0.0D : (double) i / (double) (p - 1);
            // Each point spawns exactly one particle through the full profile pipeline, including
            // the per-origin visibility test.
            spawnInternal(particleId,
                    x1 + (x2 - x1) * t,
                    y1 + (y2 - y1) * t,
                    z1 + (z2 - z1) * t,
                    1, spread, speed, size, alpha, rgb, lifeTicks, additive, false);
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent evt) {
        // Advances only once per tick, on the END phase, so particle motion follows the client
        // tick rate rather than the frame rate.
        if (evt == null || evt.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        synchronized (LOCK) {
            // With no world loaded every particle goes back to the pool, so nothing carries over
            // into the next world.
            if (mc == null || mc.field_71441_e == null) {
                clearAndRecycle();
                return;
            }
            int limit = HexPerformanceManager.modernParticleLimit();
            // A lowered limit takes effect here by discarding the oldest particles first.
            while (PARTICLES.size() > limit && !PARTICLES.isEmpty()) {
                recycle(PARTICLES.remove(0));
            }
            // Walks backwards so removing index i never shifts an entry that has not been visited
            // yet.
            for (int i = PARTICLES.size() - 1; i >= 0; i--) {
                Particle p = PARTICLES.get(i);
                if (p == null) {
                    PARTICLES.remove(i);
                    continue;
                }
                p.tick();
                // A particle is removed right after its lifeTicks-th tick, so lifeTicks 10 gives
                // ten ticks of motion.
                if (p.age >= p.lifeTicks) {
                    PARTICLES.remove(i);
                    recycle(p);
                }
            }
        }
    }

    @SubscribeEvent
    public void onRender(RenderWorldLastEvent evt) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null || mc.field_71446_o == null) {
            return;
        }

        // Only the copy happens under the lock; the snapshot holds the same Particle objects, not
        // clones.
        synchronized (LOCK) {
            if (PARTICLES.isEmpty()) {
                return;
            }
            RENDER_SNAPSHOT.clear();
            RENDER_SNAPSHOT.addAll(PARTICLES);
        }
        Entity view = mc.field_71451_h;
        // Without a view entity the player's fields are used as they are; otherwise the view's
        // position is interpolated by partialTicks to match the rendered camera.
        double camX = view == null ? mc.field_71439_g.field_70142_S : view.field_70142_S + (view.field_70165_t - view.field_70142_S) * evt.partialTicks;
        double camY = view == null ? mc.field_71439_g.field_70137_T : view.field_70137_T + (view.field_70163_u - view.field_70137_T) * evt.partialTicks;
        double camZ = view == null ? mc.field_71439_g.field_70136_U : view.field_70136_U + (view.field_70161_v - view.field_70136_U) * evt.partialTicks;

        // The culling pass runs backwards so removals are safe, and it also fixes each survivor's
        // texture frame so the sort below can group by texture key.
        for (int i = RENDER_SNAPSHOT.size() - 1; i >= 0; i--) {
            Particle p = RENDER_SNAPSHOT.get(i);
            if (p == null) {
                RENDER_SNAPSHOT.remove(i);
                continue;
            }
            double px = lerp(p.prevX, p.x, evt.partialTicks);
            double py = lerp(p.prevY, p.y, evt.partialTicks);
            double pz = lerp(p.prevZ, p.z, evt.partialTicks);
            double rx = px - camX;
            double ry = py - camY;
            double rz = pz - camZ;
            double distanceSq = rx * rx + ry * ry + rz * rz;
            boolean critical = isCriticalId(p.id);
            // Culling uses the interpolated distance and the current pulsing size, with critical
            // ids given the manager's critical thresholds.
            if (distanceSq > HexPerformanceManager.maxDistanceSq(critical)
                    || !HexPerformanceManager.screenSizeVisible(p.renderSize(evt.partialTicks), distanceSq, critical)) {
                RENDER_SNAPSHOT.remove(i);
                continue;
            }
            // frameHold is at least 1 after init, so this never divides by zero; with frameHold 2,
            // age 7 gives frame 3.
            int frame = p.age / p.frameHold;
            prepareTexture(p, frame);
        }
        if (RENDER_SNAPSHOT.isEmpty()) {
            return;
        }

        // Sorting after the culling pass matters because BATCH_ORDER reads the texture keys that
        // prepareTexture has just set.
        Collections.sort(RENDER_SNAPSHOT, BATCH_ORDER);
        float yaw = (float) Math.toRadians(RenderManager.field_78727_a.field_78735_i);
        float pitch = (float) Math.toRadians(RenderManager.field_78727_a.field_78732_j);
        // Billboard axes come from the render manager's two angles: right lies in the horizontal
        // plane and up tilts with pitch, so the quads face the camera.
        double rightX = Math.cos(yaw);
        double rightY = 0.0D;
        double rightZ = Math.sin(yaw);
        double upX = -Math.sin(yaw) * Math.sin(pitch);
        double upY = Math.cos(pitch);
        double upZ = Math.cos(yaw) * Math.sin(pitch);

        // The listed attribute groups are saved so the enable, blend and depth changes below can
        // be undone by the pop in finally.
        GL11.glPushAttrib(GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_BLEND);
            // Depth writes are off so overlapping translucent quads do not hide each other, while
            // depth testing is not changed here.
            GL11.glDepthMask(false);

            ResourceLocation bound = null;
            boolean boundAdditive = false;
            Tessellator tess = Tessellator.field_78398_a;
            boolean drawing = false;
            for (int i = 0; i < RENDER_SNAPSHOT.size(); i++) {
                Particle p = RENDER_SNAPSHOT.get(i);
                if (p == null || p.renderTexture == null) {
                    continue;
                }
                // A batch breaks whenever the texture or the blend mode changes; the previous
                // Tessellator draw must finish before rebinding, because a bind affects the whole
                // pending draw.
                boolean newBatch = bound == null || !bound.equals(p.renderTexture) || boundAdditive != p.additive;
                if (newBatch) {
                    if (drawing) {
                        tess.func_78381_a();
                    }
                    drawing = false;
                    bound = p.renderTexture;
                    boundAdditive = p.additive;
                    // Additive particles add light onto the scene (destination factor ONE); the
                    // rest use ordinary alpha blending.
                    GL11.glBlendFunc(GL11.GL_SRC_ALPHA, p.additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
                    mc.field_71446_o.func_110577_a(bound);
                    tess.func_78382_b();
                    drawing = true;
                }
                float alpha = p.renderAlpha(evt.partialTicks);
                // Nearly invisible particles are skipped after the batch check, so a batch can
                // open with no vertices added to it.
                if (alpha <= 0.002f) {
                    continue;
                }
                double half = p.renderSize(evt.partialTicks) * 0.5D;
                float renderAge = p.age + evt.partialTicks;
                // Roll is stored in degrees with rollSpeed in degrees per tick, so it turns
                // smoothly between ticks through partialTicks.
                double roll = Math.toRadians(p.roll + renderAge * p.rollSpeed);
                double cr = Math.cos(roll);
                double sr = Math.sin(roll);
                double rX = rightX * cr + upX * sr;
                double rY = rightY * cr + upY * sr;
                double rZ = rightZ * cr + upZ * sr;
                double uX = -rightX * sr + upX * cr;
                double uY = -rightY * sr + upY * cr;
                double uZ = -rightZ * sr + upZ * cr;
                double cx = lerp(p.prevX, p.x, evt.partialTicks) - camX;
                double cy = lerp(p.prevY, p.y, evt.partialTicks) - camY;
                double cz = lerp(p.prevZ, p.z, evt.partialTicks) - camZ;
                // Colour bytes become 0..1 floats; 0xFF6AA0 gives about 1.0, 0.42 and 0.63.
                float red = ((p.rgb >> 16) & 255) / 255.0f;
                float green = ((p.rgb >> 8) & 255) / 255.0f;
                float blue = (p.rgb & 255) / 255.0f;
                tess.func_78369_a(red, green, blue, alpha);
                // Four corners in order, each mapping one corner of the whole frame texture (UV
                // 0..1), centred on the particle's camera-relative position.
                tess.func_78374_a(cx - rX * half + uX * half, cy - rY * half + uY * half, cz - rZ * half + uZ * half, 0.0D, 0.0D);
                tess.func_78374_a(cx + rX * half + uX * half, cy + rY * half + uY * half, cz + rZ * half + uZ * half, 1.0D, 0.0D);
                tess.func_78374_a(cx + rX * half - uX * half, cy + rY * half - uY * half, cz + rZ * half - uZ * half, 1.0D, 1.0D);
                tess.func_78374_a(cx - rX * half - uX * half, cy - rY * half - uY * half, cz - rZ * half - uZ * half, 0.0D, 1.0D);
            }
            // Closes the last open batch; without it the final texture group would never be drawn.
            if (drawing) {
                tess.func_78381_a();
            }
        } catch (Throwable ignored) {
        } finally {
            // Runs even after a throwable, restoring depth writes, white colour and the default
            // blend before popping the saved attributes.
            GL11.glDepthMask(true);
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glPopAttrib();
        }
    }

    /**
     * Checks a spawn origin against the same distance and screen-size limits as rendering, using
     * the view entity's current position without interpolation; it returns true when there is no
     * world or player, or when anything throws.
     */
    private static boolean spawnPositionVisible(double x, double y, double z, float size, boolean critical) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) {
                return true;
            }
            Entity view = mc.field_71451_h == null ? mc.field_71439_g : mc.field_71451_h;
            double dx = x - view.field_70165_t;
            double dy = y - view.field_70163_u;
            double dz = z - view.field_70161_v;
            double distanceSq = dx * dx + dy * dy + dz * dz;
            return distanceSq <= HexPerformanceManager.maxDistanceSq(critical)
                    && HexPerformanceManager.screenSizeVisible(size, distanceSq, critical);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Critical ids skip random density thinning at spawn and get the manager's critical limits
     * when culling.
     */
    private static boolean isCriticalId(String id) {
        return "flash".equals(id)
                || "sonic_boom".equals(id)
                || "explosion".equals(id)
                || "sweep".equals(id)
                || "sweep_attack".equals(id)
                || "critical_hit".equals(id)
                || "enchanted_hit".equals(id);
    }

    /**
     * Builds an id's frame list once, with at least one slot; a frame with a null texture gets an
     * empty key, and the draw loop skips such particles.
     */
    private static void prepareTexture(Particle p, int frame) {
        TextureFrames cached = TEXTURE_CACHE.get(p.id);
        if (cached == null) {
            int count = Math.max(1, HexModernParticleIds.frameCount(p.id));
            ResourceLocation[] textures = new ResourceLocation[count];
            String[] keys = new String[count];
            for (int i = 0; i < count; i++) {
                ResourceLocation texture = HexModernParticleIds.texture(p.id, i);
                textures[i] = texture;
                keys[i] = texture == null ? "" : texture.toString();
            }
            cached = new TextureFrames(textures, keys);
            TEXTURE_CACHE.put(p.id, cached);
        }
        // Frames loop: with 3 frames, frame 7 gives index 1, and the correction keeps a negative
        // frame in range.
        int f = frame % cached.textures.length;
        if (f < 0) {
            f += cached.textures.length;
        }
        p.renderTexture = cached.textures[f];
        p.renderTextureKey = cached.keys[f];
    }

    /**
     * Uses >= so the list stays at or below the limit after the caller adds one; the isEmpty check
     * ends the loop when the limit is 0 or less.
     */
    private static void ensureRoom() {
        int limit = HexPerformanceManager.modernParticleLimit();
        while (PARTICLES.size() >= limit && !PARTICLES.isEmpty()) {
            recycle(PARTICLES.remove(0));
        }
    }

    /**
     * Falls back to a new object when the pool is empty; callers must call init before use.
     */
    private static Particle obtain() {
        Particle p = POOL.pollFirst();
        return p == null ? new Particle() : p;
    }

    /**
     * Reset clears the id and texture references before pooling, and init overwrites every other
     * field on reuse.
     */
    private static void recycle(Particle p) {
        if (p == null) {
            return;
        }
        p.reset();
        if (POOL.size() < POOL_LIMIT) {
            POOL.addFirst(p);
        }
    }

    /**
     * Recycles in place, then empties both lists, so the snapshot keeps no stale references
     * either.
     */
    private static void clearAndRecycle() {
        for (int i = PARTICLES.size() - 1; i >= 0; i--) {
            recycle(PARTICLES.get(i));
        }
        PARTICLES.clear();
        RENDER_SNAPSHOT.clear();
    }

    /**
     * Linear blend used for render-time interpolation: t = 0 gives a, t = 1 gives b.
     */
    private static double lerp(double a, double b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Parallel arrays, one entry per frame: the texture to bind and its string form for sorting.
     */
    private static final class TextureFrames {
        final ResourceLocation[] textures;
        final String[] keys;

        TextureFrames(ResourceLocation[] textures, String[] keys) {
            this.textures = textures;
            this.keys = keys;
        }
    }

    /**
     * Mutable, pooled particle state; it is only valid between init and reset.
     */
    private static final class Particle {
        String id;
        double x;
        double y;
        double z;
        double prevX;
        double prevY;
        double prevZ;
        double mx;
        double my;
        double mz;
        float size;
        float alpha;
        int rgb;
        int lifeTicks;
        boolean additive;
        double gravity;
        double drag;
        float grow;
        int fadeInTicks;
        float fadeOutStart;
        int frameHold;
        float roll;
        float rollSpeed;
        int rollSeed;
        ResourceLocation renderTexture;
        String renderTextureKey;
        int age;

        /**
         * Also fills in roll, rollSpeed, rollSeed and a cleared texture, so a reused particle
         * keeps nothing from its previous life.
         */
        void init(String id, double x, double y, double z,
                  double mx, double my, double mz, float size,
                  float alpha, int rgb, int lifeTicks, boolean additive,
                  double gravity, double drag, float grow,
                  int fadeInTicks, float fadeOutStart, int frameHold) {
            this.id = id;
            // Previous equals current at spawn, so the first interpolated frame does not streak
            // from an old position.
            this.prevX = this.x = x;
            this.prevY = this.y = y;
            this.prevZ = this.z = z;
            this.mx = mx;
            this.my = my;
            this.mz = mz;
            this.size = size;
            this.alpha = alpha;
            this.rgb = rgb;
            this.lifeTicks = lifeTicks;
            this.additive = additive;
            this.gravity = gravity;
            // Non-positive drag becomes 1, meaning no damping.
            this.drag = drag <= 0.0D ? 1.0D : drag;
            this.grow = grow;
            this.fadeInTicks = fadeInTicks < 0 ? 0 : fadeInTicks;
            // Any fade-out start outside the open range 0..1 falls back to 0.68 of the lifetime.
            this.fadeOutStart = fadeOutStart <= 0f || fadeOutStart >= 1f ? 0.68f : fadeOutStart;
            // A frame hold of at least 1 tick keeps the frame division in onRender valid.
            this.frameHold = frameHold <= 0 ? 1 : frameHold;
            // Random starting angle in degrees, and a spin between -8 and 8 degrees per tick.
            this.roll = RAND.nextFloat() * 360.0f;
            this.rollSpeed = -8.0f + RAND.nextFloat() * 16.0f;
            this.rollSeed = RAND.nextInt(10000);
            this.renderTexture = null;
            this.renderTextureKey = null;
            this.age = 0;
        }

        /**
         * Moves by the current velocity, then updates that velocity for the next tick.
         */
        void tick() {
            prevX = x;
            prevY = y;
            prevZ = z;
            x += mx;
            y += my;
            z += mz;
            mx *= drag;
            // Gravity is added before drag: my 0.05, gravity -0.0065 and drag 0.91 give 0.0435 ×
            // 0.91 = 0.039585.
            my = (my + gravity) * drag;
            mz *= drag;
            age++;
        }

        /**
         * Render age is capped at lifeTicks so alpha reaches exactly zero at the end.
         */
        float renderAlpha(float partialTicks) {
            float renderAge = Math.min(lifeTicks, age + partialTicks);
            float life = renderAge / Math.max(1, lifeTicks);
            float fade = 1f;
            // Linear fade-in: with fadeInTicks 4, render age 1 gives a quarter of the alpha.
            if (fadeInTicks > 0 && renderAge < fadeInTicks) {
                fade *= renderAge / fadeInTicks;
            }
            // Linear fade-out after fadeOutStart: lifeTicks 20, fadeOutStart 0.68 and age 17 give
            // life 0.85 and fade 0.15 / 0.32 ≈ 0.47.
            if (life > fadeOutStart) {
                fade *= Math.max(0f, (1f - life) / Math.max(0.001f, 1f - fadeOutStart));
            }
            return alpha * fade;
        }

        /**
         * Life fraction is clamped to 0..1, so growth stops at the end of life.
         */
        float renderSize(float partialTicks) {
            float renderAge = age + partialTicks;
            float life = renderAge / Math.max(1, lifeTicks);
            if (life < 0f) {
                life = 0f;
            }
            if (life > 1f) {
                life = 1f;
            }
            // A gentle pulse between 0.88 and 1.0, offset per particle by rollSeed so neighbours
            // do not pulse together.
            float pulse = 0.94f + 0.06f * (float) Math.sin((renderAge + rollSeed) * 0.31f);
            return size * pulse * (1f + grow * life);
        }

        /**
         * Leaves the other fields stale; init assigns all of them on reuse.
         */
        void reset() {
            id = null;
            renderTexture = null;
            renderTextureKey = null;
            age = 0;
            lifeTicks = 0;
            mx = my = mz = 0;
        }
    }

    /**
     * Tuning for one particle id: spread and speed multipliers, vertical bias, motion, default and
     * clamped values, fade timing, growth, animation speed and blend override.
     */
    private static final class ParticleProfile {
        final float spreadXZ;
        final float spreadY;
        final float speedXZ;
        final float speedY;
        final double yBias;
        final double yOffset;
        final double gravity;
        final double drag;
        final float defaultSize;
        final float defaultAlpha;
        final float sizeMul;
        final float sizeRandom;
        final float alphaMul;
        final int defaultRgb;
        final int defaultLife;
        final int minLife;
        final int maxLife;
        final int maxCount;
        final int fadeInTicks;
        final float fadeOutStart;
        final float grow;
        final int frameHold;
        /**
         * Null lets the caller's additive flag stand; TRUE or FALSE override it.
         */
        final Boolean forceAdditive;

        ParticleProfile(float spreadXZ, float spreadY, float speedXZ, float speedY,
                        double yBias, double yOffset, double gravity, double drag,
                        float defaultSize, float defaultAlpha, float sizeMul, float sizeRandom,
                        float alphaMul, int defaultRgb, int defaultLife, int minLife, int maxLife,
                        int maxCount, int fadeInTicks, float fadeOutStart, float grow,
                        int frameHold, Boolean forceAdditive) {
            this.spreadXZ = spreadXZ;
            this.spreadY = spreadY;
            this.speedXZ = speedXZ;
            this.speedY = speedY;
            this.yBias = yBias;
            this.yOffset = yOffset;
            this.gravity = gravity;
            this.drag = drag;
            this.defaultSize = defaultSize;
            this.defaultAlpha = defaultAlpha;
            this.sizeMul = sizeMul;
            this.sizeRandom = sizeRandom;
            this.alphaMul = alphaMul;
            this.defaultRgb = defaultRgb;
            this.defaultLife = defaultLife;
            this.minLife = minLife;
            this.maxLife = maxLife;
            this.maxCount = maxCount;
            this.fadeInTicks = fadeInTicks;
            this.fadeOutStart = fadeOutStart;
            this.grow = grow;
            this.frameHold = frameHold;
            this.forceAdditive = forceAdditive;
        }

        /**
         * Builds a new profile on every call; the first matching id wins, and some groups choose
         * their colour by the exact id.
         */
        static ParticleProfile forId(String id) {
            if ("bubble".equals(id)) return new ParticleProfile(0.55f, 0.35f, 0.45f, 0.32f, 0.018D, 0.0D, 0.0008D, 0.965D, 0.14f, 0.78f, 1.00f, 0.42f, 1.00f, 0xDDF9FF, 18, 8, 42, 72, 1, 0.72f, 0.012f, 1, Boolean.FALSE);
            if ("bubble_column_up".equals(id)) return new ParticleProfile(0.45f, 0.45f, 0.38f, 0.42f, 0.038D, 0.0D, 0.0012D, 0.972D, 0.15f, 0.80f, 1.00f, 0.38f, 1.00f, 0xE7FCFF, 22, 10, 48, 72, 1, 0.74f, 0.016f, 1, Boolean.FALSE);
            if ("bubble_pop".equals(id)) return new ParticleProfile(0.30f, 0.20f, 0.20f, 0.18f, 0.004D, 0.0D, -0.0004D, 0.90D, 0.20f, 0.86f, 1.00f, 0.22f, 1.00f, 0xF2FDFF, 5, 5, 10, 64, 0, 0.88f, 0.010f, 1, Boolean.FALSE);
            if ("splash".equals(id) || "fishing".equals(id) || "rain".equals(id)) return new ParticleProfile(0.72f, 0.20f, 0.68f, 1.25f, 0.052D, 0.02D, -0.0065D, 0.91D, 0.26f, 0.76f, 1.00f, 0.34f, 1.00f, 0xEAFBFF, 11, 6, 24, 80, 0, 0.70f, -0.012f, 1, Boolean.FALSE);
            if ("underwater".equals(id) || "dolphin".equals(id)) return new ParticleProfile(1.25f, 0.85f, 0.20f, 0.15f, 0.0015D, 0.0D, 0.0D, 0.982D, 0.075f, 0.34f, 1.00f, 0.55f, 1.00f, 0xC8F4FF, 30, 16, 64, 96, 3, 0.64f, 0.002f, 2, Boolean.FALSE);
            if ("current_down".equals(id)) return new ParticleProfile(0.50f, 0.90f, 0.24f, 0.55f, -0.028D, 0.0D, -0.0003D, 0.970D, 0.12f, 0.62f, 1.00f, 0.40f, 1.00f, 0xD8F8FF, 22, 10, 50, 72, 1, 0.70f, 0.006f, 1, Boolean.FALSE);
            if ("dragon_breath".equals(id)) return new ParticleProfile(2.80f, 0.10f, 0.30f, 0.05f, 0.0025D, -0.82D, 0.00015D, 0.945D, 0.28f, 0.34f, 0.34f, 0.35f, 0.52f, 0x8A1FD2, 80, 64, 180, 96, 10, 0.46f, 0.620f, 3, Boolean.FALSE);
            if ("totem_of_undying".equals(id) || "glitter".equals(id) || "goldheart".equals(id)) return new ParticleProfile(0.95f, 1.35f, 0.75f, 1.55f, 0.022D, 0.0D, -0.0008D, 0.925D, 0.42f, 0.70f, 0.78f, 0.28f, 0.90f, 0x83FF7F, 42, 28, 120, 96, 4, 0.72f, 0.100f, 2, Boolean.TRUE);
            if ("sweep_attack".equals(id) || "sweep".equals(id)) return new ParticleProfile(0.30f, 0.22f, 0.20f, 0.15f, 0.0D, 0.0D, 0.0D, 0.900D, 0.85f, 0.65f, 0.95f, 0.10f, 0.80f, 0xFFFFFF, 16, 10, 60, 32, 1, 0.54f, 0.150f, 1, Boolean.TRUE);
            if ("sonic_boom".equals(id) || "flash".equals(id)) return new ParticleProfile(0.08f, 0.08f, 0.06f, 0.06f, 0.0D, 0.0D, 0.0D, 0.980D, 1.25f, 0.80f, 1.00f, 0.08f, 0.78f, 0xEDEBFF, 14, 8, 48, 16, 0, 0.58f, 0.250f, 1, Boolean.TRUE);
            if ("sculk_soul".equals(id) || "soul".equals(id)) return new ParticleProfile(0.95f, 1.15f, 0.70f, 1.25f, 0.012D, 0.0D, -0.0002D, 0.935D, 0.40f, 0.58f, 0.72f, 0.30f, 0.78f, "sculk_soul".equals(id) ? 0x6658FF : 0x4DD8FF, 42, 24, 120, 96, 5, 0.70f, 0.180f, 2, Boolean.TRUE);
            if ("sculk_charge".equals(id) || "sculk_charge_pop".equals(id)) return new ParticleProfile(0.70f, 0.70f, 0.90f, 0.90f, 0.002D, 0.0D, 0.0D, 0.900D, 0.50f, 0.72f, 0.76f, 0.20f, 0.86f, 0x7A35FF, 26, 18, 80, 96, 2, 0.68f, 0.120f, 2, Boolean.TRUE);
            if ("gust".equals(id) || "small_gust".equals(id)) return new ParticleProfile(1.25f, 0.75f, 1.10f, 0.40f, 0.004D, 0.0D, 0.0D, 0.925D, 0.70f, 0.40f, 0.82f, 0.30f, 0.56f, 0xE8FFFF, 30, 18, 90, 96, 4, 0.56f, 0.520f, 2, Boolean.FALSE);
            if ("big_smoke".equals(id) || "smoke".equals(id) || "white_smoke".equals(id) || "cloud".equals(id) || "poof".equals(id)) return new ParticleProfile(1.50f, 0.85f, 0.55f, 0.35f, 0.004D, 0.0D, 0.00005D, 0.940D, 0.66f, 0.42f, 0.88f, 0.36f, 0.55f, "white_smoke".equals(id) ? 0xE0E0E0 : 0xFFFFFF, 44, 24, 140, 96, 6, 0.50f, 0.550f, 2, Boolean.FALSE);
            if ("witch".equals(id) || "effect".equals(id) || "entity_effect".equals(id) || "ambient_entity_effect".equals(id) || "instant_effect".equals(id)) return new ParticleProfile(1.00f, 0.95f, 0.75f, 0.90f, 0.010D, 0.0D, -0.0001D, 0.935D, 0.38f, 0.55f, 0.70f, 0.28f, 0.74f, "witch".equals(id) ? 0xA933FF : 0xA86DFF, 34, 20, 100, 96, 4, 0.64f, 0.200f, 2, Boolean.TRUE);
            if ("enchant".equals(id)) return new ParticleProfile(1.00f, 1.00f, 0.72f, 1.25f, 0.018D, 0.0D, -0.00015D, 0.930D, 0.36f, 0.52f, 0.68f, 0.26f, 0.70f, 0x8A65FF, 40, 24, 110, 96, 5, 0.66f, 0.150f, 2, Boolean.TRUE);
            if ("spark".equals(id) || "electric_spark".equals(id) || "firework".equals(id)) return new ParticleProfile(1.00f, 1.00f, 1.65f, 1.65f, 0.003D, 0.0D, -0.0008D, 0.860D, 0.30f, 0.78f, 0.70f, 0.34f, 0.92f, 0xFFFFFF, 20, 12, 70, 96, 1, 0.64f, 0.050f, 1, Boolean.TRUE);
            if ("flame".equals(id) || "small_flame".equals(id) || "soul_fire_flame".equals(id) || "copper_fire_flame".equals(id)) return new ParticleProfile(0.80f, 0.95f, 0.55f, 1.25f, 0.016D, 0.0D, -0.0004D, 0.910D, 0.38f, 0.72f, 0.74f, 0.24f, 0.92f, "soul_fire_flame".equals(id) ? 0x62EFFF : 0xFFFFFF, 28, 16, 80, 96, 2, 0.62f, 0.080f, 2, Boolean.TRUE);
            if ("explosion".equals(id)) return new ParticleProfile(0.55f, 0.55f, 0.45f, 0.45f, 0.0D, 0.0D, 0.0D, 0.920D, 0.95f, 0.75f, 0.98f, 0.20f, 0.82f, 0xFFFFFF, 16, 12, 64, 64, 1, 0.62f, 0.180f, 1, Boolean.TRUE);
            if ("heart".equals(id)) return new ParticleProfile(0.50f, 0.70f, 0.40f, 0.80f, 0.020D, 0.0D, -0.0008D, 0.900D, 0.36f, 0.85f, 0.78f, 0.14f, 0.95f, 0xFF6AA0, 38, 24, 100, 48, 3, 0.72f, 0.050f, 2, Boolean.FALSE);
            if ("drip_fall".equals(id) || "drip_hang".equals(id) || "drip_land".equals(id) || "lava".equals(id) || "damage".equals(id) || "critical_hit".equals(id) || "enchanted_hit".equals(id)) return new ParticleProfile(0.70f, 0.70f, 0.85f, 0.85f, 0.0D, 0.0D, -0.0015D, 0.920D, 0.30f, 0.72f, 0.72f, 0.24f, 0.86f, 0xFFFFFF, 24, 14, 80, 96, 2, 0.66f, 0.050f, 1, Boolean.TRUE);
            // Fallback for unknown ids: unit multipliers, no gravity or drag, lifetimes 0..160,
            // bursts up to 64, and the caller's blend choice.
            return new ParticleProfile(1.00f, 1.00f, 1.00f, 1.00f, 0.0D, 0.0D, 0.0D, 1.000D, 0.65f, 0.75f, 1.00f, 0.18f, 1.00f, 0xFFFFFF, 18, 0, 160, 64, 0, 0.68f, 0.000f, 1, null);
        }
    }
}
