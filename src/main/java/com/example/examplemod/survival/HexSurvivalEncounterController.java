/*
 * Drives the active survival run from the server tick and the Forge living events. onServerTick
 * processes pending rewards, finishes terminal or abandoned runs, spawns the opponent in PRE_FIGHT
 * and samples the fight while FIGHTING. The attack, hurt and death handlers shield opponents and
 * knocked-out players, record damage and techniques, and complete a round when its opponent or
 * last squad member dies. onGuiAction moves the run through the lobby, round-complete and
 * intermission states. The static lastStage, lastHitter and lastHudTick are shared across the
 * single run that HexSurvivalManager holds.
 */
package com.example.examplemod.survival;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketSurvivalGuiAction;
import com.example.examplemod.network.PacketSurvivalGuiOpen;
import com.example.examplemod.network.PacketSurvivalHudSync;
import com.example.examplemod.network.PacketSurvivalTransformVisual;
import com.example.examplemod.server.HakiTargetStrength;
import com.example.examplemod.server.HexDBCStatsHelper;

import cpw.mods.fml.common.network.simpleimpl.IMessage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Plays the active survival run: spawns each round's opponent, follows the fight, scores the round,
 * answers the survival screen (packet 58) and hands out the rewards when the run ends.
 * The survival screen type sent with packet 56 is the ordinal of the run's state.
 */
public final class HexSurvivalEncounterController {
    /**
     * Entity-data key holding the run id; isOpponent compares it to tell this run's spawns from
     * other entities.
     */
    private static final String TAG_RUN = "HexSurvivalRunId";
    /**
     * Player entity-data key holding the server tick until which onLivingAttack cancels attacks on
     * a knocked-out player.
     */
    private static final String TAG_KO_GUARD = "HexSurvivalKoGuardUntil";
    private static final long KO_GUARD_TICKS = 60L;
    private static final long COMBO_TIMEOUT_TICKS = 60L;
    private static final long HUD_INTERVAL_TICKS = 20L;
    /**
     * A missing opponent is tolerated for this many ticks in a row before the run fails with
     * OPPONENT_LOST.
     */
    private static final long OPPONENT_MISSING_GRACE_TICKS = 100L;
    private static final int TRANSFORM_HOLD_TICKS = 40;
    private static final long ROSTER_SALT = 0x5EED5A1E7L;

    /** Opponent of a run that has no configured one: a CustomNPCs clone scaled to the player. */
    private static final SurvivalOpponentDefinition DEFAULT_SEED = new SurvivalOpponentDefinition(
            0, "Survival Fighter", 8.0D, 2500L, 1, false, SurvivalScalingProfile.autonomous());

    /**
     * The pool used by every survival type except CUSTOM_NPC and HEX_HAKI. chooseOpponent filters
     * it with eligible(round) and recency, draws by weight, and in BOSS_RUSH keeps only boss
     * entries.
     */
    private static final SurvivalRosterEntry[] ROSTER = {
            new SurvivalRosterEntry("db_kid_goku", "Kid Goku", 1, 0, 10, 1, false, null, "", null, null, SurvivalOpponentCombatProfile.classicDragonBallKi()),
            new SurvivalRosterEntry("db_yamcha", "Yamcha", 1, 0, 10, 1, false, null, "", null, null, SurvivalOpponentCombatProfile.classicDragonBallKi()),
            new SurvivalRosterEntry(SurvivalRedRibbonSquad.ROSTER_ID, "Red Ribbon Squad", 2, 0, 6, 1, false, null, "", null, null, null),
            new SurvivalRosterEntry(SurvivalMurasakiCloneController.ROSTER_ID, "Ninja Murasaki", 2, 0, 6, 2, false, null, "", null, null, null),
            new SurvivalRosterEntry("db_general_blue", "General Blue", 3, 0, 6, 2, false, null, "", null, null, SurvivalOpponentCombatProfile.classicDragonBallKi()),
            new SurvivalRosterEntry("db_demon_king_piccolo", "King Piccolo", 4, 0, 4, 3, true, null, "", null, null, SurvivalOpponentCombatProfile.dragonBallKi())
    };

    /**
     * The opponent's visual stage seen last, seeded when a round begins; a change during tickFight
     * triggers the transform packet and chat line.
     */
    private static int lastStage;
    /**
     * UUID string of the participant whose hit was scored last; sampleOpponent credits it with all
     * health lost since the previous sample.
     */
    private static String lastHitter = "";
    /**
     * Tick of the last HUD send; every sendHud call resets it, and tickFight resends once
     * HUD_INTERVAL_TICKS have passed.
     */
    private static long lastHudTick;

    private HexSurvivalEncounterController() {}

