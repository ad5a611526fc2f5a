/*
 * Works out Ki costs for skills, checks whether a player can pay them, and deducts them. The cost
 * methods follow one pattern. Inputs are clamped to non-negative, current Ki is read (a negative
 * result means no data and lets the skill go ahead), and the base cost is the larger of a flat
 * minimum and a percentage of max Ki. That base is then reduced by a skill-level percentage capped
 * at 95. Current Ki is tried through a reflected static getter, then the PlayerPersisted compound,
 * the root entity data and the stats helper, while max Ki asks the stats helper first. Reflection
 * lookups run once and are cached in static fields guarded by the lookedUp flags.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.util.HexUnifiedNBT;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Shared DBC/NPCDBC Ki helpers for Hex skills.
 */
public final class HexDBCPlayerEnergy {
    /**
     * Name of the nested compound inside the player's entity data that holds Ki keys;
     * getExistingPlayerPersisted only reads it, and getOrCreatePlayerPersisted adds it when
     * absent.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";

    /**
     * Candidate keys for current Ki, tried in array order by readFirstInt, so the first present
     * key wins even if a later one also exists. Only jrmcEnrgy is ever written back.
     */
    private static final String[] DBC_KI_CUR_KEYS = new String[]{
            "jrmcEnrgy", "jrmcEnrgyCur", "jrmcEnrgyc", "jrmcKi", "jrmcKiCur", "jrmcKiC"
    };

    /**
     * Candidate keys for maximum Ki, tried in array order against both compounds and, in
     * getKiMaxWithoutNpcdbc, each one through the reflected getter as well.
     */
    private static final String[] DBC_KI_MAX_KEYS = new String[]{
            "jrmcEnrgyF", "jrmcEnrgyMax", "jrmcEnrgyM", "jrmcKiF", "jrmcKiMax", "jrmcKiM"
    };

    /**
     * The flag is set before the lookup runs, so a failed or partial lookup is never retried. The
     * four Method fields below stay null for any signature not found, and each caller checks for
     * null before invoking.
     */
    private static boolean lookedUpJrm = false;
    private static Method jrmGetInt = null;
    private static Method jrmGetString = null;
    private static Method jrmSetInt = null;
    private static Method jrmSkillLevel = null;
    /**
     * Same run-once guard for the data-object lookups; each of the three Method fields may stay
     * null on its own if its signature is not found.
     */
    private static boolean lookedUpNpcdbcSkills = false;
    private static Method npcdbcGetData = null;
    private static Method npcdbcGetSkillLevelString = null;
    private static Method npcdbcGetSkillLevelInt = null;

    private HexDBCPlayerEnergy() {}

    /**
     * Returns true without touching Ki when the config switch is off. The method byte picks the
     * per-variant config pair: 1, 2 and 3 select rush, loop and blast, and any other value falls
     * back to the normal settings.
     */
    public static boolean consumeDragonFistKi(EntityPlayer player, byte method, boolean notify) {
        if (!ModConfig.dragonFistConsumeKi) return true;
        int percent = dragonFistKiPercent(method);
        int minCost = dragonFistKiMinCost(method);
        return consumeKi(player, percent, minCost, notify, "Dragon Fist " + dragonFistName(method));
    }

    /**
     * Preview of what consumeDragonFistKi would charge, using the same int rounding as consumeKi.
     * Unlike consumeKi it does not stop on missing Ki data: with cur at -1 and no max, max becomes
     * 1, so a 10 percent cost rounds to 0 and the flat minimum decides.
     */
    public static int getDragonFistKiCost(EntityPlayer player, byte method) {
        if (!ModConfig.dragonFistConsumeKi || player == null) return 0;
        int percent = Math.max(0, dragonFistKiPercent(method));
        int minCost = Math.max(0, dragonFistKiMinCost(method));
        if (percent <= 0 && minCost <= 0) return 0;
        int cur = getKiCurrent(player);
        int max = getKiMax(player);
        if (max <= 0) max = Math.max(cur, 1);
        int percentCost = Math.round(max * (percent / 100.0f));
        int baseCost = Math.max(minCost, percentCost);
        return applyDbcSkillKiReduction(player, baseCost);
    }


