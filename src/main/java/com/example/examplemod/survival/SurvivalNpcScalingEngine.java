/*
 * Scales a survival-mode NPC to one player's current stats, then writes the results onto the
 * wrapped NPC. apply sums the player's six attributes into a level and a power budget, blends that
 * with the training-dummy reference when one is available, then applies round, wager, encounter
 * and body-based limits. It writes melee, health, regen, speed and resistance, and records every
 * intermediate as temp data through reflective calls. All of those calls go through
 * invokeCompatible, which swallows failures and returns null. safeFinite and clamp keep every
 * intermediate finite and within 0 to 2,000,000,000.
 */
package com.example.examplemod.survival;

import com.example.examplemod.server.HexDBCStatsHelper;
import com.example.examplemod.server.HexPlayerStats;

import java.lang.reflect.Method;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Scales generated NPCs from the real HexDBC/JRMCR player state.
 */
public final class SurvivalNpcScalingEngine {
    /**
     * Per-round increments are added to 1.0 for each round after the first and capped by the MAX
     * constants; round 11 (depth 10) gives health 1.8, damage 1.25 and regen 1.4.
     */
    private static final double ROUND_HEALTH_STEP = 0.08;
    private static final double ROUND_DAMAGE_STEP = 0.025;
    private static final double ROUND_REGEN_STEP = 0.04;
    private static final double ROUND_HEALTH_MAX = 3.50;
    private static final double ROUND_DAMAGE_MAX = 1.75;
    private static final double ROUND_REGEN_MAX = 2.50;
    /**
     * These boosts multiply the capped round health and damage scales; regen gets no boost. The
     * melee boost is applied again inside the body safety cap.
     */
    private static final double HEALTH_DIFFICULTY_BOOST = 1.55;
    private static final double MELEE_DIFFICULTY_BOOST = 1.60;
    private static final double GENERATED_FIGHTER_MELEE_PARITY = 0.92;
    private static final double BOSS_STRENGTH_MULTIPLIER = 1.25;
    /**
     * Resistance fractions chosen by meleeResistance and kiResistance; only the melee one is
     * written to the NPC, as 1 plus the fraction.
     */
    public static final double NORMAL_MELEE_RESISTANCE = 0.12;
    public static final double NORMAL_KI_RESISTANCE = 0.18;
    public static final double BOSS_MELEE_RESISTANCE = 0.18;
    public static final double BOSS_KI_RESISTANCE = 0.25;

    private SurvivalNpcScalingEngine() {}

