package com.example.examplemod.api;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexModernParticleFX;
import com.example.examplemod.network.PacketHexModernParticleLineFX;

import cpw.mods.fml.common.network.NetworkRegistry;

import net.minecraft.world.World;

/**
 * Server side of the modern particles: sends packets 28 (a burst at a point) and 32 (a line) to the
 * clients within 64 blocks, which draw them with HexModernParticleRenderer.
 */
public final class HexModernParticleAPI {
    /**
     * Radius in blocks, in the point's dimension, of the players who receive the packet.
     */
    private static final double RANGE = 64.0D;
    /** A ring is drawn as this many straight segments at most. */
    private static final int RING_SEGMENTS = 12;

    private HexModernParticleAPI() {
    }

    public static boolean spawnAt(World world, String id, double x, double y, double z, int count, double spread, double speed,
                                  double size, int rgb, int life, boolean additive) {
        return spawnAtAlpha(world, id, x, y, z, count, spread, speed, size, rgb, 0.0D, life, additive);
    }

    /** alpha 0 takes the particle's own alpha. */
    public static boolean spawnAtAlpha(World world, String id, double x, double y, double z, int count, double spread, double speed,
                                       double size, int rgb, double alpha, int life, boolean additive) {
        // False means nothing was sent.
        if (!canSend(world)) return false;
        HexFracNet.CHANNEL.sendToAllAround(new PacketHexModernParticleFX(id, x, y, z, count, (float) spread, (float) speed,
                (float) size, (float) alpha, rgb, life, additive), point(world, x, y, z));
        return true;
    }

    /** A horizontal ring of the given radius around the point, as line segments of about points particles in all. */
    public static boolean spawnRing(World world, String id, double x, double y, double z, double radius, int points, double spread,
                                    double speed, double size, int rgb, int life, boolean additive) {
        if (!canSend(world) || radius <= 0.0D) return false;
        // At least 3 points, in at most 12 segments of at least 2 particles: 30 points give 12
        // segments of 30/12+1 = 3, 36 in all; 2 points give 3 segments of 2.
        int total = Math.max(3, points);
        int segments = Math.min(RING_SEGMENTS, total);
        int perSegment = Math.max(2, total / segments + 1);
        for (int i = 0; i < segments; i++) {
            // Segment i spans i/segments to (i+1)/segments of a full turn, so the last segment
            // ends where the first starts.
            double a1 = Math.PI * 2.0D * i / segments;
            double a2 = Math.PI * 2.0D * (i + 1) / segments;
            // One packet per segment, all aimed around the ring's centre, so every receiving
            // player gets the whole ring.
            HexFracNet.CHANNEL.sendToAllAround(new PacketHexModernParticleLineFX(id,
                    x + Math.cos(a1) * radius, y, z + Math.sin(a1) * radius, x + Math.cos(a2) * radius, y, z + Math.sin(a2) * radius,
                    perSegment, (float) spread, (float) speed, (float) size, 0.0F, rgb, life, additive), point(world, x, y, z));
        }
        return true;
    }

    private static boolean canSend(World world) {
        return world != null && !world.field_72995_K && HexFracNet.CHANNEL != null;
    }

    private static NetworkRegistry.TargetPoint point(World world, double x, double y, double z) {
        return new NetworkRegistry.TargetPoint(world.field_73011_w.field_76574_g, x, y, z, RANGE);
    }
}