    /**
     * Charges percent of max Ki, at least minCost, after the skill reduction, and returns whether
     * the skill may go ahead. It returns false only when Ki is too low or the write fails.
     * Example: max 2000, percent 5 and minCost 50 give round(100.0) = 100 as the base, and with a
     * 20 percent reduction the charge is 80.
     */
    public static boolean consumeKi(EntityPlayer player, int percent, int minCost, boolean notify, String label) {
        if (player == null) return true;
        percent = Math.max(0, percent);
        minCost = Math.max(0, minCost);
        if (percent <= 0 && minCost <= 0) return true;

        int cur = getKiCurrent(player);
        if (cur < 0) return true; // No DBC Ki data available. Do not block skill use.

        int max = getKiMax(player);
        // When max is unknown the current value stands in for it, so a percentage cost still
        // scales; the floor of 1 keeps the product non-negative.
        if (max <= 0) max = Math.max(cur, 1);

        int percentCost = Math.round(max * (percent / 100.0f));
        int baseCost = Math.max(Math.max(0, minCost), percentCost);
        int cost = applyDbcSkillKiReduction(player, baseCost);
        if (cost <= 0) return true;

        // Checked before any write, so a refused payment leaves Ki unchanged. The message shows
        // the reduced cost, not the base cost.
        if (cur < cost) {
            if (notify) send(player, "§c" + label + " needs §f" + cost + "§c Ki. §7Current: §f" + cur + "§7.");
            return false;
        }

        // The spend is recorded with the reduction handler only after a successful write, so a
        // failed write returns false and records nothing.
        boolean consumed = setKiCurrent(player, cur - cost);
        if (consumed) DbcNativeMeleeKiReductionHandler.recordHexSkillKiSpend(player, cost);
        return consumed;
    }


    /**
     * Pays a Hex skill's Ki from an optional max-Ki percentage, an optional flat
     * minimum and an extra resource multiplier, then applies the DBC Ki
     * Protection/Fist reduction.
     */
    public static boolean consumeKiScaled(EntityPlayer player, double percent, double minCost, double resourceMultiplier, boolean notify, String label) {
        // A zero multiplier makes the skill free, as does having neither a percentage nor a
        // minimum.
        if (player == null) return true;
        percent = Math.max(0.0, percent);
        minCost = Math.max(0.0, minCost);
        resourceMultiplier = Math.max(0.0, resourceMultiplier);
        if ((percent <= 0.0 && minCost <= 0.0) || resourceMultiplier <= 0.0) return true;

        int cur = getKiCurrent(player);
        if (cur < 0) return true;

        // Unlike consumeKi, the cost is computed in doubles and rounded once at the end, inside
        // calculateScaledKiCost.
        int cost = calculateScaledKiCost(player, cur, percent, minCost, resourceMultiplier);
        if (cost <= 0) return true;

        if (cur < cost) {
            if (notify) send(player, "§c" + label + " needs §f" + cost + "§c Ki. §7Current: §f" + cur + "§7.");
            return false;
        }

        boolean consumed = setKiCurrent(player, cur - cost);
        if (consumed) DbcNativeMeleeKiReductionHandler.recordHexSkillKiSpend(player, cost);
        return consumed;
    }

    /**
     * Same checks and message as consumeKiScaled, but it never writes Ki or records a spend.
     */
    public static boolean canPayKiScaled(EntityPlayer player, double percent, double minCost, double resourceMultiplier, boolean notify, String label) {
        if (player == null) return true;
        percent = Math.max(0.0, percent);
        minCost = Math.max(0.0, minCost);
        resourceMultiplier = Math.max(0.0, resourceMultiplier);
        if ((percent <= 0.0 && minCost <= 0.0) || resourceMultiplier <= 0.0) return true;

        int cur = getKiCurrent(player);
        if (cur < 0) return true;

        int cost = calculateScaledKiCost(player, cur, percent, minCost, resourceMultiplier);
        if (cost <= 0) return true;

        if (cur < cost) {
            if (notify) send(player, "§c" + label + " needs §f" + cost + "§c Ki. §7Current: §f" + cur + "§7.");
            return false;
        }

        return true;
    }