    public static void onServerTick() {
        long now = HexSurvivalManager.INSTANCE.getServerTick();
        // Pending rewards are processed for every online player, with or without a run, so rewards
        // queued by a finished run carry on after the reset.
        for (EntityPlayerMP p : onlinePlayers()) if (SurvivalRewardService.hasPending(p)) SurvivalRewardService.tickPending(p);
        SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
        if (run == null) return;
        // A run that became terminal elsewhere, such as through fail() in an event handler, is
        // finished and reset here.
        if (run.isTerminal()) { finishRun(run, now, false); return; }
        List<EntityPlayerMP> players = participants(run);
        if (players.isEmpty()) {
            // When no run member is online and alive, a run past the lobby fails as ABANDONED; a
            // lobby just waits. finishRun runs only when fail returns true.
            if (run.getState() != SurvivalState.LOBBY && run.fail(now, "ABANDONED")) finishRun(run, now, false);
            return;
        }
        // Only PRE_FIGHT and FIGHTING need work each tick; the other states wait for a screen
        // action.
        if (run.getState() == SurvivalState.PRE_FIGHT) beginRound(run, players, now);
        else if (run.getState() == SurvivalState.FIGHTING) tickFight(run, players, now);
    }

    private static void beginRound(SurvivalRun run, List<EntityPlayerMP> players, long now) {
        // The first participant is the lead: the spawner is given this player, and only this
        // player's DBC stats are snapshotted and sampled.
        EntityPlayerMP lead = players.get(0);
        SurvivalOpponentDefinition def = chooseOpponent(run);
        SurvivalEncounter encounter = new SurvivalEncounter(def, run.getRoundNumber(), now);
        EntityLivingBase opponent;
        if (SurvivalRedRibbonSquad.isSquad(def)) {
            List<SurvivalSpawnResult> spawned = SurvivalRedRibbonSquad.spawn(lead, def, run.getRunId(), run.getRoundNumber());
            // A squad tracks its first spawned member as the opponent entity, while power and
            // health are totals over the squad; max is passed as both the current and the maximum
            // health.
            opponent = spawned.isEmpty() ? null : spawned.get(0).getEntity();
            if (opponent != null) {
                float max = SurvivalRedRibbonSquad.totalMaxHealth(spawned);
                encounter.attachOpponent(opponent.func_145782_y(), opponent.func_110124_au().toString(), def.getDisplayName(),
                        opponent.field_71093_bK, SurvivalRedRibbonSquad.totalPower(spawned), max, max);
                encounter.attachScaling(spawned.get(0).getScaling());
                encounter.initSquad(spawned.size());
            }
        } else {
            SurvivalSpawnResult result = SurvivalCustomNpcSpawner.spawn(lead, def, run.getRunId(), run.getRoundNumber());
            opponent = result == null ? null : result.getEntity();
            if (opponent != null) {
                encounter.attachOpponent(opponent.func_145782_y(), opponent.func_110124_au().toString(),
                        def.getDisplayName().length() > 0 ? def.getDisplayName() : opponent.func_70005_c_(), opponent.field_71093_bK,
                        HakiTargetStrength.powerScore(opponent), opponent.func_110143_aJ(), opponent.func_110138_aP());
                encounter.attachScaling(result.getScaling());
            }
        }
        // A failed spawn fails the run as SPAWN_FAILED before beginFight, so FIGHTING is never
        // entered without an opponent.
        if (opponent == null) {
            System.out.println("[HexSurvival] Run " + run.getRunId() + ": the opponent of round " + run.getRoundNumber() + " could not be spawned");
            if (run.fail(now, "SPAWN_FAILED")) finishRun(run, now, false);
            return;
        }
        encounter.snapshotPlayer(HexDBCStatsHelper.getBodyCurrent(lead), HexDBCStatsHelper.getBodyMax(lead),
                HexDBCStatsHelper.getKiCurrent(lead), HexDBCStatsHelper.getKiMax(lead), HexDBCStatsHelper.getStaminaCurrent(lead),
                HexDBCStatsHelper.getStaminaMax(lead), HexDBCStatsHelper.getTransformationSignature(lead));
        // Each participant's starting body percent is stored before beginFight, as the baseline
        // for later samples.
        for (EntityPlayerMP p : players) run.getPlayer(uuid(p)).setStartingBodyPercent(bodyPercent(p));
        run.getCurrentRound().attachEncounter(encounter);
        run.rememberRosterId(def.getRosterId());
        run.beginFight(now);
        // Seeds lastStage from the current health, so the first fight tick does not announce a
        // stage change.
        lastStage = def.getVisualProfile().stageForHealth(opponent.func_110143_aJ(), opponent.func_110138_aP());
        for (EntityPlayerMP p : players) {
            p.func_145747_a(new ChatComponentText("\u00a7b[Hex Survival] \u00a7fRound " + run.getRoundNumber() + ": \u00a7e"
                    + encounter.getOpponentDisplayName() + (run.isDoubleOrNothingRound() ? " \u00a76(double or nothing)" : "")));
        }
        sendHud(run, players, now, true);
    }

