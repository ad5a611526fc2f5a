package com.example.examplemod.survival;

import com.example.examplemod.haki.HakiMasteryData;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Central, idempotent Survival reward distribution.
 *
 * <p>Rewards are stored as pending in the player's persisted NBT. After a death they are held back
 * for a short delay, and queued rewards are only delivered while the player is alive.</p>
 */
public final class SurvivalRewardService {
    /**
     * calculate divides by these with a floor of 1, so setting either to zero cannot cause a
     * division by zero.
     */
    public static final long SCORE_PER_TP = 85L;
    public static final long SCORE_PER_EXP = 200L;
    private static final double HAKI_SQRT_FACTOR = 1.0D;
    private static final double SWORD_SQRT_FACTOR = 1.35D;
    /**
     * The caps apply after the run factor, so no multiplier can lift Haki or Sword EXP above these
     * values.
     */
    private static final long HAKI_EXP_CAP = 8_000L;
    private static final long SWORD_EXP_CAP = 12_000L;

    /**
     * Thresholds are inclusive lower bounds and must stay ascending for rankFor's top-down checks.
     */
    public static final long RANK_C_SCORE = 25_000L;
    public static final long RANK_B_SCORE = 50_000L;
    public static final long RANK_A_SCORE = 100_000L;
    public static final long RANK_S_SCORE = 250_000L;
    public static final long RANK_Z_SCORE = 500_000L;

    private static final String NBT_SECTION = "Survival";
    private static final String NBT_PENDING = "RewardPending";
    private static final String NBT_PENDING_TP = "PendingTP";
    private static final String NBT_PENDING_EXP = "PendingEXP";
    private static final String NBT_PENDING_HAKI = "PendingHakiEXP";
    private static final String NBT_PENDING_SWORD = "PendingSwordEXP";
    private static final String NBT_NOT_BEFORE = "RewardNotBeforeMs";

    /**
     * Cache for the JRMCore lookup. jrmScanned is written after both methods, so a thread that
     * reads it as true also sees them.
     */
    private static volatile boolean jrmScanned;
    private static volatile Method jrmGetInt;
    private static volatile Method jrmSetInt;

    private SurvivalRewardService() {
    }

    /**
     * Amounts are clamped to at least zero and a null rank becomes D; score is kept as given.
     */
    public static final class RewardResult {
        public final long score;
        public final String rank;
        public final int tp;
        public final int exp;
        public final long hakiExp;
        public final long swordExp;

        RewardResult(long score, String rank, int tp, int exp, long hakiExp, long swordExp) {
            this.score = score;
            this.rank = rank == null ? "D" : rank;
            this.tp = Math.max(0, tp);
            this.exp = Math.max(0, exp);
            this.hakiExp = Math.max(0L, hakiExp);
            this.swordExp = Math.max(0L, swordExp);
        }
    }

    /**
     * Example with score 100,000 and no run bonuses: rank A, factor 1.15. TP goes from 1176 to
     * 1352 and EXP from 500 to 575. The square root 316.2 gives Haki 316 -> 363 and Sword 427 ->
     * 491. Null stats give score 0 and all-zero rewards.
     */
    public static RewardResult calculate(SurvivalPlayerStats stats) {
        long score = stats == null ? 0L : Math.max(0L, stats.getAccumulatedScore());
        String rank = rankFor(score);

        double rewardFactor = rewardRunFactor(stats, rank);
        long tpBase = score / Math.max(1L, SCORE_PER_TP);
        long expBase = score / Math.max(1L, SCORE_PER_EXP);
        int tp = saturatingInt(scaleReward(tpBase, rewardFactor));
        int exp = saturatingInt(scaleReward(expBase, rewardFactor));

        double root = Math.sqrt(Math.max(0D, (double) score));
        long hakiExp = Math.min(HAKI_EXP_CAP, scaleReward(Math.max(0L, Math.round(root * HAKI_SQRT_FACTOR)), rewardFactor));
        long swordExp = Math.min(SWORD_EXP_CAP, scaleReward(Math.max(0L, Math.round(root * SWORD_SQRT_FACTOR)), rewardFactor));
        return new RewardResult(score, rank, tp, exp, hakiExp, swordExp);
    }

