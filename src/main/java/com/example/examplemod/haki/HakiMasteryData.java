/*
 * Keeps a player's Haki progress as long EXP counters in a persistent NBT section. The counters
 * sit under "<track>Exp", "ArmamentAwakeningExp", "SwordStyleExp" and "tech_<technique id>". Reads
 * never create the section and give 0 or false while it is missing. Every successful add goes
 * through addExp, which creates the section, adds the EXP, re-runs the unlock chain (awakening
 * opens Armament, Armament EXP opens Ryuo, Ryuo EXP opens Conqueror) and then syncs the progress.
 * A mastery level is EXP / 500, capped at 10.
 */
package com.example.examplemod.haki;

import com.example.examplemod.server.HexPlayerDataCleanupHandler;
import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * The player's Haki progress, stored in PlayerPersisted.HexColorText.HakiMastery:
 * the three tracks (one per coating mode), the Armament awakening, Sword Style and technique EXP.
 */
public final class HakiMasteryData {
    public static final String SECTION = "HakiMastery";
    /**
     * Passed together with SECTION to HexUnifiedNBT.persistentSectionWithLegacy whenever the
     * section is looked up.
     */
    private static final String LEGACY_SECTION = "HexHakiMastery";

    /** Track ids, in the order of the coating modes 1..3. */
    private static final String[] TRACK_IDS = new String[] { "armament", "ryuo", "conqueror" };
    /**
     * Parallel to TRACK_IDS; used here only for the chat line sent when a track unlocks.
     */
    private static final String[] TRACK_NAMES = new String[] { "Armament", "Ryuo", "Conqueror" };

    /** Technique ids of the Haki sword skills; longer ids that contain a shorter one come first. */
    private static final String[] TECHNIQUE_IDS = new String[] {
            "asura_dead_mans_game", "asura_silver_mist", "asura_mode", "six_paths_severance", "trichiliocosm",
            "lions_requiem", "riftbreaker_crescent", "dragon_twister", "dragon_rising", "tiger_hunt",
            "pound_phoenix", "phoenix_rend", "multi_slash", "sword_slash"
    };

    /** Armament awakening EXP that opens the Armament track. */
    public static final long ARMAMENT_AWAKENING_EXP = 200L;
    /** Mastery EXP of the previous track that opens Ryuo and Conqueror. */
    public static final long RYUO_UNLOCK_EXP = 2000L;
    /**
     * Compared against ryuoExp, just as RYUO_UNLOCK_EXP is compared against armamentExp.
     */
    public static final long CONQUEROR_UNLOCK_EXP = 5000L;
    /** Total mastery EXP for Haki levels 2, 3 and 4 (level 1 comes with Armament). */
    private static final long[] LEVEL_EXP = new long[] { 1000L, 5000L, 15000L };
    /** Mastery EXP per mastery level of a track or a technique, up to MAX_MASTERY_LEVEL. */
    public static final long EXP_PER_MASTERY_LEVEL = 500L;
    /**
     * Level 10 is reached at 5000 EXP; EXP above that is still stored but raises no level.
     */
    public static final int MAX_MASTERY_LEVEL = 10;

    private HakiMasteryData() {
    }

    public static String[] getTrackIds() {
        // Returns a clone, so callers cannot reorder or overwrite the track table that mode
        // numbers index into.
        return TRACK_IDS.clone();
    }

    public static String normalizeTechnique(String technique) {
        if (technique == null) return "";
        // Example: "Dragon-Rising II" becomes "dragon_rising_ii". The first known id it contains
        // then wins, giving "dragon_rising".
        String id = technique.trim().toLowerCase().replace(' ', '_').replace('-', '_');
        for (int i = 0; i < TECHNIQUE_IDS.length; i++) {
            if (id.indexOf(TECHNIQUE_IDS[i]) >= 0) return TECHNIQUE_IDS[i];
        }
        // Unknown names come back only normalized, e.g. "Big Cut" becomes "big_cut", and still get
        // their own EXP counter.
        return id;
    }

    public static boolean isKnownTechnique(String id) {
        // Exact match only, so callers pass an already normalized id; null never matches.
        for (int i = 0; i < TECHNIQUE_IDS.length; i++) {
            if (TECHNIQUE_IDS[i].equals(id)) return true;
        }
        return false;
    }

    public static boolean isTrackUnlocked(EntityPlayer player, String track) {
        NBTTagCompound data = data(player, false);
        // Needs the section to exist and the track to be a known id; the flag is stored as
        // "<track>Unlocked".
        return data != null && trackIndex(track) >= 0 && data.func_74767_n(track + "Unlocked");
    }

    public static long getMasteryExp(EntityPlayer player, String track) {
        NBTTagCompound data = data(player, false);
        return data == null || trackIndex(track) < 0 ? 0L : data.func_74763_f(track + "Exp");
    }

    public static int getMasteryLevel(EntityPlayer player, String track) {
        return masteryLevel(getMasteryExp(player, track));
    }

    public static int getTechniqueLevel(EntityPlayer player, String technique) {
        NBTTagCompound data = data(player, false);
        // Spellings that normalize to the same id share one "tech_" counter.
        return data == null ? 0 : masteryLevel(data.func_74763_f("tech_" + normalizeTechnique(technique)));
    }

