/*
 * Describes one survival opponent: which clone to spawn (tab and name), spawn distance, score,
 * tier, boss flag, four behaviour profiles, display and roster labels, a generated-race marker, a
 * wager flag and a stat scale. Each shorter constructor fills the missing arguments with defaults
 * and delegates down the chain to the 15-argument constructor, the only place fields are set and
 * normalised. Instances are immutable; copyWith builds a changed copy through that same
 * constructor, so normalisation applies again. The predicate methods read flags from the stored
 * profiles.
 */
package com.example.examplemod.survival;

public final class SurvivalOpponentDefinition {

    /**
     * Negative tab numbers are stored as 0.
     */
    private final int cloneTab;
    private final String cloneName;
    private final double spawnDistance;
    private final long baseScore;
    private final int tier;
    /**
     * Boss status is stored as given; copyWith can replace it per round.
     */
    private final boolean boss;
    private final SurvivalScalingProfile scalingProfile;
    private final SurvivalOpponentVisualProfile visualProfile;
    private final SurvivalOpponentMobilityProfile mobilityProfile;
    private final SurvivalOpponentCombatProfile combatProfile;
    private final String displayName;
    private final String rosterId;
    /**
     * Integer.MIN_VALUE is the "not generated" marker tested by isGeneratedFighter; any other int
     * counts as a race.
     */
    private final int generatedRace;
    private final boolean doubleOrNothing;
    /**
     * Multiplier kept within 0.01..4.0 and defaulting to 1.0 through the shorter constructors.
     */
    private final double encounterStatScale;

    /**
     * Shortest form: no scaling, no visuals, grounded movement and combat disabled, via the chain
     * below.
     */
    public SurvivalOpponentDefinition(int cloneTab,
                                      String cloneName,
                                      double spawnDistance,
                                      long baseScore,
                                      int tier,
                                      boolean boss) {
        this(cloneTab, cloneName, spawnDistance, baseScore, tier, boss, SurvivalScalingProfile.disabled(), SurvivalOpponentVisualProfile.disabled(), SurvivalOpponentMobilityProfile.grounded(), SurvivalOpponentCombatProfile.disabled());
    }

    public SurvivalOpponentDefinition(int cloneTab,
                                      String cloneName,
                                      double spawnDistance,
                                      long baseScore,
                                      int tier,
                                      boolean boss,
                                      SurvivalScalingProfile scalingProfile) {
        this(cloneTab, cloneName, spawnDistance, baseScore, tier, boss, scalingProfile, SurvivalOpponentVisualProfile.disabled(), SurvivalOpponentMobilityProfile.grounded(), SurvivalOpponentCombatProfile.disabled());
    }

    public SurvivalOpponentDefinition(int cloneTab,
                                      String cloneName,
                                      double spawnDistance,
                                      long baseScore,
                                      int tier,
                                      boolean boss,
                                      SurvivalScalingProfile scalingProfile,
                                      SurvivalOpponentVisualProfile visualProfile) {
        this(cloneTab, cloneName, spawnDistance, baseScore, tier, boss, scalingProfile, visualProfile, SurvivalOpponentMobilityProfile.grounded(), SurvivalOpponentCombatProfile.disabled());
    }

    public SurvivalOpponentDefinition(int cloneTab,
                                      String cloneName,
                                      double spawnDistance,
                                      long baseScore,
                                      int tier,
                                      boolean boss,
                                      SurvivalScalingProfile scalingProfile,
                                      SurvivalOpponentVisualProfile visualProfile,
                                      SurvivalOpponentMobilityProfile mobilityProfile) {
        this(cloneTab, cloneName, spawnDistance, baseScore, tier, boss, scalingProfile, visualProfile, mobilityProfile, SurvivalOpponentCombatProfile.disabled());
    }