    /**
     * Checked from the highest threshold down: 249,999 is A and 250,000 is S.
     */
    public static String rankFor(long score) {
        if (score >= RANK_Z_SCORE) {
            return "Z";
        }
        if (score >= RANK_S_SCORE) {
            return "S";
        }
        if (score >= RANK_A_SCORE) {
            return "A";
        }
        if (score >= RANK_B_SCORE) {
            return "B";
        }
        if (score >= RANK_C_SCORE) {
            return "C";
        }
        return "D";
    }

    /** Rank scales only the reward payout multiplier; it never alters the score itself. */
    private static double rewardRankFactor(String rank) {
        if ("Z".equals(rank)) return 1.50D;
        if ("S".equals(rank)) return 1.30D;
        if ("A".equals(rank)) return 1.15D;
        if ("B".equals(rank)) return 1.05D;
        if ("C".equals(rank)) return 0.95D;
        return 0.85D;
    }

    /**
     * Bonuses multiply rather than add, and each is capped. Depth tops out at 0.30 from 16 rounds,
     * bosses at 0.25 from 5, perfect rounds at 0.10 from 7, and double-or-nothing clears at 0.40
     * from 4. With rank Z the ceiling is about 3.75.
     */
    private static double rewardRunFactor(SurvivalPlayerStats stats, String rank) {
        double rankFactor = rewardRankFactor(rank);
        if (stats == null) return rankFactor;

        long rounds = Math.max(0L, stats.getRoundsCleared());
        long bosses = Math.max(0L, stats.getBossesDefeated());
        long perfect = Math.max(0L, stats.getPerfectRounds());

        // The first round earns no depth bonus.
        double depthBonus = Math.min(0.30D, Math.max(0L, rounds - 1L) * 0.02D);
        double bossBonus = Math.min(0.25D, bosses * 0.05D);
        double perfectBonus = Math.min(0.10D, perfect * 0.015D);
        double wagerBonus = Math.min(0.40D, Math.max(0L, stats.getDoubleOrNothingClears()) * 0.10D);
        return rankFactor * (1.0D + depthBonus) * (1.0D + bossBonus) * (1.0D + perfectBonus) * (1.0D + wagerBonus);
    }

    /**
     * A zero or negative base, a non-positive factor and NaN all yield 0. Values beyond long range
     * saturate instead of wrapping.
     */
    private static long scaleReward(long base, double factor) {
        if (base <= 0L || factor <= 0D || Double.isNaN(factor)) return 0L;
        double value = base * factor;
        if (Double.isInfinite(value) || value >= Long.MAX_VALUE) return Long.MAX_VALUE;
        return Math.max(0L, Math.round(value));
    }

    /** Finalize once; death paths keep the reward pending and delay its delivery. */
    public static RewardResult finalizeAndQueue(EntityPlayerMP player, SurvivalRun run, SurvivalPlayerStats stats,
            boolean deferForDeath) {
        // Always recomputed from stats, even when the run already holds final rewards, so the
        // returned result can differ from what the run stored.
        RewardResult result = calculate(stats);
        if (run == null) {
            return result;
        }
        if (!run.isRewardsFinalized()) {
            run.setFinalRewards(result.rank, result.tp, result.exp, result.hakiExp, result.swordExp);
        }
        // With stats present, the NBT write happens only when markRewardsQueued returns true.
        // Without stats, every call overwrites the pending values.
        if (player != null && (stats == null || stats.markRewardsQueued())) {
            NBTTagCompound data = rewardData(player, true);
            if (data != null) {
                data.func_74757_a(NBT_PENDING, true);
                data.func_74768_a(NBT_PENDING_TP, result.tp);
                data.func_74768_a(NBT_PENDING_EXP, result.exp);
                data.func_74772_a(NBT_PENDING_HAKI, result.hakiExp);
                data.func_74772_a(NBT_PENDING_SWORD, result.swordExp);
                // A death delays delivery by 2,000 ms; 0 allows delivery on the next tick.
                data.func_74772_a(NBT_NOT_BEFORE, deferForDeath ? System.currentTimeMillis() + 2_000L : 0L);
            }
        }
        // Non-death paths try delivery at once. If that fails, the entry stays pending for later
        // ticks.
        if (!deferForDeath && player != null) {
            tickPending(player);
        }
        return result;
    }

