package com.example.examplemod.survival;

/**
 * How an opponent looks: its skin texture and the chain of forms it goes through as it loses health.
 * The index of a form in the chain is the logical stage sent with packet 59.
 */
public final class SurvivalOpponentVisualProfile {
    /**
     * Holds one empty stage so getStageName and stageForHealth never index an empty array.
     */
    private static final SurvivalOpponentVisualProfile DISABLED = new SurvivalOpponentVisualProfile(false, "", new String[] { "" });

    private final boolean enabled;
    private final String texture;
    private final String[] stages;

    private SurvivalOpponentVisualProfile(boolean enabled, String texture, String[] stages) {
        this.enabled = enabled;
        this.texture = texture == null ? "" : texture;
        this.stages = stages;
    }

    public static SurvivalOpponentVisualProfile disabled() {
        return DISABLED;
    }

    /** One native DBC skin, no form changes. */
    public static SurvivalOpponentVisualProfile singleNative(String texture) {
        return new SurvivalOpponentVisualProfile(true, texture, new String[] { "Base" });
    }

    /** Goku(Base -> SSJ -> SSJ2 -> SSJ3). */
    public static SurvivalOpponentVisualProfile dbcGokuSsj2Ssj3Test() {
        return new SurvivalOpponentVisualProfile(true, "", new String[] { "Base", "SSJ", "SSJ2", "SSJ3" });
    }

    /** Goku(Super Saiyan 4). */
    public static SurvivalOpponentVisualProfile ninjinGokuSsj4Test() {
        return new SurvivalOpponentVisualProfile(true, "", new String[] { "SSJ4" });
    }

    /** Vegeta(SSJ -> SSJ2 -> SSJ3 -> SSGod). */
    public static SurvivalOpponentVisualProfile vegetaSsj2Ssj3GodTest() {
        return new SurvivalOpponentVisualProfile(true, "", new String[] { "SSJ", "SSJ2", "SSJ3", "SSGod" });
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getStageName(int stage) {
        // Out-of-range stages clamp to the first or last form.
        return stages[Math.max(0, Math.min(stages.length - 1, stage))];
    }

    /** Stage for the health left: the chain is spread evenly over the health bar. */
    public int stageForHealth(float health, float maxHealth) {
        // A max health of zero or less gives stage 0.
        if (maxHealth <= 0.0F) return 0;
        double lost = 1.0D - Math.max(0.0D, Math.min(1.0D, health / (double) maxHealth));
        // With four stages and 30 of 100 health, lost is 0.7 and floor(2.8) gives stage 2; at 0
        // health floor(4.0) clamps to 3.
        return Math.min(stages.length - 1, (int) Math.floor(lost * stages.length));
    }
}