    public SurvivalOpponentDefinition(int cloneTab,
                                      String cloneName,
                                      double spawnDistance,
                                      long baseScore,
                                      int tier,
                                      boolean boss,
                                      SurvivalScalingProfile scalingProfile,
                                      SurvivalOpponentVisualProfile visualProfile,
                                      SurvivalOpponentMobilityProfile mobilityProfile,
                                      SurvivalOpponentCombatProfile combatProfile) {
        // Labels default to empty strings here.
        this(cloneTab, cloneName, spawnDistance, baseScore, tier, boss, scalingProfile, visualProfile, mobilityProfile, combatProfile, "", "");
    }


    public SurvivalOpponentDefinition(int cloneTab,
                                      String cloneName,
                                      double spawnDistance,
                                      long baseScore,
                                      int tier,
                                      boolean boss,
                                      SurvivalScalingProfile scalingProfile,
                                      SurvivalOpponentVisualProfile visualProfile,
                                      SurvivalOpponentMobilityProfile mobilityProfile,
                                      SurvivalOpponentCombatProfile combatProfile,
                                      String displayName,
                                      String rosterId) {
        // Supplies the not-generated marker, no wager and a neutral 1.0 stat scale.
        this(cloneTab, cloneName, spawnDistance, baseScore, tier, boss, scalingProfile, visualProfile, mobilityProfile, combatProfile, displayName, rosterId, Integer.MIN_VALUE, false, 1.0D);
    }

    public SurvivalOpponentDefinition(int cloneTab,
                                      String cloneName,
                                      double spawnDistance,
                                      long baseScore,
                                      int tier,
                                      boolean boss,
                                      SurvivalScalingProfile scalingProfile,
                                      SurvivalOpponentVisualProfile visualProfile,
                                      SurvivalOpponentMobilityProfile mobilityProfile,
                                      SurvivalOpponentCombatProfile combatProfile,
                                      String displayName,
                                      String rosterId,
                                      int generatedRace,
                                      boolean doubleOrNothing) {
        // Defaults only the stat scale, to 1.0.
        this(cloneTab, cloneName, spawnDistance, baseScore, tier, boss, scalingProfile, visualProfile, mobilityProfile, combatProfile, displayName, rosterId, generatedRace, doubleOrNothing, 1.0D);
    }

    /**
     * Does all the normalisation; null strings become "" and non-null ones are trimmed.
     */
    public SurvivalOpponentDefinition(int cloneTab,
                                      String cloneName,
                                      double spawnDistance,
                                      long baseScore,
                                      int tier,
                                      boolean boss,
                                      SurvivalScalingProfile scalingProfile,
                                      SurvivalOpponentVisualProfile visualProfile,
                                      SurvivalOpponentMobilityProfile mobilityProfile,
                                      SurvivalOpponentCombatProfile combatProfile,
                                      String displayName,
                                      String rosterId,
                                      int generatedRace,
                                      boolean doubleOrNothing,
                                      double encounterStatScale) {
        this.cloneTab = Math.max(0, cloneTab);
        this.cloneName = cloneName == null ? "" : cloneName.trim();
        // For example, 40 becomes 30, 1 becomes 2.5, and NaN or infinity becomes 2.5.
        this.spawnDistance = clamp(spawnDistance, 2.5D, 30.0D);
        this.baseScore = Math.max(0L, baseScore);
        // Tier 0 or below is stored as 1.
        this.tier = Math.max(1, tier);
        this.boss = boss;
        // A null profile is swapped for the matching disabled or grounded default, so these
        // getters never return null.
        this.scalingProfile = scalingProfile == null ? SurvivalScalingProfile.disabled() : scalingProfile;
        this.visualProfile = visualProfile == null ? SurvivalOpponentVisualProfile.disabled() : visualProfile;
        this.mobilityProfile = mobilityProfile == null ? SurvivalOpponentMobilityProfile.grounded() : mobilityProfile;
        this.combatProfile = combatProfile == null ? SurvivalOpponentCombatProfile.disabled() : combatProfile;
        this.displayName = displayName == null ? "" : displayName.trim();
        this.rosterId = rosterId == null ? "" : rosterId.trim();
        // Stored unchecked, so passing Integer.MIN_VALUE marks the definition as not generated.
        this.generatedRace = generatedRace;
        this.doubleOrNothing = doubleOrNothing;
        // For example, 0 becomes 0.01, 10 becomes 4.0 and NaN becomes 0.01.
        this.encounterStatScale = clamp(encounterStatScale, 0.01D, 4.0D);
    }