    private static SurvivalOpponentDefinition chooseOpponent(SurvivalRun run) {
        // CUSTOM_NPC uses the seed as it is, HEX_HAKI derives a per-round definition from it, and
        // every other type builds a ROSTER entry on top of it.
        SurvivalOpponentDefinition seed = run.getRosterSeedOpponent() != null ? run.getRosterSeedOpponent() : DEFAULT_SEED;
        int round = run.getRoundNumber();
        SurvivalType type = run.getSurvivalType();
        SurvivalOpponentDefinition def;
        if (type == SurvivalType.CUSTOM_NPC) {
            def = seed;
        } else if (type == SurvivalType.HEX_HAKI) {
            def = SurvivalTestRoster.forRound(seed, round);
            if (def.getDisplayName().length() == 0) def = def.copyWith(null, SurvivalTestRoster.labelForRound(round), def.getGeneratedRace(), def.isBoss(), false);
        } else {
            List<SurvivalRosterEntry> pool = new ArrayList<SurvivalRosterEntry>();
            for (SurvivalRosterEntry e : ROSTER) {
                // Recently used entries are excluded. If that leaves nothing, the pool falls back
                // to every entry eligible this round, ignoring both recency and the BOSS_RUSH boss
                // filter.
                if (e.eligible(round) && !run.wasRecentRosterId(e.getId()) && (type != SurvivalType.BOSS_RUSH || e.isBoss())) pool.add(e);
            }
            if (pool.isEmpty()) for (SurvivalRosterEntry e : ROSTER) if (e.eligible(round)) pool.add(e);
            int total = 0;
            for (SurvivalRosterEntry e : pool) total += e.getWeight();
            // Weighted draw: with weights 2, 1 and 3 the total is 6. A pick of 2 skips the first
            // entry (2 < 2 fails, pick becomes 0) and takes the second (0 < 1). Math.max keeps the
            // bound of nextInt positive when every weight is zero, and chosen starts at the first
            // entry in case the loop picks none.
            int pick = SurvivalRandom.random(run.getRunId(), round, ROSTER_SALT).nextInt(Math.max(1, total));
            SurvivalRosterEntry chosen = pool.get(0);
            for (SurvivalRosterEntry e : pool) {
                if (pick < e.getWeight()) { chosen = e; break; }
                pick -= e.getWeight();
            }
            def = chosen.build(seed, chosen.isBoss() || type == SurvivalType.BOSS_RUSH);
        }
        // For a double-or-nothing round the definition is copied with its race and boss flag kept
        // and the last argument set to true.
        return run.isDoubleOrNothingRound() ? def.copyWith(null, null, def.getGeneratedRace(), def.isBoss(), true) : def;
    }

