/*
 * Applies two per-item boss-only Attack percentages, Headhunter and Spirit Hunter, stored on
 * items, and pushes a matching Strength tradeoff into NPCDBC. Item values live under
 * RPGCore/Attributes, and item gating entries live under RPGCore/Requirements. Both reach the
 * CustomNPCs requirement registry and the NPCDBC bonus controller only through reflection, and
 * each lookup is cached once. Damage code calls applyBossDamage, which checks isBoss and then sums
 * the equipped items whose requirements are met. Player ticks call updatePlayer or refreshPlayer,
 * which turn the equipped Headhunter total into a signed NPCDBC Strength bonus and remember the
 * last value for each player so unchanged values are skipped.
 */
package com.example.examplemod.server;

import com.example.examplemod.util.HexUnifiedNBT;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Integration layer for Headhunter and Spirit Hunter.
 *
 * <p><strong>Headhunter</strong> is stored on the item as {@code hex.Headhunter}. Positive values
 * increase Attack against bosses; negative values decrease it. The equipped Headhunter total is
 * converted to a signed NPCDBC Strength tradeoff: positive Headhunter lowers Strength, negative
 * Headhunter raises it.</p>
 *
 * <p><strong>Spirit Hunter</strong> is the separate per-item boss-only Attack attribute
 * {@code hex.SpiritHunter}. It is applied additively with Headhunter.</p>
 */
public final class HexHunterAttributes {
    /**
     * Item attribute keys, stored as doubles in the item's RPGCore/Attributes compound. This class
     * only removes ATTR_HEADHUNTER_STR_DECREASE and never writes a value under it.
     */
    public static final String ATTR_HEADHUNTER = "hex.Headhunter";
    public static final String ATTR_HEADHUNTER_STR_DECREASE = "hex.HeadhunterStrengthDecrease";
    public static final String ATTR_SPIRIT_HUNTER = "hex.SpiritHunter";

    /**
     * A target counts as a boss only when its resolved health is strictly greater than this, so a
     * target at exactly 100 is not a boss.
     */
    public static final double BOSS_HEALTH_THRESHOLD = 100.0D;
    /** Negative Headhunter applies a boss-only Attack decrease from -95% to +0%. */
    public static final double MIN_BOSS_DAMAGE_PCT = -95.0D;
    /** Positive Headhunter/Spirit Hunter applies a boss-only Attack increase up to +10,000%. */
    public static final double MAX_BOSS_DAMAGE_PCT = 10000.0D;

    /**
     * Caps the magnitude of the per-item Strength tradeoff produced by the curve. The equipped
     * total is clamped separately, to -95..95.
     */
    public static final double MAX_STRENGTH_TRADEOFF_PCT = 95.0D;

    /**
     * The NBT path RPGCore/Attributes holds the hunter values, and RPGCore/Requirements holds the
     * entries that requirementsMet evaluates.
     */
    private static final String TAG_RPGCORE = "RPGCore";
    private static final String TAG_ATTRIBUTES = "Attributes";
    private static final String TAG_REQUIREMENTS = "Requirements";

    /**
     * Legacy metadata path HexColorText/HunterAttributes. The three keys below are only deleted
     * here, by cleanLegacyHunterMetadata, and never read.
     */
    private static final String TAG_HEX_ROOT = "HexColorText";
    private static final String TAG_HUNTER_ROOT = "HunterAttributes";
    private static final String TAG_HEADHUNTER_PENALTY = "HeadhunterAttackDecreasePct";
    private static final String TAG_HEADHUNTER_TIER = "HeadhunterTier";
    private static final String TAG_SPIRIT_TIER = "SpiritHunterTier";

    /**
     * Keys in the entity's data. BOSS_MARKED caches a positive automatic classification, and
     * BOSS_OVERRIDE holds the manual 1 or -1 written by setBossOverride.
     */
    private static final String TAG_BOSS_MARKED = "HexHunterBossMarked";
    private static final String TAG_BOSS_OVERRIDE = "HexHunterBossOverride";

    /**
     * The bonus is removed and re-added under this one name on every sync, so a new value replaces
     * the old bonus instead of stacking on it.
     */
    private static final String NPCDBC_BONUS_NAME = "Hex Headhunter Strength Penalty";

    /**
     * Candidate keys for the DBC Body maximum and current values. Lookups take the largest numeric
     * value among whichever of these keys are present.
     */
    private static final String[] DBC_BODY_MAX_KEYS = new String[] { "jrmcBdyF", "jrmcBdyMax", "jrmcBdyM",
            "MaxBody", "maxBody", "BodyMax", "DBCMaxBody" };
    private static final String[] DBC_BODY_CUR_KEYS = new String[] { "jrmcBdy", "jrmcBdyCur", "jrmcBdyc",
            "Body", "body" };

    /**
     * Canonical requirement keys. normalizeRequirementKey maps the accepted aliases onto these.
     */
    public static final String REQ_PROFILE_SLOT = "cnpc_profile_slot";
    public static final String REQ_QUEST_ACTIVE = "cnpc_quest_active";
    public static final String REQ_QUEST_COMPLETED = "cnpc_quest_completed";
    public static final String REQ_SOULBIND = "cnpc_soulbind";
    public static final String REQ_DBC_LEVEL = "dbc_level";
    public static final String REQ_DBC_RACE = "dbc_race";
    public static final String REQ_DBC_CLASS = "dbc_class";

    /**
     * Always offered by getRequirementKeys, merged with whatever keys the registry reports.
     */
    private static final String[] FALLBACK_REQUIREMENT_KEYS = new String[] {
            REQ_PROFILE_SLOT, REQ_QUEST_ACTIVE, REQ_QUEST_COMPLETED, REQ_SOULBIND,
            REQ_DBC_LEVEL, REQ_DBC_RACE, REQ_DBC_CLASS
    };