    public int getCloneTab() {
        return cloneTab;
    }

    public String getCloneName() {
        return cloneName;
    }

    public double getSpawnDistance() {
        return spawnDistance;
    }

    public long getBaseScore() {
        return baseScore;
    }

    public int getTier() {
        return tier;
    }

    public boolean isBoss() {
        return boss;
    }

    public SurvivalScalingProfile getScalingProfile() {
        return scalingProfile;
    }

    /**
     * True only when the scaling profile reports itself enabled.
     */
    public boolean isAutoScaled() {
        return scalingProfile != null && scalingProfile.isEnabled();
    }

    public SurvivalOpponentVisualProfile getVisualProfile() {
        return visualProfile;
    }

    public boolean hasVisualProfile() {
        return visualProfile != null && visualProfile.isEnabled();
    }

    public SurvivalOpponentMobilityProfile getMobilityProfile() {
        return mobilityProfile;
    }

    /**
     * Flight depends only on the mobility profile's flag; the default grounded profile is what the
     * short constructors supply.
     */
    public boolean canFly() {
        return mobilityProfile != null && mobilityProfile.isFlightEnabled();
    }

    public SurvivalOpponentCombatProfile getCombatProfile() {
        return combatProfile;
    }


    public String getDisplayName() {
        return displayName;
    }

    public String getRosterId() {
        return rosterId;
    }

    public int getGeneratedRace() {
        return generatedRace;
    }

    /**
     * True for every race value except the Integer.MIN_VALUE marker, including 0 and negatives.
     */
    public boolean isGeneratedFighter() {
        return generatedRace != Integer.MIN_VALUE;
    }

    public boolean isDoubleOrNothing() {
        return doubleOrNothing;
    }

    public double getEncounterStatScale() {
        return encounterStatScale;
    }

    /**
     * Keeps tab, name, distance, score, tier, scaling, mobility, combat, roster id and stat scale.
     * It always replaces boss, race and the wager flag, and replaces visual and display name only
     * when the argument is non-null. For example, copyWith(null, null, 3, true, false) keeps the
     * look and name but sets race 3 and makes the copy a boss. The new name is trimmed again by
     * the constructor.
     */
    public SurvivalOpponentDefinition copyWith(SurvivalOpponentVisualProfile visual,
                                               String name,
                                               int race,
                                               boolean bossRound,
                                               boolean wagerRound) {
        return new SurvivalOpponentDefinition(cloneTab, cloneName, spawnDistance, baseScore, tier, bossRound,
            scalingProfile, visual == null ? visualProfile : visual, mobilityProfile, combatProfile,
            name == null ? displayName : name, rosterId, race, wagerRound, encounterStatScale);
    }

    /**
     * Reads the combat profile's ki flag; the disabled default returns false.
     */
    public boolean hasNativeDbcKi() {
        return combatProfile != null && combatProfile.isNativeDbcKiEnabled();
    }

    public boolean hasNpcHexHaki() {
        return combatProfile != null && combatProfile.isNpcHexHakiEnabled();
    }

    /**
     * Checks the trimmed clone name, so a whitespace-only name counts as invalid.
     */
    public boolean isValid() {
        return cloneName.length() > 0;
    }

    /**
     * NaN or infinity falls to min; for spawn distance that means 2.5.
     */
    private static double clamp(double value, double min, double max) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return min;
        }
        return value < min ? min : value > max ? max : value;
    }
}