    /**
     * Returns 0 both when nothing is charged and when no Ki data exists, so 0 does not tell free
     * from unknown. Inputs are clamped here because calculateScaledKiCost does not clamp them
     * itself.
     */
    public static int getScaledKiCost(EntityPlayer player, double percent, double minCost, double resourceMultiplier) {
        if (player == null) return 0;
        int cur = getKiCurrent(player);
        if (cur < 0) return 0;
        return calculateScaledKiCost(player, cur, Math.max(0.0, percent), Math.max(0.0, minCost), Math.max(0.0, resourceMultiplier));
    }

    /**
     * Steps in order: base from the larger of minCost and percent of max, then the multiplier,
     * then the share left after reduction, then one rounding. Example: max 1000, percent 2.5,
     * minCost 10, multiplier 1.5 and a 30 percent reduction give base 25, then 25 * 1.5 * 0.7 =
     * 26.25, rounded to 26.
     */
    private static int calculateScaledKiCost(EntityPlayer player, int currentKi, double percent, double minCost, double resourceMultiplier) {
        if ((percent <= 0.0 && minCost <= 0.0) || resourceMultiplier <= 0.0) return 0;

        int max = getKiMax(player);
        if (max <= 0) max = Math.max(currentKi, 1);

        double percentCost = max * (percent / 100.0);
        double baseCost = Math.max(minCost, percentCost);
        if (baseCost <= 0.0) return 0;

        // Clamped to 95 here as well as in getDbcSkillKiReductionPercent, so at least 5 percent of
        // the cost always remains.
        double reductionPercent = Math.max(0.0, Math.min(95.0, getDbcSkillKiReductionPercent(player)));
        double remainingMultiplier = 1.0 - (reductionPercent / 100.0);
        double finalCost = baseCost * resourceMultiplier * remainingMultiplier;
        if (finalCost <= 0.0) return 0;

        // A positive cost below 0.5 would round to 0, so it is raised to 1 and a nonzero charge is
        // never free. Values above int range are clamped before the cast.
        long rounded = Math.round(finalCost);
        if (rounded <= 0L) rounded = 1L;
        if (rounded > Integer.MAX_VALUE) rounded = Integer.MAX_VALUE;
        return (int) rounded;
    }


    /**
     * Integer-rounded counterpart of consumeKi that only checks; it uses the same cost steps, so
     * the two agree on the amount.
     */
    public static boolean canPayKi(EntityPlayer player, int percent, int minCost, boolean notify, String label) {
        if (player == null) return true;
        percent = Math.max(0, percent);
        minCost = Math.max(0, minCost);
        if (percent <= 0 && minCost <= 0) return true;

        int cur = getKiCurrent(player);
        if (cur < 0) return true;

        int max = getKiMax(player);
        if (max <= 0) max = Math.max(cur, 1);

        int percentCost = Math.round(max * (percent / 100.0f));
        int baseCost = Math.max(Math.max(0, minCost), percentCost);
        int cost = applyDbcSkillKiReduction(player, baseCost);
        if (cost <= 0) return true;

        if (cur < cost) {
            if (notify) send(player, "§c" + label + " needs §f" + cost + "§c Ki. §7Current: §f" + cur + "§7.");
            return false;
        }
        return true;
    }

    /**
     * Works in basis points to keep the reduction in integer math. For example, 12.5 percent
     * becomes 1250, leaving 8750, so a base of 40 gives 40 * 8750 / 10000 = 35. The long product
     * avoids overflow, the division truncates, and the result is kept between 1 and baseCost.
     */
    public static int applyDbcSkillKiReduction(EntityPlayer player, int baseCost) {
        if (baseCost <= 0) return 0;
        float reductionPercent = getDbcSkillKiReductionPercent(player);
        if (reductionPercent <= 0.0f) return baseCost;

        int reductionBasisPoints = Math.round(reductionPercent * 100.0f);
        if (reductionBasisPoints < 0) reductionBasisPoints = 0;
        if (reductionBasisPoints > 9500) reductionBasisPoints = 9500;
        int remainingBasisPoints = 10000 - reductionBasisPoints;
        long reduced = ((long) baseCost * remainingBasisPoints) / 10000L;
        if (reduced <= 0L) reduced = 1L;
        if (reduced > baseCost) reduced = baseCost;
        return (int) reduced;
    }

