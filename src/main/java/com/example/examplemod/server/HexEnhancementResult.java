/*
 * Holds the immutable outcome of an enhancement attempt: whether it was attempted, whether it
 * succeeded, the old, new and maximum levels, the chance as a percentage, a type and a reason.
 * Null type or reason strings are replaced with empty strings, so the getters never return null
 * for them.
 */
package com.example.examplemod.server;

public final class HexEnhancementResult {
    private final boolean attempted;
    private final boolean success;
    private final int oldLevel;
    private final int newLevel;
    private final int maxLevel;
    private final double chancePercent;
    private final String type;
    private final String reason;

    public HexEnhancementResult(boolean attempted, boolean success, int oldLevel, int newLevel, int maxLevel,
            double chancePercent, String type, String reason) {
        this.attempted = attempted;
        this.success = success;
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
        this.maxLevel = maxLevel;
        this.chancePercent = chancePercent;
        // Normalising here lets callers compare or print the type and reason without null checks.
        this.type = type == null ? "" : type;
        this.reason = reason == null ? "" : reason;
    }

    public boolean wasAttempted() { return this.attempted; }
    public boolean isSuccess() { return this.success; }
    public int getOldLevel() { return this.oldLevel; }
    public int getNewLevel() { return this.newLevel; }
    public int getMaxLevel() { return this.maxLevel; }
    public double getChancePercent() { return this.chancePercent; }
    public String getType() { return this.type; }
    public String getReason() { return this.reason; }
}