    /**
     * Returns null before any setter runs if an argument, the enabled profile, the initialized
     * player data or the stats snapshot is missing, or if the attribute sum is not positive.
     */
    public static SurvivalPlayerScaleSnapshot apply(EntityPlayerMP player, Object wrappedNpc,
            EntityLivingBase rawNpc, SurvivalOpponentDefinition def, long runId, int round) {
        if (player == null || wrappedNpc == null || rawNpc == null || def == null) return null;
        SurvivalScalingProfile profile = def.getScalingProfile();
        if (profile == null || !profile.isEnabled()) return null;
        if (!HexDBCStatsHelper.hasInitializedJrmData(player)) return null;

        HexPlayerStats.Snapshot stats = HexPlayerStats.snapshot(player);
        if (stats == null) return null;
        // The first operand is cast to long, so the whole sum is computed in long arithmetic.
        long sum = (long)stats.str + stats.dex + stats.con + stats.wil + stats.mnd + stats.spi;
        if (sum <= 0L) return null;

        // Level is ceil((sum - 60) / 5) with a floor of 1: a sum of 160 gives 20, and any sum of
        // 65 or less gives 1. The result is then clamped to the profile's level range.
        long rawLevelLong = (long)Math.ceil((sum - 60.0D) / 5.0D);
        if (rawLevelLong < 1L) rawLevelLong = 1L;
        if (rawLevelLong > Integer.MAX_VALUE) rawLevelLong = Integer.MAX_VALUE;
        int rawLevel = (int)rawLevelLong;
        int level = clampInt(rawLevel, profile.getMinLevel(), profile.getMaxLevel());

        // A missing, zero, negative or non-finite multiplier becomes 1.0 before being bounded by
        // the profile's maximum.
        double playerMulti = sanitizePositive(stats.currentMulti, 1.0D);
        playerMulti = Math.min(profile.getMaxPlayerMultiplier(), Math.max(1.0D, playerMulti));

        double ratio = profile.getStrongerThanPlayer();
        // Bosses get a higher strength ratio, still bounded by the caps below.
        if (def.isBoss()) ratio = safeFinite(ratio * BOSS_STRENGTH_MULTIPLIER);

        // Round 1 and anything below it give depth 0, so the round scales start at exactly 1.0
        // before the boosts.
        int depth = Math.max(0, round - 1);
        // At depth 0 this gives health 1.55 and damage 1.60.
        double roundHealthScale = safeFinite(clamp(1.0D + (depth * ROUND_HEALTH_STEP), 1.0D, ROUND_HEALTH_MAX) * HEALTH_DIFFICULTY_BOOST);
        double roundDamageScale = safeFinite(clamp(1.0D + (depth * ROUND_DAMAGE_STEP), 1.0D, ROUND_DAMAGE_MAX) * MELEE_DIFFICULTY_BOOST);
        double roundRegenScale = clamp(1.0D + (depth * ROUND_REGEN_STEP), 1.0D, ROUND_REGEN_MAX);

        // Double-or-nothing multipliers; the damage factor also enters the body safety cap below.
        double wagerHealthScale = def.isDoubleOrNothing() ? 1.65D : 1.0D;
        double wagerDamageScale = def.isDoubleOrNothing() ? 1.35D : 1.0D;
        double wagerRegenScale = def.isDoubleOrNothing() ? 1.35D : 1.0D;

        roundHealthScale = safeFinite(roundHealthScale * wagerHealthScale);
        roundDamageScale = safeFinite(roundDamageScale * wagerDamageScale);
        roundRegenScale = safeFinite(roundRegenScale * wagerRegenScale);

        // Generated fighters get slightly reduced melee damage.
        double generatedMeleeParity = def.getGeneratedRace() >= 0 ? GENERATED_FIGHTER_MELEE_PARITY : 1.0D;
        roundDamageScale = safeFinite(roundDamageScale * generatedMeleeParity);

        // The budget is level * 5 * multiplier * ratio. With level 20, multiplier 1 and ratio 1 it
        // is 100, giving STR 20, CON 40, DEX 4 and MND 1428.
        double budget = safeFinite((double)level * 5.0D * playerMulti * ratio);
        double npcStr = Math.max(1.0D, safeFinite(budget * 0.2D));
        double npcCon = Math.max(1.0D, safeFinite(budget * 0.4D));
        double npcDex = Math.max(1.0D, Math.rint(safeFinite(budget * 0.04D)));
        double npcMind = Math.max(1.0D, safeFinite(budget * 14.0D + 28.0D));

        // If a getter is absent or throws, the null result falls back to 0 for melee and regen,
        // and to rawNpc.func_110138_aP() for health.
        double templateMelee = number(invokeCompatible(wrappedNpc, "getMeleeStrength", new Object[0]), 0.0D);
        double templateHealth = number(invokeCompatible(wrappedNpc, "getMaxHealth", new Object[0]), rawNpc.func_110138_aP());
        double templateRegen = number(invokeCompatible(wrappedNpc, "getCombatRegen", new Object[0]), 0.0D);

        // The legacy curve gives 2.5 melee per STR and 20 health per CON; a budget of 100 yields
        // 50 melee and 800 health.
        double legacyMelee = safeFinite(npcStr * 2.5D);
        double legacyHealth = safeFinite(npcCon * 20.0D);
        // Template base values are added on top, with negatives ignored.
        if (profile.isKeepTemplateBaseStats()) {
            legacyMelee = safeFinite(legacyMelee + Math.max(0.0D, templateMelee));
            legacyHealth = safeFinite(legacyHealth + Math.max(0.0D, templateHealth));
        }

        // Use the training-dummy damage/health reference for the player when available.
        HexDBCStatsHelper.TrainingShadowReference shadow = HexDBCStatsHelper.getTrainingShadowReference(player);
        // -1 marks an unavailable reference. Otherwise damage is floored at 1 and health at 2.
        double shadowDamage = shadow != null && shadow.available ? Math.max(1.0D, shadow.damage) : -1.0D;
        double shadowHealth = shadow != null && shadow.available ? Math.max(2.0D, shadow.maxHealth) : -1.0D;
        double melee;
        double maxHealth;
        if (shadowDamage > 0.0D && shadowHealth > 0.0D) {
            // The shadow reference is the primary melee source; the legacy curve is
            // capped relative to it and only blended in as a secondary term.
            double cappedLegacyMelee = clamp(legacyMelee, shadowDamage * 0.35D,
                    shadowDamage * 1.6D);
            // With shadow damage 100 and legacy melee 50, the cap range is [35, 160], so melee =
            // 78 + 11 = 89.
            melee = (shadowDamage * 0.78D) + (cappedLegacyMelee * 0.22D);

            // Health blends the shadow reference with the legacy player-stat budget,
            // capped at twelve times the shadow health.
            double cappedLegacyHealth = clamp(legacyHealth, shadowHealth, shadowHealth * 12.0D);
            // With shadow health 200 and legacy health 800, the range is [200, 2400], so health =
            // 56 + 576 = 632.
            maxHealth = (shadowHealth * 0.28D) + (cappedLegacyHealth * 0.72D);
        } else {
            melee = legacyMelee;
            maxHealth = legacyHealth;
        }
        // Round scales are applied after blending, so they also scale the shadow-derived share.
        melee = safeFinite(melee * roundDamageScale);
        maxHealth = safeFinite(maxHealth * roundHealthScale);

        // A negative encounter scale drives both values to 0 through safeFinite; the later clamp
        // then raises them to 1.
        double encounterStatScale = def.getEncounterStatScale();
        melee = safeFinite(melee * encounterStatScale);
        maxHealth = safeFinite(maxHealth * encounterStatScale);

        // If HexDBC gives us a player max-body value, cap NPC melee to a fraction
        // of it so a single hit cannot instantly delete the fighter.
        int playerMaxBody = HexDBCStatsHelper.getBodyMax(player);
        double bodySafetyCap = -1.0D;
        // With body max 1000, a normal opponent and ratio 1, the cap is 1000 * 0.16 * 1 * 1.6 =
        // 256, or 235.52 for a generated fighter. The round and encounter scales are not part of
        // the cap.
        if (playerMaxBody > 0) {
            double capFraction = def.isBoss() ? 0.22D : 0.16D;
            // The ratio is floored at 0.10 before the square root, then bounded to [0.75, 1.35],
            // so very weak or very strong ratios change the cap only moderately.
            double ratioFactor = clamp(Math.sqrt(Math.max(0.10D, ratio)), 0.75D, 1.35D);
            bodySafetyCap = Math.max(1.0D, ((double)playerMaxBody * capFraction * ratioFactor) * MELEE_DIFFICULTY_BOOST * wagerDamageScale * generatedMeleeParity);
            melee = Math.min(melee, bodySafetyCap);
        }

        // HexDBC combat strength is not vanilla one-heart damage. Leave enough room for
        // very strong opponents, but avoid accidentally writing absurd 64-bit-style values.
        melee = clamp(melee, 1.0D, 2_000_000_000.0D);
        maxHealth = clamp(maxHealth, 1.0D, 2_000_000_000.0D);
        // Regen takes the larger of the kept template regen and CON * regenPercent / 100. For
        // example, CON 40 at 5 percent gives 2, which is then scaled.
        double combatRegen = Math.max(profile.isKeepTemplateBaseStats() ? Math.max(0.0D, templateRegen) : 0.0D,
                npcCon * (profile.getRegenPercent() / 100.0D));
        combatRegen = safeFinite(combatRegen * roundRegenScale * encounterStatScale);
        // This runs after maxHealth is clamped, so regen never exceeds 2 percent of the health
        // actually written.
        combatRegen = Math.min(combatRegen, maxHealth * 0.02D);
        combatRegen = clamp(combatRegen, 0.0D, 2_000_000_000.0D);

        // Each setter is matched by name and argument compatibility. A missing setter is silently
        // skipped and the rest still run.
        invokeCompatible(wrappedNpc, "setMeleeStrength", new Object[] { Double.valueOf(melee) });
        invokeCompatible(wrappedNpc, "setMaxHealth", new Object[] { Double.valueOf(maxHealth) });
        // Float values are bounded by Float.MAX_VALUE before narrowing, so a large double does not
        // become infinity.
        invokeCompatible(wrappedNpc, "setHealth", new Object[] { Float.valueOf((float)Math.min(Float.MAX_VALUE, maxHealth)) });
        invokeCompatible(wrappedNpc, "setCombatRegen", new Object[] { Float.valueOf((float)combatRegen) });
        invokeCompatible(wrappedNpc, "setMeleeSpeed", new Object[] { Integer.valueOf(15) });
        double meleeResistance = meleeResistance(def);
        // Normal opponents get 1.12 and bosses 1.18.
        invokeCompatible(wrappedNpc, "setMeleeResistance", new Object[] { Float.valueOf((float)(1.0D + meleeResistance)) });

        // These calls record the inputs and every intermediate under prefixed keys. The final
        // three write the unprefixed keys "level", "dex" and "Mind".
        temp(wrappedNpc, "HexSurvival_AutoScaled", Boolean.TRUE);
        temp(wrappedNpc, "HexSurvival_RunId", runId);
        temp(wrappedNpc, "HexSurvival_Round", round);
        temp(wrappedNpc, "HexSurvival_Tier", def.getTier());
        temp(wrappedNpc, "HexSurvival_IsBoss", def.isBoss());
        temp(wrappedNpc, "HexSurvival_PlayerName", player.func_70005_c_());
        // A null UUID is stored as an empty string.
        temp(wrappedNpc, "HexSurvival_PlayerUUID", player.func_110124_au() == null ? "" : player.func_110124_au().toString());
        temp(wrappedNpc, "HexSurvival_PlayerLevel", Integer.valueOf(level));
        temp(wrappedNpc, "HexSurvival_PlayerRawLevel", Integer.valueOf(rawLevel));
        temp(wrappedNpc, "HexSurvival_PlayerSTR", stats.str);
        temp(wrappedNpc, "HexSurvival_PlayerDEX", stats.dex);
        temp(wrappedNpc, "HexSurvival_PlayerCON", stats.con);
        temp(wrappedNpc, "HexSurvival_PlayerWIL", stats.wil);
        temp(wrappedNpc, "HexSurvival_PlayerMND", stats.mnd);
        temp(wrappedNpc, "HexSurvival_PlayerSPI", stats.spi);
        temp(wrappedNpc, "HexSurvival_PlayerRelease", stats.release);
        temp(wrappedNpc, "HexSurvival_PlayerMultiplier", Double.valueOf(playerMulti));
        temp(wrappedNpc, "HexSurvival_StrengthRatio", Double.valueOf(ratio));
        temp(wrappedNpc, "HexSurvival_PowerBudget", Double.valueOf(budget));
        temp(wrappedNpc, "HexSurvival_ScaledSTR", Double.valueOf(npcStr));
        temp(wrappedNpc, "HexSurvival_ScaledCON", Double.valueOf(npcCon));
        temp(wrappedNpc, "HexSurvival_ScaledDEX", Double.valueOf(npcDex));
        temp(wrappedNpc, "HexSurvival_ScaledMND", Double.valueOf(npcMind));
        temp(wrappedNpc, "HexSurvival_ScaledMelee", Double.valueOf(melee));
        temp(wrappedNpc, "HexSurvival_ScaledMaxHealth", Double.valueOf(maxHealth));
        temp(wrappedNpc, "HexSurvival_ScaledCombatRegen", Double.valueOf(combatRegen));
        temp(wrappedNpc, "HexSurvival_ShadowDamageReference", Double.valueOf(shadowDamage));
        temp(wrappedNpc, "HexSurvival_ShadowHealthReference", Double.valueOf(shadowHealth));
        temp(wrappedNpc, "HexSurvival_LegacyMeleeCandidate", Double.valueOf(legacyMelee));
        temp(wrappedNpc, "HexSurvival_LegacyHealthCandidate", Double.valueOf(legacyHealth));
        temp(wrappedNpc, "HexSurvival_MeleeBodySafetyCap", Double.valueOf(bodySafetyCap));
        temp(wrappedNpc, "HexSurvival_RoundHealthScale", Double.valueOf(roundHealthScale));
        temp(wrappedNpc, "HexSurvival_RoundDamageScale", Double.valueOf(roundDamageScale));
        temp(wrappedNpc, "HexSurvival_GeneratedMeleeParity", Double.valueOf(generatedMeleeParity));
        temp(wrappedNpc, "HexSurvival_RoundRegenScale", Double.valueOf(roundRegenScale));
        temp(wrappedNpc, "HexSurvival_MeleeResistance", Double.valueOf(meleeResistance(def)));
        temp(wrappedNpc, "HexSurvival_KiResistance", Double.valueOf(kiResistance(def)));
        temp(wrappedNpc, "HexSurvival_BossStrengthMultiplier", Double.valueOf(def.isBoss() ? BOSS_STRENGTH_MULTIPLIER : 1.0D));
        temp(wrappedNpc, "level", Integer.valueOf(level));
        temp(wrappedNpc, "dex", Double.valueOf(npcDex));
        temp(wrappedNpc, "Mind", Double.valueOf(npcMind));

        try {
            // The raw entity's health is set directly as well, and any throwable from that call is
            // ignored.
            rawNpc.func_70606_j((float)Math.min(Float.MAX_VALUE, maxHealth));
        } catch (Throwable ignored) {}

        // Called after all setters and temp writes so that it runs on the final values.
        invokeCompatible(wrappedNpc, "updateClient", new Object[0]);
        // The snapshot carries the same values written to temp data, in constructor order.
        return new SurvivalPlayerScaleSnapshot(stats.str, stats.dex, stats.con, stats.wil, stats.mnd, stats.spi,
                stats.release, rawLevel, level, playerMulti, ratio, budget,
                npcStr, npcCon, npcDex, npcMind, melee, maxHealth, combatRegen,
                shadowDamage, shadowHealth, legacyMelee, legacyHealth, bodySafetyCap, roundHealthScale, roundDamageScale, roundRegenScale, stats.source);
    }