    private static void tickFight(SurvivalRun run, List<EntityPlayerMP> players, long now) {
        SurvivalEncounter encounter = run.getCurrentRound().getEncounter();
        if (encounter == null) return;
        EntityPlayerMP lead = players.get(0);
        boolean squad = encounter.isSquadEncounter();
        List<EntityLivingBase> members = squad ? SurvivalRedRibbonSquad.loadedMembers(lead, encounter, true) : null;
        Entity found = lead.field_70170_p.func_73045_a(encounter.getOpponentEntityId());
        // An entity under the stored id that is dead or not living counts as missing, the same as
        // an unloaded one.
        EntityLivingBase opponent = found instanceof EntityLivingBase && !found.field_70128_L ? (EntityLivingBase) found : null;
        if (squad ? members.isEmpty() : opponent == null) {
            // The value from noteOpponentMissing serves as the start of the absence, so only
            // OPPONENT_MISSING_GRACE_TICKS of continuous absence fail the run;
            // clearOpponentMissing on a later tick restarts the count.
            if (now - encounter.noteOpponentMissing(now) > OPPONENT_MISSING_GRACE_TICKS && run.fail(now, "OPPONENT_LOST")) finishRun(run, now, false);
            return;
        }
        encounter.clearOpponentMissing();
        // For a squad the sampled health is the sum over its loaded members, so a hit on any
        // member is credited through the same path.
        sampleOpponent(run, encounter, squad ? SurvivalRedRibbonSquad.totalHealth(lead, encounter) : opponent.func_110143_aJ(), now);
        for (EntityPlayerMP p : players) run.getPlayer(uuid(p)).sampleBodyPercent(bodyPercent(p));
        SurvivalPlayerStats leadStats = run.getPlayer(uuid(lead));
        // Damage taken comes from the drop in the lead's DBC body between samples; the other
        // participants are sampled only for their body percent.
        leadStats.addDamageTaken(encounter.samplePlayerBody(HexDBCStatsHelper.getBodyCurrent(lead)));
        encounter.samplePlayerFormScore(SurvivalPlayerFormScoreProfile.capture(lead));
        if (encounter.samplePlayerTransformation(HexDBCStatsHelper.getTransformationSignature(lead))) leadStats.recordTransformation();
        // When the combo window lapses, every participant's combo ends, not only the lead's.
        if (encounter.expireCombo(now, COMBO_TIMEOUT_TICKS)) for (EntityPlayerMP p : players) run.getPlayer(uuid(p)).endCombo(0L);
        if (squad) {
            for (EntityLivingBase m : members) SurvivalRedRibbonSquad.tickWeapon(m, lead, Math.max(1.0D, encounter.getScaledOpponentMelee()), lead.field_70170_p.func_82737_E());
            SurvivalRedRibbonSquad.stabilizeFormation(members, lead);
        } else {
            SurvivalOpponentMobilityController.tick(opponent, lead, encounter.getOpponent());
            SurvivalMurasakiCloneController.tick(lead, encounter, opponent);
            SurvivalOpponentVisualProfile visual = encounter.getOpponent().getVisualProfile();
            int stage = visual.stageForHealth(opponent.func_110143_aJ(), opponent.func_110138_aP());
            // A stage change is recorded on the encounter and sends the transform visual, held for
            // TRANSFORM_HOLD_TICKS, to all participants.
            if (visual.isEnabled() && stage != lastStage) {
                lastStage = stage;
                encounter.recordOpponentTransformation(visual.getStageName(stage));
                send(players, new PacketSurvivalTransformVisual(opponent.func_145782_y(), true, TRANSFORM_HOLD_TICKS, stage));
                for (EntityPlayerMP p : players) p.func_145747_a(new ChatComponentText("\u00a7b[Hex Survival] \u00a7e"
                        + encounter.getOpponentDisplayName() + " \u00a7dtransforms: \u00a7f" + visual.getStageName(stage)));
            }
        }
        // Throttles the HUD to one send per HUD_INTERVAL_TICKS, counted from the last sendHud of
        // any kind.
        if (now - lastHudTick >= HUD_INTERVAL_TICKS) sendHud(run, players, now, true);
    }

    /** Health lost since the last sample is the effective damage of the player who hit last. */
    private static void sampleOpponent(SurvivalRun run, SurvivalEncounter encounter, float health, long now) {
        // The value returned by sampleOpponentHealth is treated as damage dealt since the last
        // sample; zero or less credits nothing.
        long gained = encounter.sampleOpponentHealth(health);
        if (gained <= 0L) return;
        encounter.attributeTechniqueEffectiveDamage(gained, now);
        SurvivalPlayerStats hitter = run.getPlayer(lastHitter);
        // When lastHitter matches no participant, only the technique telemetry receives the
        // damage.
        if (hitter != null) hitter.addEffectiveDamageDealt(gained);
    }

    private static void completeRound(SurvivalRun run, SurvivalEncounter encounter, long now) {
        // Sampling at 0 health credits the health the final blow removed, before the snapshot is
        // scored.
        sampleOpponent(run, encounter, 0.0F, now);
        SurvivalFightSnapshot snapshot = SurvivalFightSnapshot.capture(encounter, now);
        SurvivalScoreBreakdown breakdown = SurvivalScoreCalculator.calculate(snapshot);
        encounter.attachScoreResult(snapshot, breakdown);
        encounter.complete(now, breakdown.totalScore);
        SurvivalOpponentDefinition def = encounter.getOpponent();
        for (SurvivalPlayerStats stats : run.getPlayers()) {
            stats.addScore(encounter.getScore());
            if (def.isBoss()) stats.recordBossDefeat();
            if (def.getTier() >= 3) stats.recordStrongEnemyDefeat();
            if (encounter.getDamageTaken() <= 0L) stats.recordPerfectRound();
            // adjustScore receives the accumulated score, which at this point already includes
            // this round's addScore.
            if (run.isDoubleOrNothingRound()) {
                stats.recordDoubleOrNothingClear();
                stats.adjustScore(stats.getAccumulatedScore());
            }
        }
        run.completeRound(now);
        // Removes this run's loaded spawns that are still around before the next round.
        SurvivalCustomNpcSpawner.removeLoadedOpponentsForRun(run.getRunId());
        List<EntityPlayerMP> players = participants(run);
        sendHud(run, players, now, false);
        for (EntityPlayerMP p : players) {
            p.func_145747_a(new ChatComponentText("\u00a7b[Hex Survival] \u00a7aRound " + run.getRoundNumber() + " cleared: \u00a7e+"
                    + encounter.getScore() + " \u00a77(total " + run.getPlayer(uuid(p)).getAccumulatedScore() + ")"));
            sendGui(run, p, null);
        }
    }

