/*
 * Reads a player's persisted form data and turns it into a summary string plus a form score in
 * 0..4 units. capture() finds the persisted compound, then reads integers and strings from it.
 * Where it can, it asks external helper classes through reflection for skill limits, form names
 * and status flags. When a lookup fails it uses fixed per-race tables instead. The racial form
 * gives the base score, a custom form raises it to at least 2.25, and each active status adds a
 * bonus on top. Any failure or missing data yields the unavailable profile rather than an
 * exception.
 */
package com.example.examplemod.survival;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Read of a player's JRMC form/state layer, reduced to a summary and a
 * clamped form score.
 */
public final class SurvivalPlayerFormScoreProfile {
    /**
     * Key of the compound that holds the form data, looked up first on the entity data and then
     * under ForgeData.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";

    /**
     * Status ids passed to the reflected status check in hasStatus.
     */
    private static final int STATUS_KAIOKEN = 5;
    private static final int STATUS_MYSTIC = 13;
    private static final int STATUS_ULTRA_INSTINCT = 19;
    private static final int STATUS_GOD_OF_DESTRUCTION = 20;

    public final boolean available;
    public final int race;
    public final String raceName;

    public final int racialSkillLevel;
    public final int racialSkillMax;
    public final double raceMastery;

    public final int racialState;
    public final int racialStateMax;
    public final String racialFormName;

    public final int customFormId;
    public final int customFormLevel;

    public final boolean kaioken;
    public final int kaiokenRank;
    public final boolean mystic;
    public final boolean ultraInstinct;
    public final boolean godOfDestruction;
    public final boolean godRitual;

    /** Form modifier units, clamped to the range 0..4. */
    public final double formScoreUnits;
    public final String formSummary;

    /**
     * Sanitizes every field as it is stored. Counts below 0 become 0, mastery is kept in 0..1, the
     * score in 0..4, and strings are trimmed and cut to 32, 48 or 128 characters. This means a
     * null form name is stored as an empty string.
     */
    private SurvivalPlayerFormScoreProfile(boolean available,
                                           int race,
                                           String raceName,
                                           int racialSkillLevel,
                                           int racialSkillMax,
                                           double raceMastery,
                                           int racialState,
                                           int racialStateMax,
                                           String racialFormName,
                                           int customFormId,
                                           int customFormLevel,
                                           boolean kaioken,
                                           int kaiokenRank,
                                           boolean mystic,
                                           boolean ultraInstinct,
                                           boolean godOfDestruction,
                                           boolean godRitual,
                                           double formScoreUnits,
                                           String formSummary) {
        this.available = available;
        this.race = race;
        this.raceName = safe(raceName, 32);
        this.racialSkillLevel = Math.max(0, racialSkillLevel);
        this.racialSkillMax = Math.max(0, racialSkillMax);
        this.raceMastery = clamp(raceMastery, 0.0, 1.0);
        this.racialState = Math.max(0, racialState);
        this.racialStateMax = Math.max(0, racialStateMax);
        this.racialFormName = safe(racialFormName, 48);
        this.customFormId = customFormId;
        this.customFormLevel = Math.max(0, customFormLevel);
        this.kaioken = kaioken;
        this.kaiokenRank = Math.max(0, kaiokenRank);
        this.mystic = mystic;
        this.ultraInstinct = ultraInstinct;
        this.godOfDestruction = godOfDestruction;
        this.godRitual = godRitual;
        this.formScoreUnits = clamp(formScoreUnits, 0.0, 4.00);
        this.formSummary = safe(formSummary, 128);
    }