    /**
     * Sums the protection and fist levels and multiplies by the configured per-level percent,
     * capped by the configured maximum, which is itself held within 0 to 95. Example: levels 3 and
     * 2 at 4 percent per level give 20 percent unless the cap is lower.
     */
    public static float getDbcSkillKiReductionPercent(EntityPlayer player) {
        if (player == null || !ModConfig.dbcSkillKiReductionEnabled) return 0.0f;
        int protection = Math.max(0, getDbcSkillLevel(player, 11, "KiProtection"));
        int fist = Math.max(0, getDbcSkillLevel(player, 12, "KiFist"));
        float perLevel = Math.max(0.0f, ModConfig.dbcSkillKiReductionPerLevelPercent);
        float cap = Math.max(0.0f, Math.min(95.0f, ModConfig.dbcSkillKiReductionMaxPercent));
        return Math.min(cap, (protection + fist) * perLevel);
    }

    public static int getKiProtectionLevel(EntityPlayer player) {
        return Math.max(0, getDbcSkillLevel(player, 11, "KiProtection"));
    }

    public static int getKiFistLevel(EntityPlayer player) {
        return Math.max(0, getDbcSkillLevel(player, 12, "KiFist"));
    }

    /**
     * Returns -1 when no source has data, which the cost methods treat as a reason not to block. A
     * value from the reflected getter is accepted even if negative and clamped to 0, while NBT and
     * helper values count only when non-negative; Integer.MIN_VALUE is the getter's failure
     * marker.
     */
    public static int getKiCurrentLive(EntityPlayer player) {
        if (player == null) return -1;

        int v = jrmGetIntSafe(player, "jrmcEnrgy");
        if (v != Integer.MIN_VALUE) return Math.max(0, v);

        NBTTagCompound persisted = getExistingPlayerPersisted(player);
        v = readFirstInt(persisted, DBC_KI_CUR_KEYS, -1);
        if (v >= 0) return v;

        NBTTagCompound root = HexUnifiedNBT.entityData(player);
        v = readFirstInt(root, DBC_KI_CUR_KEYS, -1);
        if (v >= 0) return v;

        int npcdbc = HexDBCStatsHelper.getNpcdbcKiCurrent(player);
        if (npcdbc >= 0) return npcdbc;

        return -1;
    }

    /**
     * Plain delegate; all cost methods read current Ki through this name.
     */
    public static int getKiCurrent(EntityPlayer player) {
        return getKiCurrentLive(player);
    }

    /**
     * Uses the stats helper's value when it is positive, else falls back to the NBT and
     * reflected-getter sources. Zero or negative from any source counts as missing, so -1 results
     * when none is positive.
     */
    public static int getKiMax(EntityPlayer player) {
        int npcdbc = HexDBCStatsHelper.getNpcdbcKiMax(player);
        if (npcdbc > 0) return npcdbc;
        return getKiMaxWithoutNpcdbc(player);
    }

    /**
     * Reflection is tried last here, key by key, whereas getKiCurrentLive tries it first.
     */
    public static int getKiMaxWithoutNpcdbc(EntityPlayer player) {
        if (player == null) return -1;
        NBTTagCompound persisted = getExistingPlayerPersisted(player);
        int v = readFirstInt(persisted, DBC_KI_MAX_KEYS, -1);
        if (v > 0) return v;

        NBTTagCompound root = HexUnifiedNBT.entityData(player);
        v = readFirstInt(root, DBC_KI_MAX_KEYS, -1);
        if (v > 0) return v;

        for (int i = 0; i < DBC_KI_MAX_KEYS.length; i++) {
            v = jrmGetIntSafe(player, DBC_KI_MAX_KEYS[i]);
            if (v > 0) return v;
        }
        return -1;
    }