    /** Rewards, cleanup and the final screen, once; then the run is cleared for the next one. */
    private static void finishRun(SurvivalRun run, long now, boolean knockedOut) {
        // The presented flag makes the rewards and messages happen once; a repeated call only
        // resets the run.
        if (!run.isTerminalResultsPresented()) {
            run.markTerminalResultsPresented();
            for (SurvivalPlayerStats stats : run.getPlayers()) {
                EntityPlayerMP p = online(stats.getUuid());
                // Rewards are finalized for every stats entry, including players who are now
                // offline (p null); only the chat line and the screen need the player to be
                // online.
                SurvivalRewardService.RewardResult reward = SurvivalRewardService.finalizeAndQueue(p, run, stats, knockedOut);
                if (p == null) continue;
                p.func_145747_a(new ChatComponentText("\u00a7b[Hex Survival] \u00a7fRun " + run.getRunId() + " ended " + run.getState().name()
                        + " (" + run.getEndReason() + "): \u00a7e" + reward.score + " \u00a77score, rank \u00a76" + reward.rank));
                sendGui(run, p, reward);
            }
            SurvivalCustomNpcSpawner.removeLoadedOpponentsForRun(run.getRunId());
            sendHud(run, participants(run), now, false);
            System.out.println("[HexSurvival] Run " + run.getRunId() + " ended " + run.getState() + " (" + run.getEndReason() + ")");
        }
        HexSurvivalManager.INSTANCE.resetRun();
    }

    private static void knockOut(SurvivalRun run, EntityPlayerMP player, long now) {
        // If the DBC restore does not succeed, vanilla health is set to 1 and the dead flag is
        // cleared, so the player is not left dead.
        if (!HexDBCStatsHelper.restoreSurvivalKnockout(player)) {
            player.func_70606_j(1.0F);
            player.field_70128_L = false;
        }
        // Opens a KO_GUARD_TICKS window in which onLivingAttack cancels every attack on this
        // player.
        player.getEntityData().func_74772_a(TAG_KO_GUARD, now + KO_GUARD_TICKS);
        // In a double-or-nothing round every player, not only the one knocked out, gets
        // adjustScore(Long.MIN_VALUE).
        if (run.isDoubleOrNothingRound()) for (SurvivalPlayerStats stats : run.getPlayers()) stats.adjustScore(Long.MIN_VALUE);
        if (run.fail(now, "KNOCKED_OUT")) finishRun(run, now, true);
    }

    public static void onLivingAttack(LivingAttackEvent event) {
        if (event == null || event.entityLiving == null) return;
        long now = HexSurvivalManager.INSTANCE.getServerTick();
        EntityLivingBase target = event.entityLiving;
        NBTTagCompound targetData = target.getEntityData();
        if (target instanceof EntityPlayerMP && targetData.func_74764_b(TAG_KO_GUARD)) {
            // An expired guard is removed on the first attack after it ends, so the tag does not
            // linger.
            if (now < targetData.func_74763_f(TAG_KO_GUARD)) { event.setCanceled(true); return; }
            targetData.func_82580_o(TAG_KO_GUARD);
        }
        SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
        if (run == null || run.isTerminal() || !isOpponent(target, run)) return;
        // Outside FIGHTING every attack on this run's spawns is cancelled.
        if (run.getState() != SurvivalState.FIGHTING) { event.setCanceled(true); return; }
        Entity source = event.source == null ? null : event.source.func_76346_g();
        EntityPlayerMP owner = SurvivalTechniqueResolver.resolvePlayerOwner(event.source);
        // Cancels hits on an opponent from a player outside the run, and hits from one run spawn
        // on another, such as fire between squad members.
        if (owner != null && run.getPlayer(uuid(owner)) == null || source instanceof EntityLivingBase && isOpponent((EntityLivingBase) source, run)) {
            event.setCanceled(true);
        }
    }

    public static void onLivingHurt(LivingHurtEvent event) {
        SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
        if (event == null || event.entityLiving == null || run == null || run.getState() != SurvivalState.FIGHTING) return;
        EntityLivingBase target = event.entityLiving;
        SurvivalEncounter encounter = run.getCurrentRound().getEncounter();
        if (encounter != null && isOpponent(target, run)) {
            SurvivalTechniqueResolver.ResolvedTechnique t = SurvivalTechniqueResolver.resolve(event.source);
            if (t != null && SurvivalTechniqueResolver.CAT_JRMC_KI.equals(t.category)) {
                // JRMC ki attacks are reduced by the opponent's ki resistance: a resistance of
                // 0.25 turns 40 damage into 30.
                event.ammount *= (float) (1.0D - SurvivalNpcScalingEngine.kiResistance(encounter.getOpponent()));
            }
        } else if (target instanceof EntityPlayerMP && run.getPlayer(uuid((EntityPlayerMP) target)) != null
                && event.ammount >= target.func_110143_aJ()) {
            // A participant hit for at least their remaining health is knocked out instead;
            // cancelling the hurt keeps the damage from being applied.
            event.setCanceled(true);
            knockOut(run, (EntityPlayerMP) target, HexSurvivalManager.INSTANCE.getServerTick());
        }
    }