    /**
     * Returns a profile marked available only when the persisted compound exists, the power type
     * reads exactly 1 and the race is non-negative; every other case gets the shared fallback
     * shape from unavailable().
     */
    public static SurvivalPlayerFormScoreProfile capture(EntityPlayer player) {
        NBTTagCompound p = existingPlayerPersisted(player);
        if (p == null) return unavailable();

        int powerType = readInt(p, "jrmcPwrtyp", -1);
        int race = readInt(p, "jrmcRace", -1);
        if (powerType != 1 || race < 0) return unavailable();

        // Negative states are raised to 0, so state 0 always means base form below.
        int state = Math.max(0, readInt(p, "jrmcState", 0));
        int state2 = Math.max(0, readInt(p, "jrmcState2", 0));
        String status = readString(p, "jrmcStatusEff", "");
        String specialState = readString(p, "jrmcSE", "");
        String skills = readString(p, "jrmcSSlts", "");

        int racialLevel = readRacialSkillLevel(p);
        int racialMax = readRacialSkillMax(p, race);
        // Mastery is level divided by max. For example, level 3 of 7 gives 0.43, and a max of 0
        // gives 0.
        double raceMastery = racialMax > 0 && racialLevel >= 0
                ? clamp((double) racialLevel / (double) racialMax, 0.0, 1.0)
                : 0.0;

        String[] raceForms = readRaceForms(race);
        // The top state is the last index of the form-name array; for example, the 16-entry
        // fallback for race 1 gives 15. With no usable array the current state is treated as the
        // top, and it is at least 1.
        int stateMax = raceForms != null && raceForms.length > 1
                ? raceForms.length - 1
                : Math.max(1, state);
        // With the fallback arrays every entry is null, so formName may be null here. The
        // constructor and buildSummary both handle that.
        String formName = state >= 0 && raceForms != null && state < raceForms.length
                ? raceForms[state]
                : "";

        // Custom form values are taken from the persisted compound first and then from the
        // top-level entity data. An id of -1 means there is no custom form.
        int customFormId = readFirstInt(player, p, "addonFormID", -1);
        int customFormLevel = readFirstInt(player, p, "addonFormLevel", 0);

        boolean kk = hasStatus(STATUS_KAIOKEN, status);
        boolean mystic = hasStatus(STATUS_MYSTIC, status);
        boolean ui = hasStatus(STATUS_ULTRA_INSTINCT, status);
        boolean god = hasStatus(STATUS_GOD_OF_DESTRUCTION, status);
        // The Kaioken rank starts at 1 or higher when the status is active. If that rank is only 1
        // and the skill slots hold a level, the skill level replaces it; for example, "KK4" gives
        // rank 5.
        int kkRank = kk ? Math.max(1, kaiokenRankFromSpecialState(specialState)) : 0;
        int kkSkill = rawDbcSkillLevel(skills, "KK");
        int uiSkill = rawDbcSkillLevel(skills, "UI");
        int gdSkill = rawDbcSkillLevel(skills, "GD");
        if (kk && kkRank <= 1 && kkSkill > 0) kkRank = kkSkill;

        // Any positive tick count counts as an active ritual.
        int godPowerTicks = Math.max(0, readInt(p, "jrmcGodPwr", 0));
        boolean godRitual = godPowerTicks > 0;

        double racialFormUnits = 0.0;
        if (state > 0) {
            // The racial score grows with the square root of progress. For example, state 8 of 15
            // gives progress 0.533 and a score of 0.75 + 1.25 × 0.730 ≈ 1.66, while full progress
            // gives 2.0.
            double progress = clamp((double) state / (double) Math.max(1, stateMax), 0.0, 1.0);
            racialFormUnits = 0.75 + 1.25 * Math.sqrt(progress);
        }
        // A custom form sets a floor of 2.25 but keeps a higher racial score if there is one.
        double primaryFormUnits = customFormId >= 0
                ? Math.max(2.25, racialFormUnits)
                : racialFormUnits;

        double auxiliaryUnits = 0.0;
        // Kaioken adds 0.25 plus 0.05 per rank, capped at 0.45. For example, rank 3 adds 0.40 and
        // rank 10 adds 0.70.
        if (kk) auxiliaryUnits += 0.25 + Math.min(0.45, 0.05 * Math.max(1, kkRank));
        if (mystic) auxiliaryUnits += 0.75;
        // Ultra Instinct adds 1.20 plus 0.05 per step of the second state, capped at 0.30. For
        // example, state2 4 gives 1.40.
        if (ui) auxiliaryUnits += 1.20 + Math.min(0.30, 0.05 * Math.max(0, state2));
        // God of Destruction adds 1.35 plus 0.03 per skill level above 1, capped at 0.15. For
        // example, skill 3 gives 1.41.
        if (god) auxiliaryUnits += 1.35 + Math.min(0.15, 0.03 * Math.max(0, gdSkill - 1));
        if (godRitual) auxiliaryUnits += 0.60;
        // Bonuses are added before the clamp, so stacked states stop at 4.0. For example, 2.25 +
        // 1.40 + 1.41 = 5.06 is stored as 4.0.
        double units = clamp(primaryFormUnits + auxiliaryUnits, 0.0, 4.00);

        String summary = buildSummary(raceName(race), formName, state, customFormId, customFormLevel,
                kk, kkRank, mystic, ui, uiSkill, god, godRitual);
        return new SurvivalPlayerFormScoreProfile(true, race, raceName(race), racialLevel, racialMax,
                raceMastery, state, stateMax, formName, customFormId, customFormLevel,
                kk, kkRank, mystic, ui, god, godRitual, units, summary);
    }

    private static SurvivalPlayerFormScoreProfile unavailable() {
        return new SurvivalPlayerFormScoreProfile(false, -1, "", 0, 0, 0.0, 0, 0, "", -1, 0,
                false, 0, false, false, false, false, 0.0, "");
    }

