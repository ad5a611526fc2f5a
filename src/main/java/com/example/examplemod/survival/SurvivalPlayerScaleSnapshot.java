/*
 * Immutable set of derived combat numbers: the six base stats, release, raw and scaled level,
 * multipliers, NPC-facing stats, melee, health and regen values with their reference and candidate
 * variants, per-round scales and a source label. All values are stored exactly as given with no
 * clamping, so whoever builds it in this package is responsible for their ranges. The only default
 * applied is for the source label.
 */
package com.example.examplemod.survival;

/**
 * Immutable snapshot of the level-scaled power profile.
 */
public final class SurvivalPlayerScaleSnapshot {
    public final int str;
    public final int dex;
    public final int con;
    public final int wil;
    public final int mnd;
    public final int spi;
    public final int release;
    public final int rawLevel;
    public final int scaledLevel;
    public final double currentMultiplier;
    public final double strengthRatio;
    public final double powerBudget;

    public final double npcStr;
    public final double npcCon;
    public final double npcDex;
    public final double npcMind;

    public final double melee;
    public final double maxHealth;
    public final double combatRegen;
    public final double shadowDamageReference;
    public final double shadowHealthReference;

    public final double legacyMeleeCandidate;
    public final double legacyHealthCandidate;
    public final double meleeBodySafetyCap;
    public final double roundHealthScale;
    public final double roundDamageScale;
    public final double roundRegenScale;
    /** Label of where the snapshot came from; "unknown" when none was given. */
    public final String source;

    /**
     * The constructor is package-private, so only code in this package can create snapshots. The
     * arguments are assigned in the same order as the fields are declared, which makes a mismatch
     * in this long, same-typed parameter list easy to miss; check the order whenever a field is
     * added.
     */
    SurvivalPlayerScaleSnapshot(int str, int dex, int con, int wil, int mnd, int spi,
                                int release, int rawLevel, int scaledLevel,
                                double currentMultiplier, double strengthRatio,
                                double powerBudget, double npcStr, double npcCon,
                                double npcDex, double npcMind, double melee,
                                double maxHealth, double combatRegen,
                                double shadowDamageReference, double shadowHealthReference,
                                double legacyMeleeCandidate, double legacyHealthCandidate,
                                double meleeBodySafetyCap, double roundHealthScale,
                                double roundDamageScale, double roundRegenScale,
                                String source) {
        this.str = str;
        this.dex = dex;
        this.con = con;
        this.wil = wil;
        this.mnd = mnd;
        this.spi = spi;
        this.release = release;
        this.rawLevel = rawLevel;
        this.scaledLevel = scaledLevel;
        this.currentMultiplier = currentMultiplier;
        this.strengthRatio = strengthRatio;
        this.powerBudget = powerBudget;
        this.npcStr = npcStr;
        this.npcCon = npcCon;
        this.npcDex = npcDex;
        this.npcMind = npcMind;
        this.melee = melee;
        this.maxHealth = maxHealth;
        this.combatRegen = combatRegen;
        this.shadowDamageReference = shadowDamageReference;
        this.shadowHealthReference = shadowHealthReference;
        this.legacyMeleeCandidate = legacyMeleeCandidate;
        this.legacyHealthCandidate = legacyHealthCandidate;
        this.meleeBodySafetyCap = meleeBodySafetyCap;
        this.roundHealthScale = roundHealthScale;
        this.roundDamageScale = roundDamageScale;
        this.roundRegenScale = roundRegenScale;
        // A null source becomes "unknown", so readers can use the label without a null check.
        this.source = source == null ? "unknown" : source;
    }
}