    /** Delivers queued rewards only to living players. */
    public static void tickPending(EntityPlayerMP player) {
        if (player == null) {
            return;
        }
        // create is false, so polling never adds empty NBT sections.
        NBTTagCompound data = rewardData(player, false);
        if (data == null || !data.func_74767_n(NBT_PENDING)) {
            return;
        }
        // The pending flag, the delay and the alive check all come before any grant, so a
        // held-back reward changes nothing.
        if (data.func_74763_f(NBT_NOT_BEFORE) > System.currentTimeMillis()) {
            return;
        }
        if (!isAliveForReward(player)) {
            return;
        }

        int tp = Math.max(0, data.func_74762_e(NBT_PENDING_TP));
        int exp = Math.max(0, data.func_74762_e(NBT_PENDING_EXP));
        long hakiExp = Math.max(0L, data.func_74763_f(NBT_PENDING_HAKI));
        long swordExp = Math.max(0L, data.func_74763_f(NBT_PENDING_SWORD));

        // Each amount is zeroed in NBT right after it is granted. An early return then leaves only
        // the ungranted parts pending, and a later tick does not pay them twice.
        if (tp > 0) {
            if (!grantTp(player, tp)) {
                // With JRMCore present the failure counts as temporary: return and retry the TP
                // grant on a later tick.
                if (ensureJrmReflection()) return;
                tp = 0; // no JRMCore: no TP to grant, the rest still is
            }
            data.func_74768_a(NBT_PENDING_TP, 0);
        }
        if (exp > 0) {
            // An exception here leaves EXP and both Haki and Sword amounts pending.
            try {
                player.func_71023_q(exp);
                data.func_74768_a(NBT_PENDING_EXP, 0);
            } catch (Throwable ignored) {
                return;
            }
        }
        if (hakiExp > 0L || swordExp > 0L) {
            if (!grantHakiAndSwordExp(player, hakiExp, swordExp)) {
                return;
            }
            data.func_74772_a(NBT_PENDING_HAKI, 0L);
            data.func_74772_a(NBT_PENDING_SWORD, 0L);
        }

        // Reached only once every non-zero amount is granted. The message reports what this call
        // granted, and dropped TP shows as 0.
        data.func_74757_a(NBT_PENDING, false);
        data.func_74772_a(NBT_NOT_BEFORE, 0L);
        sendChat(player, "\u00a7b[Hex Survival] \u00a7aRewards granted: \u00a7e+" + tp
                + " TP \u00a77| \u00a7a+" + exp + " EXP \u00a77| \u00a7d+" + hakiExp
                + " Haki EXP \u00a77| \u00a7b+" + swordExp + " Sword EXP");
    }

    public static boolean hasPending(EntityPlayer player) {
        NBTTagCompound data = rewardData(player, false);
        return data != null && data.func_74767_n(NBT_PENDING);
    }