    public static void onLivingHurtPost(LivingHurtEvent event) {
        SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
        if (event == null || event.entityLiving == null || run == null || run.getState() != SurvivalState.FIGHTING) return;
        SurvivalEncounter encounter = run.getCurrentRound().getEncounter();
        if (encounter == null) return;
        long now = HexSurvivalManager.INSTANCE.getServerTick();
        EntityLivingBase target = event.entityLiving;
        // Raw damage is the final amount rounded to a whole number and floored at zero, so 7.5
        // becomes 8.
        long raw = Math.max(0L, Math.round(event.ammount));
        if (isOpponent(target, run)) {
            EntityPlayerMP owner = SurvivalTechniqueResolver.resolvePlayerOwner(event.source);
            SurvivalPlayerStats stats = owner == null ? null : run.getPlayer(uuid(owner));
            // Damage not owned by a participant is not scored and does not move lastHitter.
            if (stats == null) return;
            lastHitter = uuid(owner);
            encounter.recordRawDamageOnly(raw);
            stats.addRawDamageDealt(raw);
            encounter.recordComboHit(raw, now);
            SurvivalTechniqueResolver.ResolvedTechnique t = SurvivalTechniqueResolver.resolve(event.source);
            if (t != null) {
                // The same technique again right away earns half the style credit.
                double antiSpam = t.id.equals(encounter.getTechniqueTelemetry().getLastTechniqueId()) ? 0.5D : 1.0D;
                encounter.recordTechniqueImpact(t.id, t.category, raw, now, SurvivalTechniqueScoreWeights.weightedStyleCredit(owner, t, antiSpam), t.proc);
            }
            stats.recordComboHit(raw);
            // A resolved technique counts as either a proc or a special-attack use; a hit with no
            // resolved technique counts as neither.
            if (t != null && t.proc) stats.recordProc();
            else if (t != null) stats.recordSpecialAttackUse();
        } else if (!event.isCanceled() && target instanceof EntityPlayerMP && run.getPlayer(uuid((EntityPlayerMP) target)) != null
                && !HexDBCStatsHelper.hasInitializedJrmData((EntityPlayerMP) target)) {
            // Only participants without initialized JRMC data are tracked here, since tickFight
            // reads the lead's damage from the DBC body.
            encounter.recordFallbackDamageTaken(raw);
            run.getPlayer(uuid((EntityPlayerMP) target)).addDamageTaken(raw);
        }
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
        if (event == null || event.entityLiving == null || run == null || run.isTerminal()) return;
        long now = HexSurvivalManager.INSTANCE.getServerTick();
        EntityLivingBase target = event.entityLiving;
        if (target instanceof EntityPlayerMP && run.getPlayer(uuid((EntityPlayerMP) target)) != null) {
            // A participant dies normally in the lobby; in any later state the death is cancelled
            // and becomes a knockout that fails the run.
            if (run.getState() == SurvivalState.LOBBY) return;
            event.setCanceled(true);
            knockOut(run, (EntityPlayerMP) target, now);
            return;
        }
        SurvivalEncounter encounter = run.getCurrentRound() == null ? null : run.getCurrentRound().getEncounter();
        if (run.getState() != SurvivalState.FIGHTING || encounter == null) return;
        if (SurvivalRedRibbonSquad.isMember(target, encounter)) {
            // A member's death counts only when both calls return true. The round completes when
            // none remain, otherwise the HUD shows the new count.
            if (SurvivalRedRibbonSquad.markDefeatCounted(target) && encounter.recordSquadMemberDefeat()) {
                if (encounter.getSquadRemaining() <= 0) completeRound(run, encounter, now);
                else sendHud(run, participants(run), now, true);
            }
        } else if (!SurvivalMurasakiCloneController.handleCloneDeath(target, encounter) && target.func_145782_y() == encounter.getOpponentEntityId()) {
            // Reached when handleCloneDeath returns false and the dead entity is the tracked
            // opponent, which ends the round as a finisher.
            encounter.markTechniqueFinisher(now);
            completeRound(run, encounter, now);
        }
    }