    /**
     * Nesting depth of damage handling on each thread. It starts at zero on every thread and is
     * changed only by enter/exitDamageGuard.
     */
    private static final ThreadLocal<Integer> DAMAGE_GUARD_DEPTH = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return Integer.valueOf(0);
        }
    };

    /**
     * Reflection cache for the requirement registry, filled at most once by
     * ensureRequirementMethods. A null method means that lookup failed, and callers fall back or
     * report failure.
     */
    private static boolean requirementLookupDone;
    private static Method requirementGetChecker;
    private static Method requirementGetAllKeys;
    private static Method nativeApplyRequirement;
    private static Method nativeRemoveRequirement;

    /**
     * Last signed tradeoff sent to NPCDBC for each player. Weak keys let an entry disappear once
     * the player object is unreferenced, and all access synchronizes on the map itself.
     */
    private static final Map<EntityPlayer, Double> LAST_STRENGTH_TRADEOFF =
            new WeakHashMap<EntityPlayer, Double>();

    /**
     * Reflection cache for the NPCDBC bonus API, filled at most once. npcdbcFailureLogged limits
     * the error output to the first failed sync.
     */
    private static boolean npcdbcBonusLookupDone;
    private static Method npcdbcBonusGetInstance;
    private static Method npcdbcBonusRemove;
    private static Method npcdbcBonusApply;
    private static Constructor<?> npcdbcPlayerBonusConstructor;
    private static Method npcdbcPlayerBonusSetStrength;
    private static boolean npcdbcFailureLogged;

    private HexHunterAttributes() {
    }

    public static synchronized void registerKamAttributes() {
        // No registration is needed; this only warms the requirement registry lookup.
        ensureRequirementMethods();
    }

    /**
     * Writes Headhunter. Positive values apply an Attack increase against boss-classified targets,
     * negative values an Attack decrease. A zero value removes the attribute.
     */
    public static boolean setHeadhunter(ItemStack item, double bossDamagePct) {
        // NaN and infinities are rejected before clamping, because clampPercent would turn them
        // into 0 and the attribute would be deleted instead of left alone.
        if (item == null || !HexHunterAttributes.isFinite(bossDamagePct)) {
            return false;
        }

        // Out-of-range inputs are pinned to the bounds: 20000 is stored as 10000, and -200 is
        // stored as -95.
        double effective = HexHunterAttributes.clampPercent(bossDamagePct,
                MIN_BOSS_DAMAGE_PCT, MAX_BOSS_DAMAGE_PCT);
        // Values within 1e-7 of zero count as zero. remove() then also clears the
        // strength-decrease key and the legacy Headhunter metadata.
        if (Math.abs(effective) < 0.0000001D) {
            HexHunterAttributes.remove(item, ATTR_HEADHUNTER);
            return true;
        }

        HexHunterAttributes.writeAttribute(item, ATTR_HEADHUNTER, effective);

        // Drop any leftover strength-decrease attribute from the item.
        HexHunterAttributes.removeAttribute(item, ATTR_HEADHUNTER_STR_DECREASE);
        // Clears only the legacy Headhunter penalty and tier tags and leaves the Spirit Hunter
        // tier alone.
        HexHunterAttributes.cleanLegacyHunterMetadata(item, true, false);
        return true;
    }

    public static boolean setHeadhunter(ItemStack item, double bossDamagePct,
            double ignoredAttackDecreasePct) {
        // The attack-decrease argument is ignored; the Strength tradeoff is always calculated.
        return HexHunterAttributes.setHeadhunter(item, bossDamagePct);
    }

    /**
     * Uses the same clamp, zero-removal and legacy cleanup as setHeadhunter, but for the Spirit
     * Hunter key. It has no Strength tradeoff, so there is no strength-decrease key to clear.
     */
    public static boolean setSpiritHunter(ItemStack item, double bossDamagePct) {
        if (item == null || !HexHunterAttributes.isFinite(bossDamagePct)) {
            return false;
        }
        double effective = HexHunterAttributes.clampPercent(bossDamagePct,
                MIN_BOSS_DAMAGE_PCT, MAX_BOSS_DAMAGE_PCT);
        if (Math.abs(effective) < 0.0000001D) {
            HexHunterAttributes.remove(item, ATTR_SPIRIT_HUNTER);
            return true;
        }
        HexHunterAttributes.writeAttribute(item, ATTR_SPIRIT_HUNTER, effective);
        HexHunterAttributes.cleanLegacyHunterMetadata(item, false, true);
        return true;
    }

    /**
     * Accepts aliases through normalizeAttribute. An unrecognised name returns false and leaves
     * the item untouched, and a recognised name returns true even when the item had no such
     * attribute.
     */
    public static boolean remove(ItemStack item, String attribute) {
        if (item == null) {
            return false;
        }
        String canonical = HexHunterAttributes.normalizeAttribute(attribute);
        if (canonical.length() == 0) {
            return false;
        }
        HexHunterAttributes.removeAttribute(item, canonical);
        // Removing Headhunter also removes its strength-decrease attribute.
        if (ATTR_HEADHUNTER.equals(canonical)) {
            HexHunterAttributes.removeAttribute(item, ATTR_HEADHUNTER_STR_DECREASE);
        }
        // Legacy metadata is cleared only for whichever of the two attributes was named.
        HexHunterAttributes.cleanLegacyHunterMetadata(item, ATTR_HEADHUNTER.equals(canonical),
                ATTR_SPIRIT_HUNTER.equals(canonical));
        return true;
    }

    public static void removeAll(ItemStack item) {
        if (item == null) {
            return;
        }
        // Goes through remove() so that each attribute's linked cleanup, including the
        // strength-decrease key for Headhunter, also runs.
        HexHunterAttributes.remove(item, ATTR_HEADHUNTER);
        HexHunterAttributes.remove(item, ATTR_SPIRIT_HUNTER);
    }

    public static double getItemHeadhunterBossPct(ItemStack item) {
        // A missing tag reads as 0. The stored value is clamped again on read, so a hand-edited
        // value of 50000 reports 10000, and a NaN reports 0.
        return HexHunterAttributes.clampPercent(HexHunterAttributes.readAttribute(item, ATTR_HEADHUNTER),
                MIN_BOSS_DAMAGE_PCT, MAX_BOSS_DAMAGE_PCT);
    }

    public static double getItemSpiritHunterBossPct(ItemStack item) {
        return HexHunterAttributes.clampPercent(HexHunterAttributes.readAttribute(item, ATTR_SPIRIT_HUNTER),
                MIN_BOSS_DAMAGE_PCT, MAX_BOSS_DAMAGE_PCT);
    }

    /**
     * Converts a Headhunter Attack percentage to the signed NPCDBC Strength decrease. The magnitude
     * follows a tiered curve capped at 95%; negative Headhunter values give a negative result.
     */
    public static double calculateHeadhunterStrengthTradeoffPct(double bossDamagePct) {
        // Non-finite and near-zero inputs give no tradeoff at all.
        if (!HexHunterAttributes.isFinite(bossDamagePct) || Math.abs(bossDamagePct) < 0.0000001D) {
            return 0.0D;
        }

        double magnitude = Math.abs(bossDamagePct);
        double decrease;
        // The three segments meet at 40 (18) and 60 (20), so the curve has no jumps. For example,
        // 30 gives 13.5, 50 gives 19 and 100 gives 28. The third segment reaches the 95 cap at
        // 435.
        if (magnitude <= 40.0D) {
            decrease = magnitude * 0.45D;
        } else if (magnitude <= 60.0D) {
            decrease = 18.0D + ((magnitude - 40.0D) * 0.10D);
        } else {
            decrease = 20.0D + ((magnitude - 60.0D) * 0.20D);
        }

        // Only the third segment can exceed the cap. For example, 10000 would give 2008 and is cut
        // to 95.
        decrease = HexHunterAttributes.clampPercent(decrease, 0.0D, MAX_STRENGTH_TRADEOFF_PCT);
        // The tradeoff keeps the sign of the Headhunter value.
        return bossDamagePct < 0.0D ? -decrease : decrease;
    }

    /** Positive value = STR decrease magnitude. Negative value = STR increase. */
    public static double getItemHeadhunterAttackDecreasePct(ItemStack item) {
        // Reads the already clamped item value, so a tag above 10000 still maps to 95.
        return HexHunterAttributes.calculateHeadhunterStrengthTradeoffPct(
                HexHunterAttributes.getItemHeadhunterBossPct(item));
    }

    /** Signed strength modifier: negative is a STR decrease, positive a STR increase. */
    public static double getItemHeadhunterStrengthModifierPct(ItemStack item) {
        // Example: Headhunter 100 gives a tradeoff of 28, so the modifier is -28 (Strength lowered
        // by 28%). Headhunter -50 gives +19.
        return -HexHunterAttributes.getItemHeadhunterAttackDecreasePct(item);
    }

    /** Sums positive and negative boss-only Attack percentages from all currently valid equipped items. */
    public static double getEquippedBossDamagePct(EntityPlayer player) {
        if (player == null) {
            return 0.0D;
        }

        double total = 0.0D;
        ItemStack[] items = HexHunterAttributes.equipped(player);
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // Items that fail their requirements contribute nothing, as do empty slots.
            if (item == null || !HexHunterAttributes.requirementsMet(player, item)) {
                continue;
            }
            // Both attributes on the same item add together. For example, a helmet with Headhunter
            // 50, a sword with Spirit Hunter 30 and a chestplate with Headhunter -20 total 60.
            total += HexHunterAttributes.getItemHeadhunterBossPct(item);
            total += HexHunterAttributes.getItemSpiritHunterBossPct(item);
        }
        // The sum is clamped to -95..10000, so many negative items can never cut damage below 5%.
        return HexHunterAttributes.clampPercent(total, MIN_BOSS_DAMAGE_PCT, MAX_BOSS_DAMAGE_PCT);
    }

    /** Aggregate decrease magnitude. Positive lowers STR; negative represents a STR buff. */
    public static double getEquippedHeadhunterAttackDecreasePct(EntityPlayer player) {
        if (player == null) {
            return 0.0D;
        }

        double total = 0.0D;
        ItemStack[] items = HexHunterAttributes.equipped(player);
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null || !HexHunterAttributes.requirementsMet(player, item)) {
                continue;
            }
            // Sums the per-item tradeoffs rather than the tradeoff of the summed Headhunter. Two
            // items at 100 give 28 + 28 = 56, while one item at 200 gives 48. Spirit Hunter does
            // not enter this total.
            total += HexHunterAttributes.getItemHeadhunterAttackDecreasePct(item);
        }
        // The lower bound is MIN_BOSS_DAMAGE_PCT (-95) and the upper bound is
        // MAX_STRENGTH_TRADEOFF_PCT (95), so the result stays within -95..95.
        return HexHunterAttributes.clampPercent(total, MIN_BOSS_DAMAGE_PCT, MAX_STRENGTH_TRADEOFF_PCT);
    }

    /** Signed NPCDBC strength-modifier percent: negative is a STR decrease, positive a STR increase. */
    public static double getEquippedHeadhunterStrengthModifierPct(EntityPlayer player) {
        // The result is the opposite sign of the decrease magnitude, matching the NPCDBC
        // convention stated above.
        return -HexHunterAttributes.getEquippedHeadhunterAttackDecreasePct(player);
    }

    public static float applyBossDamage(EntityPlayer attacker, EntityLivingBase target, float damage) {
        // Zero, negative, NaN or infinite damage is passed through unchanged.
        if (attacker == null || target == null || damage <= 0.0F || Float.isNaN(damage)
                || Float.isInfinite(damage)) {
            return damage;
        }
        // Classification comes first, and it may write the automatic boss mark onto the target's
        // data as a side effect.
        if (!HexHunterAttributes.isBoss(target)) {
            return damage;
        }

        double bossPct = HexHunterAttributes.getEquippedBossDamagePct(attacker);
        if (Math.abs(bossPct) < 0.0000001D) {
            return damage;
        }

        // A full Headhunter -95% Attack penalty preserves exactly 5% of the original damage; the
        // positive upper bound preserves the requested 10,000% increase exactly.
        double multiplier = HexHunterAttributes.clampPercent(1.0D + (bossPct / 100.0D), 0.05D, 101.0D);
        // Example: bossPct 60 and damage 10 give multiplier 1.6 and 16.0. bossPct -95 gives 0.05
        // and 0.5. bossPct 10000 gives 101 and 1010.
        double adjusted = damage * multiplier;
        if (!HexHunterAttributes.isFinite(adjusted)) {
            return damage;
        }
        // The product is computed as a double, so it is capped at the largest float before
        // narrowing rather than becoming infinity.
        if (adjusted > Float.MAX_VALUE) {
            adjusted = Float.MAX_VALUE;
        }
        return (float) adjusted;
    }

    public static boolean isBoss(EntityLivingBase target) {
        // Players are never bosses, whatever tags they carry.
        if (target == null || target instanceof EntityPlayer) {
            return false;
        }

        NBTTagCompound data = HexHunterAttributes.safeEntityData(target);
        if (data != null) {
            // Checked in priority order: a manual override, then the cached mark, then health. A
            // missing override key reads as 0 and defers to the later checks.
            int override = data.func_74762_e(TAG_BOSS_OVERRIDE);
            if (override > 0) {
                return true;
            }
            if (override < 0) {
                return false;
            }
            if (data.func_74767_n(TAG_BOSS_MARKED)) {
                return true;
            }
        }

        // Only a positive result is cached. Once marked, a target stays a boss even if its health
        // later drops, until clearAutomaticBossMark runs or a negative override is set.
        boolean boss = HexHunterAttributes.resolveBossHealth(target, data) > BOSS_HEALTH_THRESHOLD;
        if (boss && data != null) {
            data.func_74757_a(TAG_BOSS_MARKED, true);
        }
        return boss;
    }

    public static double getResolvedBossHealth(EntityLivingBase target) {
        if (target == null) {
            return 0.0D;
        }
        // Gives the same health value isBoss compares against the threshold, without marking the
        // target.
        return HexHunterAttributes.resolveBossHealth(target, HexHunterAttributes.safeEntityData(target));
    }

    /** Returns the largest current DBC Body value from the entity data and its persisted tag. */
    public static double getCurrentBodyHealth(EntityLivingBase target) {
        if (target == null) {
            return 0.0D;
        }
        NBTTagCompound data = HexHunterAttributes.safeEntityData(target);
        // Takes the largest current Body value across the top-level keys and, when present, the
        // nested PlayerPersisted compound.
        double value = HexHunterAttributes.readLargestNumeric(data, DBC_BODY_CUR_KEYS);
        if (data != null && data.func_150297_b("PlayerPersisted", 10)) {
            value = Math.max(value, HexHunterAttributes.readLargestNumeric(
                    data.func_74775_l("PlayerPersisted"), DBC_BODY_CUR_KEYS));
        }
        return value;
    }

    public static boolean setCurrentBodyHealth(EntityLivingBase target, double value) {
        if (target == null || !HexHunterAttributes.isFinite(value)) {
            return false;
        }
        NBTTagCompound data = HexHunterAttributes.safeEntityData(target);
        if (data == null) {
            return false;
        }

        boolean changed = false;
        // Negative values are written as 0. Only keys already present as numbers are overwritten,
        // so a target with none of them returns false and gains no new keys.
        double safe = Math.max(0.0D, value);
        changed |= HexHunterAttributes.writeExistingNumeric(data, DBC_BODY_CUR_KEYS, safe);
        if (data.func_150297_b("PlayerPersisted", 10)) {
            changed |= HexHunterAttributes.writeExistingNumeric(
                    data.func_74775_l("PlayerPersisted"), DBC_BODY_CUR_KEYS, safe);
        }
        return changed;
    }

    public static void setBossOverride(EntityLivingBase target, int mode) {
        if (target == null || target instanceof EntityPlayer) {
            return;
        }
        NBTTagCompound data = HexHunterAttributes.safeEntityData(target);
        if (data == null) {
            return;
        }

        // Any positive mode is stored as 1 and any negative mode as -1; for example, 5 becomes 1
        // and -3 becomes -1. Mode 0 deletes the override so the mark and health checks decide
        // again.
        int normalized = mode > 0 ? 1 : mode < 0 ? -1 : 0;
        if (normalized == 0) {
            data.func_82580_o(TAG_BOSS_OVERRIDE);
        } else {
            data.func_74768_a(TAG_BOSS_OVERRIDE, normalized);
        }
        // Forcing non-boss also drops the cached mark, so clearing the override later re-evaluates
        // health instead of bringing back a stale mark.
        if (normalized < 0) {
            data.func_82580_o(TAG_BOSS_MARKED);
        }
    }

    public static void clearAutomaticBossMark(EntityLivingBase target) {
        NBTTagCompound data = HexHunterAttributes.safeEntityData(target);
        if (data != null) {
            // Without the mark, the next isBoss call resolves health again, unless an override is
            // set.
            data.func_82580_o(TAG_BOSS_MARKED);
        }
    }

    public static void refreshPlayer(EntityPlayer player) {
        if (player == null) {
            return;
        }
        // force=true sends the bonus to NPCDBC even when the cached value is unchanged.
        HexHunterAttributes.syncStrengthPenalty(player, true);
    }

    public static void updatePlayer(EntityPlayer player) {
        if (player == null) {
            return;
        }
        // Sends to NPCDBC only when the equipped tradeoff has moved by more than 1e-6 since the
        // last sync for this player.
        HexHunterAttributes.syncStrengthPenalty(player, false);
    }

    /** Tracks nested damage handling on the current thread. */
    public static void enterDamageGuard() {
        // Every call must be paired with exitDamageGuard on the same thread, or isDamageGuarded
        // stays true for that thread.
        DAMAGE_GUARD_DEPTH.set(Integer.valueOf(DAMAGE_GUARD_DEPTH.get().intValue() + 1));
    }

    public static void exitDamageGuard() {
        int next = DAMAGE_GUARD_DEPTH.get().intValue() - 1;
        // Reaching zero or below removes the thread-local entry. An unmatched exit therefore
        // leaves the depth at 0 rather than negative.
        if (next <= 0) {
            DAMAGE_GUARD_DEPTH.remove();
        } else {
            DAMAGE_GUARD_DEPTH.set(Integer.valueOf(next));
        }
    }

    public static boolean isDamageGuarded() {
        return DAMAGE_GUARD_DEPTH.get().intValue() > 0;
    }

    public static String normalizeAttribute(String attribute) {
        // After normalize, "Head Hunter" becomes "head_hunter" and "hex.SpiritHunter" becomes
        // "hex.spirithunter". Anything unrecognised yields "", which callers treat as unknown.
        String key = HexHunterAttributes.normalize(attribute);
        if ("headhunter".equals(key) || "head_hunter".equals(key)
                || "hex.headhunter".equals(key)) {
            return ATTR_HEADHUNTER;
        }
        if ("spirithunter".equals(key) || "spirit_hunter".equals(key)
                || "spirit".equals(key) || "hex.spirithunter".equals(key)) {
            return ATTR_SPIRIT_HUNTER;
        }
        return "";
    }

    public static boolean applyRequirement(ItemStack item, String rawKey, Object rawValue) {
        if (item == null) {
            return false;
        }

        // The key must normalize to a canonical key or be known to the registry. Otherwise nothing
        // is written.
        String key = HexHunterAttributes.normalizeRequirementKey(rawKey);
        if (key.length() == 0) {
            return false;
        }
        HexHunterAttributes.ensureRequirementMethods();
        // Without a registered checker the key cannot be applied, and this also covers the case
        // where the registry itself was not found.
        Object checker = HexHunterAttributes.getRequirementChecker(key);
        if (checker == null) {
            return false;
        }

        // A value that cannot be converted to the key's type, such as 3.5 for a level, stops the
        // write here.
        Object value = HexHunterAttributes.coerceRequirementValue(key, rawValue);
        if (value == null) {
            return false;
        }

        try {
            // The external utility, when found, performs the write itself. Otherwise the checker's
            // apply method writes into a Requirements compound created on demand, which is then
            // attached back to the item.
            if (nativeApplyRequirement != null) {
                nativeApplyRequirement.invoke(null, item, key, value);
            } else {
                NBTTagCompound requirements = HexHunterAttributes.getRequirements(item, true);
                if (requirements == null) {
                    return false;
                }
                Method apply = checker.getClass().getMethod("apply", NBTTagCompound.class, Object.class);
                apply.invoke(checker, requirements, value);
                HexHunterAttributes.attachRequirements(item, requirements);
            }
            // Success is judged by the key being present afterwards, not by the call returning
            // normally.
            NBTTagCompound written = HexHunterAttributes.getRequirements(item, false);
            return written != null && written.func_74764_b(key);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean removeRequirement(ItemStack item, String rawKey) {
        if (item == null) {
            return false;
        }
        String key = HexHunterAttributes.normalizeRequirementKey(rawKey);
        if (key.length() == 0) {
            return false;
        }
        HexHunterAttributes.ensureRequirementMethods();
        if (HexHunterAttributes.getRequirementChecker(key) == null) {
            return false;
        }
        try {
            if (nativeRemoveRequirement != null) {
                // With the external utility, success is reported once the call returns, without
                // checking the tag.
                nativeRemoveRequirement.invoke(null, item, key);
                return true;
            }
            // Without the utility, the key is deleted directly, and attachRequirements prunes
            // empty compounds. A missing compound still counts as success.
            NBTTagCompound requirements = HexHunterAttributes.getRequirements(item, false);
            if (requirements != null) {
                requirements.func_82580_o(key);
                HexHunterAttributes.attachRequirements(item, requirements);
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static List<String> getRequirementKeys() {
        HexHunterAttributes.ensureRequirementMethods();
        List<String> out = new ArrayList<String>();
        try {
            // Registry keys come first, if the lookup works. A failure or a non-Set result leaves
            // the list empty.
            if (requirementGetAllKeys != null) {
                Object value = requirementGetAllKeys.invoke(null);
                if (value instanceof Set) {
                    Set<Object> keys = (Set<Object>) value;
                    for (Object key : keys) {
                        if (key != null) {
                            out.add(String.valueOf(key));
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // The fallback keys are always present in the result. The contains check keeps them from
        // appearing twice when the registry already reports them.
        if (out.isEmpty()) {
            for (int i = 0; i < FALLBACK_REQUIREMENT_KEYS.length; i++) {
                out.add(FALLBACK_REQUIREMENT_KEYS[i]);
            }
        } else {
            for (int i = 0; i < FALLBACK_REQUIREMENT_KEYS.length; i++) {
                if (!out.contains(FALLBACK_REQUIREMENT_KEYS[i])) {
                    out.add(FALLBACK_REQUIREMENT_KEYS[i]);
                }
            }
        }
        // Sorted so the order is stable regardless of the registry's set order.
        Collections.sort(out);
        return out;
    }

    public static boolean requirementsMet(EntityPlayer player, ItemStack item) {
        if (player == null || item == null) {
            return false;
        }
        NBTTagCompound requirements = HexHunterAttributes.getRequirements(item, false);
        // An item with no requirements, or an empty compound, is always usable.
        if (requirements == null || requirements.func_82582_d()) {
            return true;
        }
        HexHunterAttributes.ensureRequirementMethods();
        // Requirements are present but cannot be evaluated, so the item is treated as not usable.
        if (requirementGetChecker == null) {
            return false;
        }

        try {
            @SuppressWarnings("unchecked")
            Set<Object> keys = (Set<Object>) requirements.func_150296_c();
            // Every key must resolve to a checker whose check returns Boolean true, and each
            // checker receives the whole Requirements compound. An unknown key, a non-Boolean
            // result or any exception fails the item.
            for (Object rawKey : keys) {
                if (rawKey == null) {
                    return false;
                }
                String key = String.valueOf(rawKey);
                Object checker = HexHunterAttributes.getRequirementChecker(key);
                if (checker == null) {
                    return false;
                }
                Method check = checker.getClass().getMethod("check", EntityPlayer.class, NBTTagCompound.class);
                Object result = check.invoke(checker, player, requirements);
                if (!(result instanceof Boolean) || ((Boolean) result).booleanValue() == false) {
                    return false;
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String normalizeRequirementKey(String rawKey) {
        String key = HexHunterAttributes.normalize(rawKey);
        // Matching runs on the normalized form, so "Profile Slot" and "profile-slot" both reach
        // cnpc_profile_slot.
        if (REQ_PROFILE_SLOT.equals(key) || "profile_slot".equals(key) || "profileslot".equals(key)
                || "slot".equals(key)) {
            return REQ_PROFILE_SLOT;
        }
        if (REQ_QUEST_ACTIVE.equals(key) || "quest_active".equals(key) || "active_quest".equals(key)
                || "activequest".equals(key)) {
            return REQ_QUEST_ACTIVE;
        }
        if (REQ_QUEST_COMPLETED.equals(key) || "quest_completed".equals(key)
                || "completed_quest".equals(key) || "completedquest".equals(key)
                || "quest".equals(key)) {
            return REQ_QUEST_COMPLETED;
        }
        if (REQ_SOULBIND.equals(key) || "soulbind".equals(key) || "soul_bound".equals(key)
                || "bound_to".equals(key)) {
            return REQ_SOULBIND;
        }
        if (REQ_DBC_LEVEL.equals(key) || "dbclevel".equals(key) || "level".equals(key)) {
            return REQ_DBC_LEVEL;
        }
        if (REQ_DBC_RACE.equals(key) || "dbcrace".equals(key) || "race".equals(key)) {
            return REQ_DBC_RACE;
        }
        if (REQ_DBC_CLASS.equals(key) || "dbcclass".equals(key) || "class".equals(key)) {
            return REQ_DBC_CLASS;
        }

        // Unrecognised names fall back to the trimmed raw key, keeping its original case, but only
        // if the registry has a checker for it. Otherwise the result is "".
        HexHunterAttributes.ensureRequirementMethods();
        return HexHunterAttributes.getRequirementChecker(rawKey == null ? "" : rawKey.trim()) == null
                ? "" : rawKey.trim();
    }

    public static boolean isIntegerRequirement(String rawKey) {
        String key = HexHunterAttributes.normalizeRequirementKey(rawKey);
        // Every canonical key except soulbind is stored as an integer, and keys known only to the
        // registry are neither integer nor string here.
        return REQ_PROFILE_SLOT.equals(key) || REQ_QUEST_ACTIVE.equals(key)
                || REQ_QUEST_COMPLETED.equals(key) || REQ_DBC_LEVEL.equals(key)
                || REQ_DBC_RACE.equals(key) || REQ_DBC_CLASS.equals(key);
    }

    public static boolean isStringRequirement(String rawKey) {
        return REQ_SOULBIND.equals(HexHunterAttributes.normalizeRequirementKey(rawKey));
    }

    public static String getRequirementValueText(ItemStack item, String rawKey) {
        if (item == null) {
            return "";
        }
        String key = HexHunterAttributes.normalizeRequirementKey(rawKey);
        if (key.length() == 0) {
            return "";
        }
        NBTTagCompound requirements = HexHunterAttributes.getRequirements(item, false);
        if (requirements == null || !requirements.func_74764_b(key)) {
            return "";
        }

        // Display value sources are tried in order: the checker's getTooltipValue (ignoring a
        // literal "null"), then its getValue, then a raw tag read.
        Object checker = HexHunterAttributes.getRequirementChecker(key);
        if (checker != null) {
            try {
                Method tooltip = checker.getClass().getMethod("getTooltipValue", NBTTagCompound.class);
                Object value = tooltip.invoke(checker, requirements);
                if (value != null && !"null".equals(String.valueOf(value))) {
                    return String.valueOf(value);
                }
            } catch (Throwable ignored) {
            }
            try {
                Method getter = checker.getClass().getMethod("getValue", NBTTagCompound.class);
                Object value = getter.invoke(checker, requirements);
                if (value != null) {
                    return String.valueOf(value);
                }
            } catch (Throwable ignored) {
            }
        }

        // The raw read uses the type implied by the canonical key, and any other key is read as a
        // string.
        if (HexHunterAttributes.isIntegerRequirement(key)) {
            return String.valueOf(requirements.func_74762_e(key));
        }
        return requirements.func_74779_i(key);
    }

    public static List<String> getAppliedRequirementLines(ItemStack item) {
        List<String> out = new ArrayList<String>();
        NBTTagCompound requirements = HexHunterAttributes.getRequirements(item, false);
        if (requirements == null || requirements.func_82582_d()) {
            return out;
        }

        try {
            @SuppressWarnings("unchecked")
            Set<Object> keys = (Set<Object>) requirements.func_150296_c();
            // Each stored key is shown as "key = value", or as the bare key when no value text is
            // found.
            for (Object rawKey : keys) {
                if (rawKey == null) {
                    continue;
                }
                String key = String.valueOf(rawKey);
                String value = HexHunterAttributes.getRequirementValueText(item, key);
                out.add(key + (value.length() == 0 ? "" : " = " + value));
            }
        } catch (Throwable ignored) {
        }
        // Sorted so tooltip lines keep a stable order, whatever order the compound's keys come in.
        Collections.sort(out);
        return out;
    }

    private static Object coerceRequirementValue(String key, Object raw) {
        if (key == null || key.length() == 0 || raw == null) {
            return null;
        }
        if (HexHunterAttributes.isIntegerRequirement(key)) {
            // Numbers must be whole and within int range. For example, 3.0 becomes 3, while 3.5
            // and 3e10 return null.
            if (raw instanceof Number) {
                double value = ((Number) raw).doubleValue();
                if (Double.isNaN(value) || Double.isInfinite(value) || value != Math.rint(value)) {
                    return null;
                }
                if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
                    return null;
                }
                return Integer.valueOf((int) value);
            }
            try {
                // Other inputs are parsed from their trimmed text, so " 12 " becomes 12 and "abc"
                // becomes null.
                return Integer.valueOf(Integer.parseInt(String.valueOf(raw).trim()));
            } catch (Throwable ignored) {
                return null;
            }
        }
        // Soulbind values are trimmed text, and blank text counts as no value.
        if (HexHunterAttributes.isStringRequirement(key)) {
            String value = String.valueOf(raw).trim();
            return value.length() == 0 ? null : value;
        }
        // Keys known only to the registry pass through unconverted, and their checker decides how
        // to store them.
        return raw;
    }

    private static Object getRequirementChecker(String key) {
        HexHunterAttributes.ensureRequirementMethods();
        if (requirementGetChecker == null || key == null || key.length() == 0) {
            return null;
        }
        try {
            // Any reflection failure is reported as "no checker" instead of propagating.
            return requirementGetChecker.invoke(null, key);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static synchronized void ensureRequirementMethods() {
        if (requirementLookupDone) {
            return;
        }
        // The flag is set before the lookups, so a failure is never retried and the nulls remain
        // for the rest of the run.
        requirementLookupDone = true;
        try {
            Class<?> registry = Class.forName(
                    "kamkeel.npcs.controllers.data.attribute.requirement.RequirementCheckerRegistry");
            requirementGetChecker = registry.getMethod("getChecker", String.class);
            requirementGetAllKeys = registry.getMethod("getAllKeys");
            // The utility is optional. If it is missing, the registry methods stay usable and
            // callers use their own NBT fallback.
            try {
                Class<?> util = Class.forName("kamkeel.npcs.util.AttributeItemUtil");
                nativeApplyRequirement = util.getMethod("applyRequirement",
                        ItemStack.class, String.class, Object.class);
                nativeRemoveRequirement = util.getMethod("removeRequirement",
                        ItemStack.class, String.class);
            } catch (Throwable ignored) {
                nativeApplyRequirement = null;
                nativeRemoveRequirement = null;
            }
        } catch (Throwable ignored) {
            requirementGetChecker = null;
            requirementGetAllKeys = null;
            nativeApplyRequirement = null;
            nativeRemoveRequirement = null;
        }
    }

    private static void syncStrengthPenalty(EntityPlayer player, boolean force) {
        // Runs only when the player has a world whose field_72995_K flag is false. Otherwise
        // nothing is sent and the cache is untouched.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return;
        }

        double signedPct = HexHunterAttributes.getEquippedHeadhunterAttackDecreasePct(player);
        // The cache is updated before the reflective call, so a failed NPCDBC call is not retried
        // by updatePlayer until the value changes.
        synchronized (LAST_STRENGTH_TRADEOFF) {
            Double previous = LAST_STRENGTH_TRADEOFF.get(player);
            if (!force && previous != null
                    && Math.abs(previous.doubleValue() - signedPct) < 0.000001D) {
                return;
            }
            LAST_STRENGTH_TRADEOFF.put(player, Double.valueOf(signedPct));
        }

        HexHunterAttributes.applyNpcdbcStrengthPenalty(player, signedPct);
    }

    private static void applyNpcdbcStrengthPenalty(EntityPlayer player, double signedPct) {
        HexHunterAttributes.ensureNpcdbcBonusMethods();
        if (npcdbcBonusGetInstance == null || npcdbcBonusRemove == null) {
            return;
        }
        try {
            Object controller = npcdbcBonusGetInstance.invoke(null);
            if (controller == null) {
                return;
            }
            // Removal happens before the zero check, so a tradeoff of 0 still clears any earlier
            // bonus.
            npcdbcBonusRemove.invoke(controller, player, NPCDBC_BONUS_NAME);
            if (Math.abs(signedPct) < 0.0000001D) {
                return;
            }
            if (npcdbcBonusApply == null || npcdbcPlayerBonusConstructor == null
                    || npcdbcPlayerBonusSetStrength == null) {
                return;
            }

            Object bonus = npcdbcPlayerBonusConstructor.newInstance(
                    NPCDBC_BONUS_NAME, Byte.valueOf((byte) 0));
            // Strength receives the fraction with the opposite sign: a tradeoff of 28 becomes
            // -0.28, and -19 becomes 0.19.
            npcdbcPlayerBonusSetStrength.invoke(bonus, Float.valueOf((float) (-signedPct / 100.0D)));
            npcdbcBonusApply.invoke(controller, player, bonus);
        } catch (Throwable t) {
            // Only the first failure is printed; later failures are silent.
            if (!npcdbcFailureLogged) {
                npcdbcFailureLogged = true;
                System.err.println("[HexColorText] Could not synchronize the Headhunter STR tradeoff with NPCDBC.");
                t.printStackTrace();
            }
        }
    }

    private static synchronized void ensureNpcdbcBonusMethods() {
        if (npcdbcBonusLookupDone) {
            return;
        }
        // Set before the lookups, as in ensureRequirementMethods, so a missing controller class is
        // looked up only once.
        npcdbcBonusLookupDone = true;
        try {
            Class<?> controllerClass = Class.forName("kamkeel.npcdbc.controllers.BonusController");
            Class<?> bonusClass = Class.forName("kamkeel.npcdbc.data.PlayerBonus");
            npcdbcBonusGetInstance = controllerClass.getMethod("getInstance");
            npcdbcBonusRemove = controllerClass.getMethod("removeBonus",
                    EntityPlayer.class, String.class);
            npcdbcBonusApply = controllerClass.getMethod("applyBonus",
                    EntityPlayer.class, bonusClass);
            npcdbcPlayerBonusConstructor = bonusClass.getConstructor(String.class, byte.class);
            npcdbcPlayerBonusSetStrength = bonusClass.getMethod("setStrength", float.class);
        } catch (Throwable ignored) {
            npcdbcBonusGetInstance = null;
            npcdbcBonusRemove = null;
            npcdbcBonusApply = null;
            npcdbcPlayerBonusConstructor = null;
            npcdbcPlayerBonusSetStrength = null;
        }
    }

    private static ItemStack[] equipped(EntityPlayer player) {
        // Slot 0 is the held item and slots 1 to 4 are the first four armor entries. The array
        // always has length 5, with nulls for empty or unavailable slots.
        ItemStack[] out = new ItemStack[5];
        if (player == null) {
            return out;
        }
        out[0] = player.func_70694_bm();
        try {
            if (player.field_71071_by != null && player.field_71071_by.field_70460_b != null) {
                for (int i = 0; i < 4 && i < player.field_71071_by.field_70460_b.length; i++) {
                    out[i + 1] = player.field_71071_by.field_70460_b[i];
                }
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    private static double readAttribute(ItemStack item, String key) {
        if (item == null || key == null) {
            return 0.0D;
        }
        try {
            NBTTagCompound root = item.func_77978_p();
            if (root == null || !root.func_150297_b(TAG_RPGCORE, 10)) {
                return 0.0D;
            }
            NBTTagCompound core = root.func_74775_l(TAG_RPGCORE);
            if (!core.func_150297_b(TAG_ATTRIBUTES, 10)) {
                return 0.0D;
            }
            NBTTagCompound attributes = core.func_74775_l(TAG_ATTRIBUTES);
            // Type 99 accepts any numeric tag type, so an int or float stored under the key is
            // read as a double. A missing or non-numeric key gives 0.
            return attributes.func_150297_b(key, 99) ? attributes.func_74769_h(key) : 0.0D;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Builds whichever of the RPGCore and Attributes compounds are missing, and reattaches each
     * one so a new root reaches the item.
     */
    private static void writeAttribute(ItemStack item, String key, double value) {
        if (item == null || key == null || key.length() == 0) {
            return;
        }
        NBTTagCompound root = item.func_77978_p();
        if (root == null) {
            root = new NBTTagCompound();
        }
        NBTTagCompound core = root.func_150297_b(TAG_RPGCORE, 10)
                ? root.func_74775_l(TAG_RPGCORE) : new NBTTagCompound();
        NBTTagCompound attributes = core.func_150297_b(TAG_ATTRIBUTES, 10)
                ? core.func_74775_l(TAG_ATTRIBUTES) : new NBTTagCompound();
        attributes.func_74780_a(key, value);
        core.func_74782_a(TAG_ATTRIBUTES, attributes);
        root.func_74782_a(TAG_RPGCORE, core);
        item.func_77982_d(root);
    }

    private static void removeAttribute(ItemStack item, String key) {
        if (item == null || key == null || key.length() == 0) {
            return;
        }
        NBTTagCompound root = item.func_77978_p();
        if (root == null || !root.func_150297_b(TAG_RPGCORE, 10)) {
            return;
        }
        NBTTagCompound core = root.func_74775_l(TAG_RPGCORE);
        if (!core.func_150297_b(TAG_ATTRIBUTES, 10)) {
            return;
        }
        NBTTagCompound attributes = core.func_74775_l(TAG_ATTRIBUTES);
        attributes.func_82580_o(key);
        // Empty parents are pruned bottom-up. When the whole root becomes empty, the item's tag is
        // set to null rather than left as an empty compound.
        if (attributes.func_82582_d()) {
            core.func_82580_o(TAG_ATTRIBUTES);
        } else {
            core.func_74782_a(TAG_ATTRIBUTES, attributes);
        }
        if (core.func_82582_d()) {
            root.func_82580_o(TAG_RPGCORE);
        } else {
            root.func_74782_a(TAG_RPGCORE, core);
        }
        item.func_77982_d(root.func_82582_d() ? null : root);
    }

    /**
     * With create=false this never changes the item and returns null when any level is missing.
     * The returned compound is the live child, so edits to it land on the item directly.
     */
    private static NBTTagCompound getRequirements(ItemStack item, boolean create) {
        if (item == null) {
            return null;
        }
        NBTTagCompound root = item.func_77978_p();
        if (root == null) {
            if (!create) {
                return null;
            }
            root = new NBTTagCompound();
            item.func_77982_d(root);
        }

        NBTTagCompound core;
        if (root.func_150297_b(TAG_RPGCORE, 10)) {
            core = root.func_74775_l(TAG_RPGCORE);
        } else {
            if (!create) {
                return null;
            }
            core = new NBTTagCompound();
            root.func_74782_a(TAG_RPGCORE, core);
        }

        if (core.func_150297_b(TAG_REQUIREMENTS, 10)) {
            return core.func_74775_l(TAG_REQUIREMENTS);
        }
        if (!create) {
            return null;
        }
        NBTTagCompound requirements = new NBTTagCompound();
        core.func_74782_a(TAG_REQUIREMENTS, requirements);
        root.func_74782_a(TAG_RPGCORE, core);
        item.func_77982_d(root);
        return requirements;
    }

    /**
     * Reattaches a Requirements compound edited by a checker, pruning empty levels the same way
     * removeAttribute does.
     */
    private static void attachRequirements(ItemStack item, NBTTagCompound requirements) {
        if (item == null || requirements == null) {
            return;
        }
        NBTTagCompound root = item.func_77978_p();
        if (root == null) {
            root = new NBTTagCompound();
        }
        NBTTagCompound core = root.func_150297_b(TAG_RPGCORE, 10)
                ? root.func_74775_l(TAG_RPGCORE) : new NBTTagCompound();
        if (requirements.func_82582_d()) {
            core.func_82580_o(TAG_REQUIREMENTS);
        } else {
            core.func_74782_a(TAG_REQUIREMENTS, requirements);
        }
        if (core.func_82582_d()) {
            root.func_82580_o(TAG_RPGCORE);
        } else {
            root.func_74782_a(TAG_RPGCORE, core);
        }
        item.func_77982_d(root.func_82582_d() ? null : root);
    }

    /**
     * Does nothing when the legacy compound is absent. It never creates tags, because
     * getHunterRoot is called with create=false.
     */
    private static void cleanLegacyHunterMetadata(ItemStack item, boolean clearHeadhunter,
            boolean clearSpirit) {
        NBTTagCompound hunter = HexHunterAttributes.getHunterRoot(item, false);
        if (hunter == null) {
            return;
        }
        if (clearHeadhunter) {
            hunter.func_82580_o(TAG_HEADHUNTER_PENALTY);
            hunter.func_82580_o(TAG_HEADHUNTER_TIER);
        }
        if (clearSpirit) {
            hunter.func_82580_o(TAG_SPIRIT_TIER);
        }
        HexHunterAttributes.attachHunterRoot(item, hunter);
    }

    /**
     * The result is the maximum over all sources, starting from 0. For example, a vanilla max
     * health of 20 with a DBC Body max of 5000 resolves to 5000.
     */
    private static double resolveBossHealth(EntityLivingBase target, NBTTagCompound data) {
        double best = 0.0D;
        try {
            best = Math.max(best, target.func_110138_aP());
        } catch (Throwable ignored) {
        }

        // Include the CustomNPCs stats.maxHealth value.
        best = Math.max(best, HexHunterAttributes.readCustomNpcConfiguredMaxHealth(target));

        best = Math.max(best, HexHunterAttributes.readLargestNumeric(data, DBC_BODY_MAX_KEYS));
        if (data != null && data.func_150297_b("PlayerPersisted", 10)) {
            best = Math.max(best, HexHunterAttributes.readLargestNumeric(
                    data.func_74775_l("PlayerPersisted"), DBC_BODY_MAX_KEYS));
        }

        // Current DBC Body also counts toward the maximum; nothing is written back.
        best = Math.max(best, HexHunterAttributes.readLargestNumeric(data, DBC_BODY_CUR_KEYS));
        if (data != null && data.func_150297_b("PlayerPersisted", 10)) {
            best = Math.max(best, HexHunterAttributes.readLargestNumeric(
                    data.func_74775_l("PlayerPersisted"), DBC_BODY_CUR_KEYS));
        }

        // Fall back to the serialized entity tag only when no other source exceeded the threshold.
        if (best <= BOSS_HEALTH_THRESHOLD) {
            // Once the threshold is already exceeded, the snapshot cannot change the isBoss
            // outcome, so the serialization is skipped.
            best = Math.max(best, HexHunterAttributes.readSerializedEntityMaxHealth(target));
        }
        return best;
    }

    /**
     * Reads the CustomNPCs stats.maxHealth field by reflection. Any failure returns zero so the
     * other health sources can still classify the target.
     */
    private static double readCustomNpcConfiguredMaxHealth(EntityLivingBase target) {
        if (target == null) {
            return 0.0D;
        }
        try {
            // The field is searched from the runtime class upward, so a target without a stats
            // field, such as a vanilla mob, simply yields 0.
            Field statsField = HexHunterAttributes.findField(target.getClass(), "stats");
            if (statsField == null) {
                return 0.0D;
            }
            Object stats = statsField.get(target);
            if (stats == null) {
                return 0.0D;
            }
            Field maxField = HexHunterAttributes.findField(stats.getClass(), "maxHealth");
            if (maxField == null) {
                return 0.0D;
            }
            Object raw = maxField.get(stats);
            if (!(raw instanceof Number)) {
                return 0.0D;
            }
            double value = ((Number) raw).doubleValue();
            // Non-finite and non-positive values are treated as absent.
            return HexHunterAttributes.isFinite(value) && value > 0.0D ? value : 0.0D;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    private static double readSerializedEntityMaxHealth(EntityLivingBase target) {
        if (target == null) {
            return 0.0D;
        }
        try {
            NBTTagCompound snapshot = new NBTTagCompound();
            // The entity is written into a fresh compound, and the current data is not modified.
            // Both the top level and PlayerPersisted are searched for the max-health keys.
            target.func_70109_d(snapshot);
            String[] keys = new String[] { "MaxHealth", "maxHealth", "HealthMax", "BodyMax",
                    "MaxBody", "jrmcBdyF", "jrmcBdyMax", "jrmcBdyM" };
            double value = HexHunterAttributes.readLargestNumeric(snapshot, keys);
            if (snapshot.func_150297_b("PlayerPersisted", 10)) {
                value = Math.max(value, HexHunterAttributes.readLargestNumeric(
                        snapshot.func_74775_l("PlayerPersisted"), keys));
            }
            return value;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    private static Field findField(Class<?> type, String name) {
        // Walks up the superclass chain and returns the first declared match, made accessible. It
        // returns null once Object's parent is reached without a match.
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
            }
            current = current.getSuperclass();
        }
        return null;
    }

    private static double readLargestNumeric(NBTTagCompound tag, String[] keys) {
        if (tag == null || keys == null) {
            return 0.0D;
        }
        // Starting from 0 means negative stored values read as 0, and missing or non-numeric keys
        // are skipped.
        double best = 0.0D;
        for (int i = 0; i < keys.length; i++) {
            try {
                if (tag.func_150297_b(keys[i], 99)) {
                    best = Math.max(best, tag.func_74769_h(keys[i]));
                }
            } catch (Throwable ignored) {
            }
        }
        return best;
    }

    private static boolean writeExistingNumeric(NBTTagCompound tag, String[] keys, double value) {
        if (tag == null || keys == null) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < keys.length; i++) {
            try {
                // Only existing numeric keys are overwritten, and none are created. The result is
                // true when at least one key was written.
                if (tag.func_150297_b(keys[i], 99)) {
                    tag.func_74780_a(keys[i], value);
                    changed = true;
                }
            } catch (Throwable ignored) {
            }
        }
        return changed;
    }

    private static NBTTagCompound safeEntityData(EntityLivingBase entity) {
        try {
            // Any exception from reading entity data yields null, and every caller handles null as
            // "no data".
            return entity == null ? null : HexUnifiedNBT.entityData(entity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Mirrors getRequirements for the HexColorText/HunterAttributes path. With create=false it
     * returns null at the first missing level without touching the item.
     */
    private static NBTTagCompound getHunterRoot(ItemStack item, boolean create) {
        if (item == null) {
            return null;
        }
        NBTTagCompound root = item.func_77978_p();
        if (root == null) {
            if (!create) {
                return null;
            }
            root = new NBTTagCompound();
            item.func_77982_d(root);
        }

        NBTTagCompound hex;
        if (root.func_150297_b(TAG_HEX_ROOT, 10)) {
            hex = root.func_74775_l(TAG_HEX_ROOT);
        } else {
            if (!create) {
                return null;
            }
            hex = new NBTTagCompound();
            root.func_74782_a(TAG_HEX_ROOT, hex);
        }

        if (hex.func_150297_b(TAG_HUNTER_ROOT, 10)) {
            return hex.func_74775_l(TAG_HUNTER_ROOT);
        }
        if (!create) {
            return null;
        }
        NBTTagCompound hunter = new NBTTagCompound();
        hex.func_74782_a(TAG_HUNTER_ROOT, hunter);
        root.func_74782_a(TAG_HEX_ROOT, hex);
        item.func_77982_d(root);
        return hunter;
    }

    private static void attachHunterRoot(ItemStack item, NBTTagCompound hunter) {
        if (item == null || hunter == null) {
            return;
        }
        NBTTagCompound root = item.func_77978_p();
        if (root == null) {
            root = new NBTTagCompound();
        }
        NBTTagCompound hex = root.func_150297_b(TAG_HEX_ROOT, 10)
                ? root.func_74775_l(TAG_HEX_ROOT) : new NBTTagCompound();

        // An emptied legacy compound is removed, then an empty HexColorText, then an empty root,
        // which clears the item's tag to null.
        if (hunter.func_82582_d()) {
            hex.func_82580_o(TAG_HUNTER_ROOT);
        } else {
            hex.func_74782_a(TAG_HUNTER_ROOT, hunter);
        }
        if (hex.func_82582_d()) {
            root.func_82580_o(TAG_HEX_ROOT);
        } else {
            root.func_74782_a(TAG_HEX_ROOT, hex);
        }
        item.func_77982_d(root.func_82582_d() ? null : root);
    }

    private static boolean isFinite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    private static double clampPercent(double value, double min, double max) {
        // Non-finite input becomes 0 rather than a bound, so NaN never survives a clamp.
        if (!HexHunterAttributes.isFinite(value)) {
            return 0.0D;
        }
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    private static String normalize(String value) {
        // Trims, lowercases with Locale.ROOT so results don't depend on the system locale, and
        // turns hyphens and spaces into underscores. For example, " Quest-Active " becomes
        // "quest_active".
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }
}