    /** 0 before Armament awakens, then 1..4 by the total mastery EXP of all tracks. */
    public static int getHakiLevel(EntityPlayer player) {
        if (!isTrackUnlocked(player, TRACK_IDS[0])) return 0;
        long total = 0L;
        // The total runs over all three tracks, not only Armament.
        for (int i = 0; i < TRACK_IDS.length; i++) total += getMasteryExp(player, TRACK_IDS[i]);
        int level = 1;
        for (int i = 0; i < LEVEL_EXP.length; i++) {
            // The thresholds ascend, so the last one passed wins. Example: a total of 6000 passes
            // 1000 and 5000 but not 15000, giving level 3.
            if (total >= LEVEL_EXP[i]) level = i + 2;
        }
        return level;
    }

    public static boolean addMasteryExp(EntityPlayer player, String track, long exp, String source) {
        // EXP for a locked track is dropped, and false is returned without touching the section.
        return isTrackUnlocked(player, track) && addExp(player, track + "Exp", exp);
    }

    public static boolean addArmamentAwakeningExp(EntityPlayer player, long exp, String source) {
        // Not gated: crossing 200 here is what opens the Armament track, through addExp's unlock
        // refresh.
        return addExp(player, "ArmamentAwakeningExp", exp);
    }

    public static boolean addSwordStyleExp(EntityPlayer player, long exp, String source) {
        return addExp(player, "SwordStyleExp", exp);
    }

    public static boolean addTechniqueExp(EntityPlayer player, String technique, long exp) {
        String id = normalizeTechnique(technique);
        // A null or blank technique normalizes to "" and is rejected.
        return id.length() > 0 && addExp(player, "tech_" + id, exp);
    }

    /** Opens each track whose EXP requirement is met; tells the player when notify is set. */
    public static void refreshNaturalTrackUnlocks(EntityPlayer player, boolean notify) {
        if (player == null) return;
        NBTTagCompound data = data(player, false);
        if (data == null) return;
        // The order matters: each later check reads the flag the earlier one may just have set, so
        // one call can open all three tracks if the EXP is already there.
        unlockIf(player, data, 0, data.func_74763_f("ArmamentAwakeningExp") >= ARMAMENT_AWAKENING_EXP, notify);
        unlockIf(player, data, 1, data.func_74767_n("armamentUnlocked") && data.func_74763_f("armamentExp") >= RYUO_UNLOCK_EXP, notify);
        unlockIf(player, data, 2, data.func_74767_n("ryuoUnlocked") && data.func_74763_f("ryuoExp") >= CONQUEROR_UNLOCK_EXP, notify);
    }

    public static NBTTagCompound exportForClient(EntityPlayer player) {
        NBTTagCompound data = data(player, false);
        // With no section yet, the client gets a compound holding only HakiLevel, which is 0 then.
        NBTTagCompound out = data == null ? new NBTTagCompound() : (NBTTagCompound) data.func_74737_b();
        out.func_74768_a("HakiLevel", getHakiLevel(player));
        return out;
    }

    private static void unlockIf(EntityPlayer player, NBTTagCompound data, int track, boolean met, boolean notify) {
        String key = TRACK_IDS[track] + "Unlocked";
        // Skips tracks that are already open, so the chat message is sent once per track.
        if (!met || data.func_74767_n(key)) return;
        data.func_74757_a(key, true);
        if (notify) {
            player.func_145747_a(new ChatComponentText("\u00a77[Haki] \u00a7a" + TRACK_NAMES[track] + " Haki unlocked."));
        }
    }

    private static boolean addExp(EntityPlayer player, String key, long exp) {
        // Zero, negative or player-less adds change nothing and return false.
        if (player == null || exp <= 0L) return false;
        // create is true, so the first EXP ever earned makes the section.
        NBTTagCompound data = data(player, true);
        data.func_74772_a(key, data.func_74763_f(key) + exp);
        // The unlocks are refreshed before the sync, so the client receives the new EXP and any
        // new unlock together.
        refreshNaturalTrackUnlocks(player, true);
        HexPlayerDataCleanupHandler.syncHakiProgress(player);
        return true;
    }

    private static int masteryLevel(long exp) {
        // Negative stored EXP counts as 0. Example: 1250 gives 2, and 7000 gives 14, which is
        // capped to 10.
        return (int) Math.min(MAX_MASTERY_LEVEL, Math.max(0L, exp) / EXP_PER_MASTERY_LEVEL);
    }

    static int trackIndex(String track) {
        for (int i = 0; i < TRACK_IDS.length; i++) {
            // Returns -1 for null or unknown ids, which the getters treat as "no track".
            if (TRACK_IDS[i].equals(track)) return i;
        }
        return -1;
    }

    private static NBTTagCompound data(EntityPlayer player, boolean create) {
        // The lookup only creates the section when create is true; a null player gives null.
        return player == null ? null : HexUnifiedNBT.persistentSectionWithLegacy(player, SECTION, LEGACY_SECTION, create);
    }
}