    public static void onGuiAction(EntityPlayerMP player, int screenType, int action) {
        SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
        if (player == null || run == null || run.getPlayer(uuid(player)) == null) return;
        // An action from a screen that no longer matches the run's state is ignored, and the
        // current screen is sent again.
        if (screenType != run.getState().ordinal()) { sendGui(run, player, null); return; }
        long now = HexSurvivalManager.INSTANCE.getServerTick();
        SurvivalState state = run.getState();
        if (action == PacketSurvivalGuiAction.ACTION_PRIMARY) {
            if (state == SurvivalState.LOBBY) run.start(now);
            else if (state == SurvivalState.ROUND_COMPLETE) run.beginIntermission(now);
            else if (state == SurvivalState.INTERMISSION) run.prepareNextRound(now);
        } else if (action == PacketSurvivalGuiAction.ACTION_END_RUN) {
            // END_RUN first tries to cash out. If that is refused outside the lobby, the run fails
            // as FORFEIT; a refusal in the lobby changes nothing.
            if (!run.cashOut(now) && state != SurvivalState.LOBBY) run.fail(now, "FORFEIT");
        } else if (action == PacketSurvivalGuiAction.ACTION_DOUBLE_OR_NOTHING) {
            run.armDoubleOrNothing();
        }
        // PRE_FIGHT gets no screen here, because the next server tick spawns the opponent and
        // sends the HUD.
        if (run.isTerminal()) finishRun(run, now, false);
        else if (run.getState() != SurvivalState.PRE_FIGHT) for (EntityPlayerMP p : participants(run)) sendGui(run, p, null);
    }

    public static void reportProcHit(EntityPlayerMP player, EntityLivingBase target, String id, float amount) {
        SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
        if (player == null || run == null || run.getState() != SurvivalState.FIGHTING || run.getPlayer(uuid(player)) == null
                || !isOpponent(target, run) || run.getCurrentRound().getEncounter() == null) return;
        // Proc hits reported this way are recorded as CAT_PROC with an anti-spam factor of 1.0;
        // onLivingHurtPost halves the factor for a repeated technique.
        SurvivalTechniqueResolver.ResolvedTechnique t = SurvivalTechniqueResolver.explicit(id, SurvivalTechniqueResolver.CAT_PROC, true);
        run.getCurrentRound().getEncounter().recordTechniqueImpact(t.id, t.category, Math.max(0L, Math.round(amount)),
                HexSurvivalManager.INSTANCE.getServerTick(), SurvivalTechniqueScoreWeights.weightedStyleCredit(player, t, 1.0D), true);
        run.getPlayer(uuid(player)).recordProc();
    }

    public static void reportProcUtility(EntityPlayerMP player, String id, double value) {
        SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
        if (player == null || run == null || run.getState() != SurvivalState.FIGHTING || run.getPlayer(uuid(player)) == null
                || run.getCurrentRound().getEncounter() == null) return;
        // Utility procs add telemetry and a proc count, but no damage.
        run.getCurrentRound().getEncounter().getTechniqueTelemetry().recordUtilityProc(id, HexSurvivalManager.INSTANCE.getServerTick(), value);
        run.getPlayer(uuid(player)).recordProc();
    }

    private static void sendGui(SurvivalRun run, EntityPlayerMP player, SurvivalRewardService.RewardResult reward) {
        SurvivalPlayerStats stats = run.getPlayer(uuid(player));
        SurvivalEncounter encounter = run.getCurrentRound() == null ? null : run.getCurrentRound().getEncounter();
        NBTTagCompound d = new NBTTagCompound();
        // onGuiAction compares an action's screen type against this ordinal.
        d.func_74768_a("screen", run.getState().ordinal());
        d.func_74778_a("state", run.getState().name());
        d.func_74772_a("runId", run.getRunId());
        d.func_74768_a("round", run.getRoundNumber());
        d.func_74778_a("type", run.getSurvivalType().name());
        d.func_74778_a("opponent", encounter == null ? "" : encounter.getOpponentDisplayName());
        // When a reward is given, the final score and rank come from it; otherwise the running
        // total and its rank are shown.
        d.func_74772_a("score", reward != null ? reward.score : stats.getAccumulatedScore());
        d.func_74778_a("rank", reward != null ? reward.rank : SurvivalRewardService.rankFor(stats.getAccumulatedScore()));
        d.func_74757_a("offer", run.getState() == SurvivalState.ROUND_COMPLETE && run.isDoubleOrNothingOffered());
        d.func_74757_a("armed", run.isDoubleOrNothingArmed());
        NBTTagList lines = new NBTTagList();
        SurvivalScoreBreakdown b = encounter == null ? null : encounter.getScoreBreakdown();
        // Breakdown lines appear only once the current round has been scored.
        if (b != null) {
            lines.func_74742_a(new NBTTagString("\u00a77Round score \u00a7e+" + b.totalScore + " \u00a77(base " + b.baseOpponent + ")"));
            lines.func_74742_a(new NBTTagString("\u00a77Damage +" + b.damageBonus + " | Body +" + b.bodyBonus + " | Combo +" + b.comboBonus + " | Speed +" + b.quickFinishBonus));
            lines.func_74742_a(new NBTTagString("\u00a77Depth +" + b.depthBonus + " | Forms +" + b.transformationBonus + " | Boss +" + b.bossBonus + " | Perfect +" + b.perfectBonus));
        }
        d.func_74782_a("lines", lines);
        if (reward != null) {
            d.func_74768_a("tp", reward.tp);
            d.func_74768_a("exp", reward.exp);
            d.func_74772_a("hakiExp", reward.hakiExp);
            d.func_74772_a("swordExp", reward.swordExp);
            d.func_74778_a("reason", run.getEndReason());
        }
        send(player, new PacketSurvivalGuiOpen(d));
    }

