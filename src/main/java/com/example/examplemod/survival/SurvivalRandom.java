/*
 * Gives reproducible randomness. seed mixes the run id with a salt, adds a fixed multiplier times
 * the round, and scrambles the bits with avalanche64, so equal inputs always give an equal Random
 * sequence.
 */
package com.example.examplemod.survival;

import java.util.Random;

/**
 * Deterministic randomness seeded from run id, round and a caller-specific salt.
 */
public final class SurvivalRandom {

    private SurvivalRandom() {}

    public static long seed(long runId, int round, long salt) {
        long z = runId ^ salt;
        // Rounds below 1 count as 1, so round 0 and round 1 give the same seed.
        z += 0x9E3779B97F4A7C15L * (long) Math.max(1, round);
        return avalanche64(z);
    }

    public static Random random(long runId, int round, long salt) {
        return new Random(seed(runId, round, salt));
    }

    public static long avalanche64(long z) {
        z ^= (z >>> 33);
        z *= 0xFF51AFD7ED558CCDL;
        z ^= (z >>> 33);
        z *= 0xC4CEB9FE1A85EC53L;
        z ^= (z >>> 33);
        return z;
    }
}
