/*
 * Normalizes one opponent roster record when it is constructed, then turns it into a
 * SurvivalOpponentDefinition by laying its own fields over a seed definition. The constructor
 * trims strings (null becomes empty), clamps the numbers and swaps null profiles for defaults, so
 * build never meets a null string or profile. The single-argument build passes the entry's own
 * boss flag as the round's boss flag.
 */
package com.example.examplemod.survival;

/** One selectable opponent. Weight sets its pick chance; the round bounds limit when it is eligible. */
public final class SurvivalRosterEntry {
    private final String id;
    private final String displayName;
    private final int minRound;
    private final int maxRound;
    private final int weight;
    private final int tier;
    private final boolean boss;
    private final Integer cloneTabOverride;
    private final String cloneNameOverride;
    private final SurvivalOpponentVisualProfile visual;
    private final SurvivalOpponentMobilityProfile mobility;
    private final SurvivalOpponentCombatProfile combat;

    public SurvivalRosterEntry(String id, String displayName, int minRound, int maxRound, int weight, int tier,
                               boolean boss, Integer cloneTabOverride, String cloneNameOverride,
                               SurvivalOpponentVisualProfile visual, SurvivalOpponentMobilityProfile mobility,
                               SurvivalOpponentCombatProfile combat) {
        this.id = clean(id);
        this.displayName = clean(displayName);
        this.minRound = Math.max(1, minRound);
        // A maxRound of zero or less means no upper bound; otherwise it is raised to at least
        // minRound, so min 5 with max 3 gives the range 5..5.
        this.maxRound = maxRound <= 0 ? Integer.MAX_VALUE : Math.max(this.minRound, maxRound);
        this.weight = Math.max(1, weight);
        this.tier = Math.max(1, tier);
        this.boss = boss;
        this.cloneTabOverride = cloneTabOverride;
        this.cloneNameOverride = clean(cloneNameOverride);
        this.visual = visual == null ? SurvivalOpponentVisualProfile.disabled() : visual;
        this.mobility = mobility == null ? SurvivalOpponentMobilityProfile.grounded() : mobility;
        this.combat = combat == null ? SurvivalOpponentCombatProfile.disabled() : combat;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public int getWeight() { return weight; }
    public int getMinRound() { return minRound; }
    public int getMaxRound() { return maxRound; }
    public int getTier() { return tier; }
    public boolean isBoss() { return boss; }
    public boolean eligible(int round) { return round >= minRound && round <= maxRound; }

    public SurvivalOpponentDefinition build(SurvivalOpponentDefinition seed) {
        return build(seed, boss);
    }

    public SurvivalOpponentDefinition build(SurvivalOpponentDefinition seed, boolean bossRound) {
        // Without a seed there is nothing to inherit from, so the result is null.
        if (seed == null) return null;
        // A null override keeps the seed's tab, and a negative override is clamped to 0.
        int tab = cloneTabOverride == null ? seed.getCloneTab() : Math.max(0, cloneTabOverride.intValue());
        // A null or blank override was cleaned to empty in the constructor, so that case falls
        // back to the seed's clone name.
        String clone = cloneNameOverride.length() == 0 ? seed.getCloneName() : cloneNameOverride;
        // Spawn distance, base score and scaling come from the seed; tier and the three profiles
        // come from this entry; an empty display name falls back to the clone name chosen above.
        return new SurvivalOpponentDefinition(tab, clone, seed.getSpawnDistance(), seed.getBaseScore(),
            tier, bossRound, seed.getScalingProfile(), visual, mobility, combat,
            displayName.length() == 0 ? clone : displayName, id);
    }

    private static String clean(String s) { return s == null ? "" : s.trim(); }
}
