/*
 * Holds the latest survival HUD packet in static fields for the overlay to read, and only apply
 * writes them. apply copies every field, turns null strings into empty ones and stamps
 * lastUpdateMs. The overlay uses that stamp to hide the HUD once no packet has arrived for three
 * seconds.
 */
package com.example.examplemod.client.survival;

import com.example.examplemod.network.PacketSurvivalHudSync;

/** Client cache for the compact non-blocking Hex Survival HUD. */
public final class SurvivalCombatHudClientState {

    public static boolean active;
    public static String stateName = "";
    public static int round;
    public static long runTicks;
    public static long fightTicks;
    public static long combo;
    public static long highestCombo;
    public static long score;
    /**
     * -1 marks an unknown value; the overlay prints such values, and NaN or infinities, as "--".
     */
    public static float bodyPercent = -1.0F;
    public static float kiPercent = -1.0F;
    public static float staminaPercent = -1.0F;
    public static String opponentName = "";
    public static long lastUpdateMs;

    private SurvivalCombatHudClientState() {}

    public static void apply(PacketSurvivalHudSync msg) {
        if (msg == null) return;
        active = msg.active;
        stateName = msg.stateName == null ? "" : msg.stateName;
        round = msg.round;
        runTicks = msg.runTicks;
        fightTicks = msg.fightTicks;
        combo = msg.combo;
        highestCombo = msg.highestCombo;
        score = msg.score;
        bodyPercent = msg.bodyPercent;
        kiPercent = msg.kiPercent;
        staminaPercent = msg.staminaPercent;
        opponentName = msg.opponentName == null ? "" : msg.opponentName;
        lastUpdateMs = System.currentTimeMillis();
        // On an inactive packet the state, combo and opponent are cleared. Round, timers, score
        // and percentages keep the values just copied.
        if (!active) {
            stateName = "";
            combo = 0L;
            opponentName = "";
        }
    }
}