    private static boolean grantHakiAndSwordExp(EntityPlayer player, long hakiExp, long swordExp) {
        if (player == null) {
            return false;
        }
        try {
            if (hakiExp > 0L) {
                int rewarded = 0;
                // Haki EXP is added in full to each unlocked track, not split between them. With
                // no unlocked track it goes to armament awakening instead.
                String[] tracks = HakiMasteryData.getTrackIds();
                for (int i = 0; i < tracks.length; i++) {
                    String track = tracks[i];
                    if (HakiMasteryData.isTrackUnlocked(player, track)) {
                        HakiMasteryData.addMasteryExp(player, track, hakiExp, "hex_survival_reward");
                        rewarded++;
                    }
                }
                if (rewarded <= 0) {
                    HakiMasteryData.addArmamentAwakeningExp(player, hakiExp, "hex_survival_reward");
                }
            }
            if (swordExp > 0L) {
                HakiMasteryData.addSwordStyleExp(player, swordExp, "hex_survival_reward");
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean grantTp(EntityPlayer player, int amount) {
        // Nothing to grant counts as success.
        if (player == null || amount <= 0) {
            return true;
        }
        if (!ensureJrmReflection()) {
            return false;
        }
        try {
            Object currentRaw = jrmGetInt.invoke(null, player, "jrmcTpint");
            int current = currentRaw instanceof Number ? ((Number) currentRaw).intValue() : 0;
            // The sum is taken in long and clamped to 0..Integer.MAX_VALUE, so a large balance
            // cannot wrap negative. A non-numeric current value counts as 0.
            long nextLong = (long) current + amount;
            int next = nextLong >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, nextLong);
            jrmSetInt.invoke(null, next, player, "jrmcTpint");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The scan runs once per class load under double-checked locking. A failed lookup is cached as
     * well and never retried.
     */
    private static boolean ensureJrmReflection() {
        if (jrmScanned) {
            return jrmGetInt != null && jrmSetInt != null;
        }
        synchronized (SurvivalRewardService.class) {
            if (jrmScanned) {
                return jrmGetInt != null && jrmSetInt != null;
            }
            try {
                Class<?> helper = Class.forName("JinRyuu.JRMCore.JRMCoreH");
                Method[] methods = helper.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (!Modifier.isStatic(method.getModifiers())) {
                        continue;
                    }
                    Class<?>[] params = method.getParameterTypes();
                    // Methods are matched by name and parameter shape only. If several static
                    // overloads match, the last one in getMethods order is kept.
                    if ("getInt".equals(method.getName()) && params.length == 2
                            && EntityPlayer.class.isAssignableFrom(params[0]) && params[1] == String.class) {
                        jrmGetInt = method;
                    }
                    if ("setInt".equals(method.getName()) && params.length == 3
                            && params[0] == int.class && EntityPlayer.class.isAssignableFrom(params[1])
                            && params[2] == String.class) {
                        jrmSetInt = method;
                    }
                }
            } catch (Throwable ignored) {
                jrmGetInt = null;
                jrmSetInt = null;
            }
            jrmScanned = true;
            return jrmGetInt != null && jrmSetInt != null;
        }
    }

    /**
     * The path is PlayerPersisted / HexColorText / Survival. PlayerPersisted is read from the top
     * level first, then from inside ForgeData, and created at the top level when neither holds it.
     * Type 10 is the NBT compound tag id.
     */
    private static NBTTagCompound rewardData(EntityPlayer player, boolean create) {
        if (player == null) {
            return null;
        }
        try {
            NBTTagCompound entityData = player.getEntityData();
            if (entityData == null) {
                return null;
            }
            NBTTagCompound container = entityData;
            NBTTagCompound persisted = null;
            if (entityData.func_150297_b("PlayerPersisted", 10)) {
                persisted = entityData.func_74775_l("PlayerPersisted");
            } else if (entityData.func_150297_b("ForgeData", 10)) {
                NBTTagCompound forgeData = entityData.func_74775_l("ForgeData");
                if (forgeData != null && forgeData.func_150297_b("PlayerPersisted", 10)) {
                    container = forgeData;
                    persisted = forgeData.func_74775_l("PlayerPersisted");
                }
            }
            if (persisted == null) {
                // Without create, a missing level returns null and leaves the NBT untouched.
                if (!create) return null;
                persisted = new NBTTagCompound();
                container.func_74782_a("PlayerPersisted", persisted);
            }

            NBTTagCompound hexRoot;
            if (persisted.func_150297_b("HexColorText", 10)) {
                hexRoot = persisted.func_74775_l("HexColorText");
            } else {
                if (!create) return null;
                hexRoot = new NBTTagCompound();
                persisted.func_74782_a("HexColorText", hexRoot);
            }

            if (hexRoot.func_150297_b(NBT_SECTION, 10)) {
                return hexRoot.func_74775_l(NBT_SECTION);
            }
            if (!create) {
                return null;
            }
            NBTTagCompound survival = new NBTTagCompound();
            hexRoot.func_74782_a(NBT_SECTION, survival);
            return survival;
        } catch (Throwable ignored) {
            // Any exception reads as no data, so hasPending returns false and tickPending does
            // nothing.
            return null;
        }
    }

    private static boolean isAliveForReward(EntityPlayer player) {
        if (player == null || player.field_70128_L) {
            return false;
        }
        // If this check throws, the player counts as alive, so a failing read cannot hold rewards
        // back forever.
        try {
            return player.func_110143_aJ() > 0.0F;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Clamps to 0..Integer.MAX_VALUE, so negatives become 0.
     */
    private static int saturatingInt(long value) {
        if (value <= 0L) {
            return 0;
        }
        return value >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }

    private static void sendChat(EntityPlayerMP player, String text) {
        try {
            player.func_145747_a(new ChatComponentText(text));
        } catch (Throwable ignored) {
            // Chat is non-critical and must not affect reward accounting.
        }
    }
}