    /**
     * Writes the clamped value to every available store rather than only the first. It returns
     * true if the reflected setter did not throw or either compound was written, and a failure in
     * one store does not stop the others.
     */
    public static boolean setKiCurrentLive(EntityPlayer player, int value) {
        if (player == null) return false;
        if (value < 0) value = 0;

        boolean ok = jrmSetIntSafe(player, "jrmcEnrgy", value);
        boolean wroteAny = false;

        try {
            NBTTagCompound root = HexUnifiedNBT.entityData(player);
            if (root != null) {
                root.func_74768_a("jrmcEnrgy", value);
                wroteAny = true;
            }
        } catch (Throwable ignored) {}

        try {
            // Uses the create variant so the write still lands when the nested compound did not
            // exist yet.
            NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
            if (persisted != null) {
                persisted.func_74768_a("jrmcEnrgy", value);
                wroteAny = true;
            }
        } catch (Throwable ignored) {}

        return ok || wroteAny;
    }

    public static boolean setKiCurrent(EntityPlayer player, int value) {
        return setKiCurrentLive(player, value);
    }

    /**
     * Method bytes other than 1 to 3, including 0, use the normal config; negative config values
     * become 0.
     */
    private static int dragonFistKiPercent(byte method) {
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushKiCostPercent);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopKiCostPercent);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastKiCostPercent);
        return Math.max(0, ModConfig.dragonFistNormalKiCostPercent);
    }

    private static int dragonFistKiMinCost(byte method) {
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushKiMinCost);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopKiMinCost);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastKiMinCost);
        return Math.max(0, ModConfig.dragonFistNormalKiMinCost);
    }

    /**
     * Package-private label placed in the chat message built by consumeDragonFistKi.
     */
    static String dragonFistName(byte method) {
        if (method == 1) return "rush";
        if (method == 2) return "loop";
        if (method == 3) return "blast";
        return "normal";
    }

    /**
     * Scans the public methods of the named class once and keeps the first static match for each
     * name and parameter shape. The getters accept either argument order and the setter any of
     * three. The invoke helpers inspect the stored signature to pass arguments in the matching
     * order, and any failure, such as the class being absent, leaves the fields null.
     */
    private static void ensureJrmKiMethods() {
        if (lookedUpJrm) return;
        lookedUpJrm = true;
        try {
            Class c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (!Modifier.isStatic(m.getModifiers())) continue;
                String name = m.getName();
                Class[] pt = m.getParameterTypes();
                if (jrmGetInt == null && "getInt".equals(name) && pt.length == 2) {
                    boolean ep0 = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                    boolean ep1 = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]);
                    if (ep0 || ep1) jrmGetInt = m;
                }
                if (jrmGetString == null && "getString".equals(name) && pt.length == 2) {
                    boolean ep0 = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                    boolean ep1 = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]);
                    if (ep0 || ep1) jrmGetString = m;
                }
                // The skill-level method is accepted only with the integer index first and the
                // player second, matching the single argument order used when it is invoked.
                if (jrmSkillLevel == null && "SklLvl".equals(name) && pt.length == 2 && isIntegerType(pt[0]) && EntityPlayer.class.isAssignableFrom(pt[1])) {
                    jrmSkillLevel = m;
                }
                if (jrmSetInt == null && "setInt".equals(name) && pt.length == 3) {
                    boolean valueFirst = isIntegerType(pt[0]) && EntityPlayer.class.isAssignableFrom(pt[1]) && pt[2] == String.class;
                    boolean playerFirst = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class && isIntegerType(pt[2]);
                    boolean keyFirst = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]) && isIntegerType(pt[2]);
                    if (valueFirst || playerFirst || keyFirst) jrmSetInt = m;
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Takes the highest level from up to four sources: the data object's name-based and
     * index-based getters, the reflected static skill-level method, and the raw slot string. A
     * source that fails or is missing adds nothing, so the result is 0 when none respond. A lower
     * value from one source never hides a higher one.
     */
    private static int getDbcSkillLevel(EntityPlayer player, int skillIndex, String skillName) {
        if (player == null) return 0;
        int best = 0;

        ensureNpcdbcSkillMethods();
        if (npcdbcGetData != null) {
            try {
                // The static getter is invoked with a null receiver, and its result is the
                // instance on which both skill-level getters are called.
                Object data = npcdbcGetData.invoke(null, player);
                if (data != null && npcdbcGetSkillLevelString != null) {
                    Object out = npcdbcGetSkillLevelString.invoke(data, skillName);
                    if (out instanceof Number) best = Math.max(best, ((Number) out).intValue());
                }
                if (data != null && npcdbcGetSkillLevelInt != null) {
                    Object out = npcdbcGetSkillLevelInt.invoke(data, skillIndex);
                    if (out instanceof Number) best = Math.max(best, ((Number) out).intValue());
                }
            } catch (Throwable ignored) {}
        }

        ensureJrmKiMethods();
        if (jrmSkillLevel != null) {
            try {
                Object out = jrmSkillLevel.invoke(null, skillIndex, player);
                if (out instanceof Number) best = Math.max(best, ((Number) out).intValue());
            } catch (Throwable ignored) {}
        }

        // Only indices 11 and 12 have slot ids; any other index skips the raw string lookup.
        String skillId = skillIndex == 11 ? "KP" : skillIndex == 12 ? "KF" : null;
        if (skillId != null) best = Math.max(best, getRawDbcSkillLevel(player, skillId));

        return Math.max(0, best);
    }

    /**
     * Reads the comma-separated slot string from the reflected string getter, then
     * PlayerPersisted, then root data, taking the first non-empty one. In the first entry
     * containing skillId that parses, the text after the id is read and one is added, so a stored
     * 0 means level 1; an entry KP4 gives 5. Entries that fail to parse are skipped.
     */
    private static int getRawDbcSkillLevel(EntityPlayer player, String skillId) {
        if (player == null || skillId == null || skillId.length() <= 0) return 0;

        String slots = jrmGetStringSafe(player, "jrmcSSlts");
        if ((slots == null || slots.length() <= 0)) {
            try {
                NBTTagCompound persisted = getExistingPlayerPersisted(player);
                if (persisted != null && persisted.func_74764_b("jrmcSSlts")) {
                    slots = persisted.func_74779_i("jrmcSSlts");
                }
            } catch (Throwable ignored) {}
        }
        if ((slots == null || slots.length() <= 0)) {
            try {
                NBTTagCompound root = HexUnifiedNBT.entityData(player);
                if (root != null && root.func_74764_b("jrmcSSlts")) {
                    slots = root.func_74779_i("jrmcSSlts");
                }
            } catch (Throwable ignored) {}
        }
        if (slots == null || slots.length() <= 0) return 0;

        String[] entries = slots.split(",");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i] == null ? "" : entries[i].trim();
            int at = entry.indexOf(skillId);
            if (at < 0) continue;
            String number = entry.substring(at + skillId.length()).trim();
            try {
                int stored = Integer.parseInt(number);
                return Math.max(0, stored + 1);
            } catch (Throwable ignored) {}
        }
        return 0;
    }

    /**
     * Resolves a static single-argument get or getData that takes a player, stopping at the first
     * match, then any getSkillLevel overloads on the data class keyed by String or by integer. If
     * the first class is absent the second lookup is never reached.
     */
    private static void ensureNpcdbcSkillMethods() {
        if (lookedUpNpcdbcSkills) return;
        lookedUpNpcdbcSkills = true;
        try {
            Class universal = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCDataUniversal");
            Method[] methods = universal.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (!Modifier.isStatic(m.getModifiers())) continue;
                if (m.getParameterTypes().length != 1) continue;
                if (("get".equals(m.getName()) || "getData".equals(m.getName())) && EntityPlayer.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    npcdbcGetData = m;
                    break;
                }
            }
            Class dataClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            Method[] dataMethods = dataClass.getMethods();
            for (int i = 0; i < dataMethods.length; i++) {
                Method m = dataMethods[i];
                if (!"getSkillLevel".equals(m.getName()) || m.getParameterTypes().length != 1) continue;
                Class type = m.getParameterTypes()[0];
                if (type == String.class) npcdbcGetSkillLevelString = m;
                else if (isIntegerType(type)) npcdbcGetSkillLevelInt = m;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Integer.MIN_VALUE marks failure: no player or key, no resolved getter, a thrown exception,
     * or a result that is not an Integer. Argument order follows the stored method's first
     * parameter type.
     */
    private static int jrmGetIntSafe(EntityPlayer player, String key) {
        if (player == null || key == null) return Integer.MIN_VALUE;
        ensureJrmKiMethods();
        if (jrmGetInt == null) return Integer.MIN_VALUE;
        try {
            Class[] pt = jrmGetInt.getParameterTypes();
            Object out;
            if (EntityPlayer.class.isAssignableFrom(pt[0])) out = jrmGetInt.invoke(null, player, key);
            else out = jrmGetInt.invoke(null, key, player);
            if (!(out instanceof Integer)) return Integer.MIN_VALUE;
            return (Integer) out;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Returns null on any failure; a non-null result of another type is converted with
     * String.valueOf.
     */
    private static String jrmGetStringSafe(EntityPlayer player, String key) {
        if (player == null || key == null) return null;
        ensureJrmKiMethods();
        if (jrmGetString == null) return null;
        try {
            Class[] pt = jrmGetString.getParameterTypes();
            Object out;
            if (EntityPlayer.class.isAssignableFrom(pt[0])) out = jrmGetString.invoke(null, player, key);
            else out = jrmGetString.invoke(null, key, player);
            return out == null ? null : String.valueOf(out);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Dispatches on the stored setter's first parameter: integer means value, player, key; player
     * means player, key, value; otherwise key, player, value. A true result only means the call
     * did not throw.
     */
    private static boolean jrmSetIntSafe(EntityPlayer player, String key, int value) {
        if (player == null || key == null) return false;
        ensureJrmKiMethods();
        if (jrmSetInt == null) return false;
        try {
            Class[] pt = jrmSetInt.getParameterTypes();
            if (isIntegerType(pt[0])) jrmSetInt.invoke(null, value, player, key);
            else if (EntityPlayer.class.isAssignableFrom(pt[0])) jrmSetInt.invoke(null, player, key, value);
            else jrmSetInt.invoke(null, key, player, value);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Accepts both the primitive and the boxed form, since reflection reports them as distinct
     * classes.
     */
    private static boolean isIntegerType(Class c) {
        return c == int.class || c == Integer.class;
    }

    /**
     * Returns null instead of creating the compound, so reads never add an empty PlayerPersisted
     * entry.
     */
    private static NBTTagCompound getExistingPlayerPersisted(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound root = HexUnifiedNBT.entityData(player);
        if (root != null && root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            return root.func_74775_l(TAG_PLAYER_PERSISTED);
        }
        return null;
    }

    /**
     * Inserts an empty compound when absent and returns the stored one; it returns null only when
     * there is no player or no root data.
     */
    private static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer player) {
        if (player == null) return null;
        NBTTagCompound root = HexUnifiedNBT.entityData(player);
        if (root == null) return null;
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    /**
     * Returns the value of the first key present, in keys order, so an earlier key shadows later
     * ones. If the integer read throws, a float read rounded to nearest is tried, and if both
     * throw the scan moves on to the next key.
     */
    private static int readFirstInt(NBTTagCompound nbt, String[] keys, int fallback) {
        if (nbt == null || keys == null) return fallback;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key == null || !nbt.func_150297_b(key, 99)) continue;
            try {
                return nbt.func_74762_e(key);
            } catch (Throwable ignored) {
                try {
                    return Math.round(nbt.func_74760_g(key));
                } catch (Throwable ignored2) {
                }
            }
        }
        return fallback;
    }

    /**
     * Writes to the first key already present, or to the first array key when none is present; a
     * null compound, null array or empty array writes nothing.
     */
    private static void writeFirstPresentInt(NBTTagCompound nbt, String[] keys, int value) {
        if (nbt == null || keys == null || keys.length <= 0) return;
        String chosen = keys[0];
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key != null && nbt.func_74764_b(key)) {
                chosen = key;
                break;
            }
        }
        try {
            nbt.func_74768_a(chosen, value);
        } catch (Throwable ignored) {}
    }

    /**
     * Adds a fixed prefix to every message. A missing player, a null or empty message and any send
     * failure all result in nothing being sent.
     */
    private static void send(EntityPlayer player, String msg) {
        if (player == null || msg == null || msg.length() <= 0) return;
        try {
            player.func_145747_a(new ChatComponentText("§8[Skills] §7" + msg));
        } catch (Throwable ignored) {}
    }
}