    /**
     * Looks in the top-level entity data first, then inside a ForgeData compound. Any missing
     * level or any thrown error gives null, which capture() treats as unavailable.
     */
    private static NBTTagCompound existingPlayerPersisted(EntityPlayer player) {
        if (player == null) return null;
        try {
            NBTTagCompound data = player.getEntityData();
            if (data == null) return null;
            if (data.func_150297_b(TAG_PLAYER_PERSISTED, 10)) return data.func_74775_l(TAG_PLAYER_PERSISTED);
            if (!data.func_150297_b("ForgeData", 10)) return null;
            NBTTagCompound forge = data.func_74775_l("ForgeData");
            if (forge == null || !forge.func_150297_b(TAG_PLAYER_PERSISTED, 10)) return null;
            return forge.func_74775_l(TAG_PLAYER_PERSISTED);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries the reflected helper first and uses its result, floored at 0, when it returns a
     * number. Otherwise it parses the raw slot string from index 2 on. For example, "ab12" gives
     * 12, while a value holding "pty", a value of 2 or fewer characters, or a value that does not
     * parse gives 0.
     */
    private static int readRacialSkillLevel(NBTTagCompound p) {
        if (p == null) return 0;
        try {
            Class<?> c = Class.forName("JinRyuu.JRMCore.server.JGRaceHelper");
            Method m = c.getMethod("getRacialSkillLevel", NBTTagCompound.class);
            Object out = m.invoke(null, p);
            if (out instanceof Number) return Math.max(0, ((Number) out).intValue());
        } catch (Throwable ignored) {
            /* Keep the pure-classpath fallback below. */
        }
        String raw = readString(p, "jrmcSSltX", "");
        if (raw.length() > 2 && raw.indexOf("pty") < 0) {
            try {
                return Math.max(0, Integer.parseInt(raw.substring(2)));
            } catch (Throwable ignored) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * When reflection fails, the maximum comes from a fixed table: races 1 and 2 get 7, race 4
     * gets 6, races 0, 3 and 5 get 5, and any other race gets 0, which leaves mastery at 0.
     */
    private static int readRacialSkillMax(NBTTagCompound p, int race) {
        try {
            Class<?> c = Class.forName("JinRyuu.JRMCore.server.JGRaceHelper");
            Method m = c.getMethod("getMaxRacialSkillLevel", NBTTagCompound.class);
            Object out = m.invoke(null, p);
            if (out instanceof Number) return Math.max(0, ((Number) out).intValue());
        } catch (Throwable ignored) {
            /* Keep the pure-classpath fallback below. */
        }
        if (race == 1 || race == 2) return 7;
        if (race == 4) return 6;
        return race >= 0 && race <= 5 ? 5 : 0;
    }

    /**
     * Returns the reflected name row for the race when it exists. Otherwise it returns an all-null
     * array whose length sets the state range: 16, 8, 5, 4 or 1 entries.
     */
    private static String[] readRaceForms(int race) {
        try {
            Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Field f = h.getField("TransNms");
            Object out = f.get(null);
            if (out instanceof String[][]) {
                String[][] all = (String[][]) out;
                if (race >= 0 && race < all.length && all[race] != null) return all[race];
            }
        } catch (Throwable ignored) {
            /* Fall back to fixed per-race form counts below. */
        }
        int len = race == 1 || race == 2 ? 16 : race == 4 ? 8 : race == 5 ? 5 : (race == 0 || race == 3) ? 4 : 1;
        return new String[len];
    }

    /**
     * An empty status string, a missing helper or a non-Boolean result all count as the status
     * being off.
     */
    private static boolean hasStatus(int statusId, String status) {
        if (status == null || status.length() == 0) return false;
        try {
            Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method m = h.getMethod("StusEfcts", Integer.TYPE, String.class);
            Object out = m.invoke(null, Integer.valueOf(statusId), status);
            return out instanceof Boolean && ((Boolean) out).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Looks through comma-separated entries for the first one that starts with the id and is
     * followed by a number, and returns that number plus 1. For example, "UI2,KK4" with "KK" gives
     * 5. Entries that don't parse are skipped, and negative results are raised to 0.
     */
    private static int rawDbcSkillLevel(String slots, String skillId) {
        if (slots == null || slots.length() == 0 || skillId == null || skillId.length() == 0) return 0;
        String[] entries = slots.split(",");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i] == null ? "" : entries[i].trim();
            if (!entry.startsWith(skillId)) continue;
            try {
                return Math.max(0, Integer.parseInt(entry.substring(skillId.length()).trim()) + 1);
            } catch (Throwable ignored) {
                /* Not a numeric level; try the next entry. */
            }
        }
        return 0;
    }

    /**
     * Checks every K or k in the string and reads the digits that follow it. A bare K, or K0,
     * counts as rank 1. The highest rank found is returned; for example, "K2xk7" gives 7, and a
     * string with no K gives 0.
     */
    private static int kaiokenRankFromSpecialState(String specialState) {
        if (specialState == null || specialState.length() == 0) return 0;
        int best = 0;
        for (int i = 0; i < specialState.length(); i++) {
            char c = specialState.charAt(i);
            if (c != 'K' && c != 'k') continue;
            int rank = 1;
            int value = 0;
            boolean digits = false;
            for (int j = i + 1; j < specialState.length(); j++) {
                char d = specialState.charAt(j);
                if (d < '0' || d > '9') break;
                digits = true;
                value = value * 10 + (d - '0');
            }
            if (digits) rank = Math.max(1, value);
            if (rank > best) best = rank;
        }
        return best;
    }

    private static boolean isGodClassRacialForm(int race, int state, String internalName) {
        if (state <= 0) return false;
        String n = internalName == null ? "" : internalName.toLowerCase(Locale.ROOT);
        if (n.indexOf("formg") >= 0 || n.indexOf("superg") >= 0
                || n.indexOf("superb") >= 0 || n.indexOf("superl") >= 0) return true;
        if (race == 0 || race == 3) return state >= 3;
        if (race == 4) return state >= 7;
        if (race == 5) return state >= 4;
        return race == 1 || race == 2 ? state >= 9 : false;
    }

    /**
     * The persisted compound takes precedence over the top-level entity data. The fallback is
     * returned when neither holds the key or when a read throws.
     */
    private static int readFirstInt(EntityPlayer player, NBTTagCompound persisted, String key, int fallback) {
        try {
            if (persisted != null && persisted.func_150297_b(key, 99)) return persisted.func_74762_e(key);
            NBTTagCompound data = player == null ? null : player.getEntityData();
            if (data != null && data.func_150297_b(key, 99)) return data.func_74762_e(key);
        } catch (Throwable ignored) {
            return fallback;
        }
        return fallback;
    }

    /**
     * Returns the fallback for a null tag, a missing key or any thrown error, so callers never see
     * an exception.
     */
    private static int readInt(NBTTagCompound tag, String key, int fallback) {
        try {
            return tag != null && tag.func_150297_b(key, 99) ? tag.func_74762_e(key) : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Returns the fallback, never null, when the tag, key or value is missing.
     */
    private static String readString(NBTTagCompound tag, String key, String fallback) {
        try {
            if (tag == null || !tag.func_150297_b(key, 8)) return fallback;
            String s = tag.func_74779_i(key);
            return s == null ? fallback : s;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Ids outside 0..5 get a generic label that shows the number.
     */
    private static String raceName(int race) {
        if (race == 0) return "Human";
        if (race == 1) return "Saiyan";
        if (race == 2) return "Half-Saiyan";
        if (race == 3) return "Namekian";
        if (race == 4) return "Arcosian";
        if (race == 5) return "Majin";
        return "Race " + race;
    }

    /**
     * A custom form takes precedence over the racial form, and a racial state falls back to "Form
     * N" when it has no name. Active statuses follow in a fixed order; for example, "Saiyan Form 3
     * + Kaioken 5 + Mystic".
     */
    private static String buildSummary(String raceName, String formName, int state,
                                       int customFormId, int customFormLevel,
                                       boolean kk, int kkRank, boolean mystic,
                                       boolean ui, int uiSkill,
                                       boolean god, boolean godRitual) {
        StringBuilder b = new StringBuilder();
        if (customFormId >= 0) {
            b.append("Custom Form #").append(customFormId);
            if (customFormLevel > 0) b.append(" Lv.").append(customFormLevel);
        } else if (state > 0) {
            b.append(raceName);
            if (formName != null && formName.length() > 0) b.append(' ').append(formName);
            else b.append(" Form ").append(state);
        } else {
            b.append(raceName).append(" Base");
        }
        if (kk) b.append(" + Kaioken").append(kkRank > 0 ? " " + kkRank : "");
        if (mystic) b.append(" + Mystic");
        if (ui) b.append(" + Ultra Instinct").append(uiSkill > 0 ? " Lv." + uiSkill : "");
        if (god) b.append(" + God of Destruction");
        if (godRitual) b.append(" + God Ritual");
        return b.toString();
    }

    /**
     * Null becomes an empty string, and the value is trimmed before it is cut to max characters.
     */
    private static String safe(String value, int max) {
        String s = value == null ? "" : value.trim();
        if (s.length() > max) s = s.substring(0, max);
        return s;
    }

    private static double clamp(double value, double min, double max) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return min;
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
}