    private static void sendHud(SurvivalRun run, List<EntityPlayerMP> players, long now, boolean active) {
        lastHudTick = now;
        SurvivalEncounter encounter = run.getCurrentRound() == null ? null : run.getCurrentRound().getEncounter();
        for (EntityPlayerMP p : players) {
            PacketSurvivalHudSync msg = new PacketSurvivalHudSync();
            msg.active = active;
            msg.stateName = run.getState().name();
            msg.round = run.getRoundNumber();
            msg.runTicks = run.getRunDurationTicks(now);
            msg.fightTicks = encounter == null ? 0L : encounter.getFightDurationTicks(now);
            msg.combo = encounter == null ? 0L : encounter.getCurrentCombo();
            msg.highestCombo = encounter == null ? 0L : encounter.getHighestCombo();
            msg.score = run.getPlayer(uuid(p)).getAccumulatedScore();
            msg.bodyPercent = HexDBCStatsHelper.getBodyPercentage(p);
            msg.kiPercent = HexDBCStatsHelper.getKiPercentage(p);
            msg.staminaPercent = HexDBCStatsHelper.getStaminaPercentage(p);
            // For a squad the name carries the remaining and total counts, e.g. "Red Ribbon Squad
            // (2/5)".
            msg.opponentName = encounter == null ? "" : encounter.getOpponentDisplayName()
                    + (encounter.isSquadEncounter() ? " (" + encounter.getSquadRemaining() + "/" + encounter.getSquadTotal() + ")" : "");
            send(p, msg);
        }
    }

    private static void send(List<EntityPlayerMP> players, IMessage msg) {
        for (EntityPlayerMP p : players) send(p, msg);
    }

    private static void send(EntityPlayerMP player, IMessage msg) {
        // Sends nothing when the channel is not set up or the player is null.
        if (HexFracNet.CHANNEL != null && player != null) HexFracNet.CHANNEL.sendTo(msg, player);
    }

    /** Anything spawned for this run: the opponent, squad members and clones. */
    private static boolean isOpponent(EntityLivingBase entity, SurvivalRun run) {
        if (entity == null || entity instanceof EntityPlayer) return false;
        NBTTagCompound data = entity.getEntityData();
        // Players never count. Another entity counts only when its stored run id equals this run's
        // id, so spawns from an earlier run are ignored.
        return data.func_74764_b(TAG_RUN) && data.func_74763_f(TAG_RUN) == run.getRunId();
    }

    private static double bodyPercent(EntityPlayerMP player) {
        float body = HexDBCStatsHelper.getBodyPercentage(player);
        // Uses the DBC body percent when it is not negative, otherwise vanilla health: 6 of 20
        // gives 30.0, and a maximum below 1 is treated as 1.
        return body >= 0.0F ? body : player.func_110143_aJ() * 100.0D / Math.max(1.0F, player.func_110138_aP());
    }

    private static String uuid(EntityPlayer player) {
        return player.func_110124_au().toString();
    }

    private static List<EntityPlayerMP> onlinePlayers() {
        List<EntityPlayerMP> out = new ArrayList<EntityPlayerMP>();
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return out;
        for (Object o : server.func_71203_ab().field_72404_b) if (o instanceof EntityPlayerMP) out.add((EntityPlayerMP) o);
        return out;
    }

    private static EntityPlayerMP online(String uuid) {
        for (EntityPlayerMP p : onlinePlayers()) if (uuid(p).equals(uuid)) return p;
        return null;
    }

    private static List<EntityPlayerMP> participants(SurvivalRun run) {
        List<EntityPlayerMP> out = new ArrayList<EntityPlayerMP>();
        // Participants are online run members who are not dead, so a dead member is left out until
        // respawn.
        for (EntityPlayerMP p : onlinePlayers()) if (run.getPlayer(uuid(p)) != null && !p.field_70128_L) out.add(p);
        return out;
    }
}