    public static double meleeResistance(SurvivalOpponentDefinition def) {
        // A null definition counts as a normal opponent.
        return def != null && def.isBoss() ? BOSS_MELEE_RESISTANCE : NORMAL_MELEE_RESISTANCE;
    }

    public static double kiResistance(SurvivalOpponentDefinition def) {
        // A null definition counts as a normal opponent.
        return def != null && def.isBoss() ? BOSS_KI_RESISTANCE : NORMAL_KI_RESISTANCE;
    }

    private static void temp(Object npc, String key, Object value) {
        // Every temp value goes through setTempData, so a value that matches no overload is
        // dropped without notice.
        invokeCompatible(npc, "setTempData", new Object[] { key, value });
    }

    // Calls the first public method with this name whose parameters accept the arguments.
    private static Object invokeCompatible(Object target, String name, Object[] args) {
        if (target == null || name == null) return null;
        // getMethods returns inherited public methods in no specified order, so "first" depends on
        // that order when overloads overlap.
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            // If a matching candidate throws, the loop tries the next one; null is returned when
            // none succeeds, and also for void methods.
            if (name.equals(m.getName()) && m.getParameterTypes().length == args.length
                    && compatible(m.getParameterTypes(), args)) {
                try {
                    // This is needed when a public method is declared in a non-public class, where
                    // invoke would otherwise be refused.
                    m.setAccessible(true);
                    return m.invoke(target, convertNumbers(m.getParameterTypes(), args));
                } catch (Throwable ignored) {}
            }
        }
        return null;
    }

    private static boolean compatible(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            // A null argument matches any parameter type.
            if (args[i] == null) continue;
            Class<?> t = wrap(types[i]);
            // Any number is accepted for a numeric parameter.
            if ((!Number.class.isAssignableFrom(t) || !(args[i] instanceof Number))
                    && !t.isAssignableFrom(args[i].getClass())) {
                return false;
            }
        }
        return true;
    }

    // Reflection only widens: a Double for a float parameter has to be converted first.
    private static Object[] convertNumbers(Class<?>[] types, Object[] args) {
        // Cloning leaves the caller's array unchanged.
        Object[] out = args.clone();
        for (int i = 0; i < out.length; i++) {
            if (!(out[i] instanceof Number)) continue;
            Class<?> t = wrap(types[i]);
            Number n = (Number) out[i];
            // A Double 12.7 becomes 12.7f for float and 12 for int; other numeric parameter types
            // receive the number unchanged.
            out[i] = t == Float.class ? (Object) n.floatValue() : t == Integer.class ? (Object) n.intValue() : t == Long.class ? (Object) n.longValue() : t == Double.class ? (Object) n.doubleValue() : n;
        }
        return out;
    }

    private static Class<?> wrap(Class<?> c) {
        // Each primitive maps to its wrapper class; void and non-primitive classes are returned
        // unchanged.
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == byte.class) return Byte.class;
        if (c == short.class) return Short.class;
        if (c == char.class) return Character.class;
        return c;
    }

    private static double number(Object value, double fallback) {
        // Any Number is accepted; a null or non-numeric result uses the fallback.
        return value instanceof Number ? ((Number)value).doubleValue() : fallback;
    }

    private static int clampInt(int value, int min, int max) {
        // The minimum is checked first, so it wins if the profile gives min greater than max.
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    private static double sanitizePositive(double value, double fallback) {
        // Zero counts as invalid here, unlike in safeFinite.
        if (Double.isNaN(value) || Double.isInfinite(value) || value <= 0.0D) return fallback;
        return value;
    }

    private static double safeFinite(double value) {
        // NaN and negative values become 0, and infinity or anything above 2,000,000,000 becomes
        // that limit.
        if (Double.isNaN(value) || value < 0.0D) return 0.0D;
        if (Double.isInfinite(value) || value > 2_000_000_000.0D) return 2_000_000_000.0D;
        return value;
    }

    private static double clamp(double value, double min, double max) {
        // NaN and both infinities return min, even positive infinity.
        if (Double.isNaN(value) || Double.isInfinite(value)) return min;
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
}
