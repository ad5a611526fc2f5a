/*
 * Checks server-side survival logic directly through the run, encounter, reward and spawner
 * classes. It covers per-player scores and rewards with two players, the twelve-member squad
 * roster, the roster that splits into clones, and how the double-or-nothing offer varies with the
 * run id. It also covers rewards when the reflected jrm getter is missing, that finalizing a run
 * grants only once, and opponent scaling plus test roster seeding. The start helper creates a run
 * on the manager, starts it and ticks the host once so it reaches FIGHTING. Runs that reach
 * ROUND_COMPLETE are closed with GUI action 1, and some tests build SurvivalRun objects without
 * the manager.
 */
package com.example.examplemod.survival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.mojang.authlib.GameProfile;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import noppes.npcs.entity.EntityCustomNpc;

/** Survival on the server side: scores and rewards, the squad and clone encounters, the double-or-nothing offer and opponent scaling. */
public class SurvivalRoundsTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.SERVER);
    }

    /**
     * Players are added by UUID string and name, the type is parsed from "npc", and the run starts
     * at the manager's current tick; the one host tick afterwards comes before the FIGHTING check.
     */
    private static SurvivalRun start(SurvivalOpponentDefinition opponent, EntityPlayerMP... players) {
        SurvivalRun run = HexSurvivalManager.INSTANCE.createRun();
        for (EntityPlayerMP p : players) run.addPlayer(p.func_110124_au().toString(), p.func_70005_c_());
        run.setSurvivalType(SurvivalType.fromString("npc"));
        run.setConfiguredOpponent(opponent);
        run.start(HexSurvivalManager.INSTANCE.getServerTick());
        host.tick();
        assertEquals(SurvivalState.FIGHTING, run.getState());
        return run;
    }

    /**
     * Returns a fixed definition with scaling turned off and only the roster id varying; the plain
     * case passes an empty id and gets one opponent.
     */
    private static SurvivalOpponentDefinition npc(String rosterId) {
        return new SurvivalOpponentDefinition(0, "Fighter", 8.0D, 2500L, 1, false, SurvivalScalingProfile.disabled(),
                null, null, null, "", rosterId);
    }

    private static void kill(EntityLivingBase e) {
        while (!e.field_70128_L) host.hit(e);
    }

    /**
     * Counts entities that are alive and have this run id under HexSurvivalRunId in their entity
     * data.
     */
    private static int runEntities(long runId) {
        int n = 0;
        for (Object o : host.world.field_72996_f) {
            EntityLivingBase e = o instanceof EntityLivingBase ? (EntityLivingBase) o : null;
            if (e != null && !e.field_70128_L && e.getEntityData().func_74763_f("HexSurvivalRunId") == runId) n++;
        }
        return n;
    }

    @Test
    public void twoPlayersScoreTheRoundAndBothGetTheirRewards() {
        EntityPlayerMP second = new EntityPlayerMP(host.world, new GameProfile(UUID.randomUUID(), "Second"));
        second.func_70012_b(3.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        // The second player is placed at a fixed spot and added to the server's player list; it is
        // taken out of that list and removed at the end of the test.
        host.world.func_72838_d(second);
        host.server.func_71203_ab().field_72404_b.add(second);
        SurvivalRun run = start(npc(""), host.player, second);
        SurvivalEncounter encounter = run.getCurrentRound().getEncounter();
        kill((EntityLivingBase) host.world.func_73045_a(encounter.getOpponentEntityId()));
        assertEquals(SurvivalState.ROUND_COMPLETE, run.getState());
        long score = encounter.getScore();
        // The encounter score equals what the calculator gives for the fight snapshot, and every
        // player gets the full score, not a share.
        assertEquals(SurvivalScoreCalculator.calculate(encounter.getFightSnapshot()).totalScore, score);
        assertTrue(score > 2500L);
        for (SurvivalPlayerStats s : run.getPlayers()) assertEquals(score, s.getAccumulatedScore());
        // Raw and effective damage are both 20 for the host player, so this fight applied no
        // damage scaling.
        assertEquals(20L, run.getPlayer(host.player.func_110124_au().toString()).getRawDamageDealt());
        assertEquals(20L, run.getPlayer(host.player.func_110124_au().toString()).getEffectiveDamageDealt());

        // Expected rewards are computed before Cash Out from the second player's stats, and
        // checked for both players since both hold the same score.
        SurvivalRewardService.RewardResult expected = SurvivalRewardService.calculate(run.getPlayer(second.func_110124_au().toString()));
        int expBefore = second.field_71068_ca;
        // Action 1 from ROUND_COMPLETE cashes out and ends the run.
        HexSurvivalEncounterController.onGuiAction(host.player, SurvivalState.ROUND_COMPLETE.ordinal(), 1);
        assertEquals(SurvivalState.RUN_COMPLETE, run.getState());
        assertEquals(SurvivalRewardService.rankFor(score), expected.rank);
        assertTrue(expected.tp > 0 && expected.exp > 0 && expected.hakiExp > 0 && expected.swordExp > 0);
        for (EntityPlayerMP p : new EntityPlayerMP[] { host.player, second }) {
            assertFalse(SurvivalRewardService.hasPending(p));
            // TP lands in jrmcTpint, chat names the EXP and Sword EXP amounts, and no pending
            // reward is left for either player.
            assertEquals(expected.tp, p.getEntityData().func_74775_l("PlayerPersisted").func_74762_e("jrmcTpint"));
            assertTrue(p.chat.toString(), p.chat.toString().contains("+" + expected.exp + " EXP") && p.chat.toString().contains("+" + expected.swordExp + " Sword EXP"));
        }
        assertEquals(expBefore + expected.exp, second.field_71068_ca);
        host.server.func_71203_ab().field_72404_b.remove(second);
        second.func_70106_y();
    }

    @Test
    public void redRibbonSquadRoundEndsWhenAllTwelveAreDownAndMurasakiSplitsIntoClones() {
        SurvivalRun run = start(npc(SurvivalRedRibbonSquad.ROSTER_ID), host.player);
        SurvivalEncounter encounter = run.getCurrentRound().getEncounter();
        assertEquals(12, encounter.getSquadTotal());
        // The squad roster spawns twelve members tagged with the run id.
        assertEquals(12, runEntities(run.getRunId()));
        // Each pass kills the first member the lookup still returns, so eleven go down one at a
        // time.
        for (int i = 0; i < 11; i++) kill(SurvivalRedRibbonSquad.loadedMembers(host.player, encounter, true).get(0));
        host.tick();
        // With one member left the round stays in FIGHTING after a tick; killing the last
        // completes it right away.
        assertEquals(SurvivalState.FIGHTING, run.getState());
        assertEquals(1, encounter.getSquadRemaining());
        kill(SurvivalRedRibbonSquad.loadedMembers(host.player, encounter, true).get(0));
        assertEquals(SurvivalState.ROUND_COMPLETE, run.getState());
        HexSurvivalEncounterController.onGuiAction(host.player, SurvivalState.ROUND_COMPLETE.ordinal(), 1);

        run = start(npc(SurvivalMurasakiCloneController.ROSTER_ID), host.player);
        encounter = run.getCurrentRound().getEncounter();
        EntityLivingBase murasaki = (EntityLivingBase) host.world.func_73045_a(encounter.getOpponentEntityId());
        while (murasaki.func_110143_aJ() > murasaki.func_110138_aP() * 0.68F) host.hit(murasaki);
        host.tick();
        assertEquals(4, runEntities(run.getRunId()));
        assertTrue(host.player.chat.toString().contains("Shadow Clones"));
        float before = murasaki.func_110143_aJ();
        for (Object o : host.world.field_72996_f.toArray()) {
            if (o instanceof EntityCustomNpc && ((EntityCustomNpc) o).getEntityData().func_74767_n("HexMurasakiClone") && !((EntityCustomNpc) o).field_70128_L) { kill((EntityLivingBase) o); break; }
        }
        // Killing one clone costs the original 4% of its maximum health, never less than 1: at a
        // maximum of 500 that is 20.
        assertEquals(before - Math.max(1.0F, murasaki.func_110138_aP() * 0.04F), murasaki.func_110143_aJ(), 0.01F);
        assertEquals(SurvivalState.FIGHTING, run.getState());
        kill(murasaki);
        assertEquals(SurvivalState.ROUND_COMPLETE, run.getState());
        // Killing the original ends the round and leaves no run entities, clones included.
        assertEquals(0, runEntities(run.getRunId()));
        HexSurvivalEncounterController.onGuiAction(host.player, SurvivalState.ROUND_COMPLETE.ordinal(), 1);
    }

    @Test
    public void doubleOrNothingOfferDiffersBetweenRuns() {
        Set<Boolean> offers = new HashSet<Boolean>();
        // Forty runs with ids 1 to 40 each go through one round at ticks 0, 1 and 2; the set ends
        // with 2 entries only if some ids get the offer and some do not.
        for (long id = 1; id <= 40; id++) {
            SurvivalRun run = new SurvivalRun(id, 0L);
            run.addPlayer("p", "p");
            run.start(0L);
            run.beginFight(1L);
            run.completeRound(2L);
            offers.add(run.isDoubleOrNothingOffered());
        }
        assertEquals(2, offers.size());
    }

    @Test
    public void rewardsWithoutJrmCoreStillGrantExpAndClearThePending() throws Exception {
        Field scanned = SurvivalRewardService.class.getDeclaredField("jrmScanned");
        Field getter = SurvivalRewardService.class.getDeclaredField("jrmGetInt");
        scanned.setAccessible(true);
        getter.setAccessible(true);
        Object saved = getter.get(null), savedScanned = scanned.get(null);
        // Marking the lookup as already done with a null getter makes the service act as if no jrm
        // getter was found; the finally block restores both fields for later tests.
        scanned.set(null, true);
        getter.set(null, null);
        try {
            SurvivalRun run = new SurvivalRun(99L, 0L);
            SurvivalPlayerStats stats = new SurvivalPlayerStats("x", "x");
            // The stats get 60000 points directly, with no fight.
            stats.addScore(60_000L);
            int before = host.player.field_71068_ca;
            SurvivalRewardService.RewardResult r = SurvivalRewardService.finalizeAndQueue(host.player, run, stats, false);
            // Even without the getter, EXP is added and nothing stays pending.
            assertFalse(SurvivalRewardService.hasPending(host.player));
            assertEquals(before + r.exp, host.player.field_71068_ca);
        } finally {
            getter.set(null, saved);
            scanned.set(null, savedScanned);
        }
    }

    @Test
    public void aSecondFinalizeOfTheSameRunGrantsNothingMore() {
        SurvivalRun run = new SurvivalRun(98L, 0L);
        SurvivalPlayerStats stats = new SurvivalPlayerStats("y", "y");
        stats.addScore(60_000L);
        int before = host.player.field_71068_ca;
        SurvivalRewardService.RewardResult r = SurvivalRewardService.finalizeAndQueue(host.player, run, stats, false);
        // The second finalize of the same run adds no EXP.
        SurvivalRewardService.finalizeAndQueue(host.player, run, stats, false);
        assertEquals(before + r.exp, host.player.field_71068_ca);
        // Removing the jrmcTpint written by the grant keeps later TP checks from starting with
        // this test's points.
        host.player.getEntityData().func_74775_l("PlayerPersisted").func_82580_o("jrmcTpint");
    }

    @Test
    public void scalingReachesFloatSettersAndTheTestRosterKeepsTheSeed() {
        NBTTagCompound p = host.player.getEntityData().func_74775_l("PlayerPersisted");
        // Storing the compound back under PlayerPersisted ensures the stats set next are in the
        // player's entity data.
        host.player.getEntityData().func_74782_a("PlayerPersisted", p);
        // Nine jrmc stats at 100, with race, power type and class set, give the scaler a player to
        // scale from.
        for (String k : new String[] { "jrmcBdy", "jrmcEnrgy", "jrmcStamina", "jrmcStrI", "jrmcDexI", "jrmcCnsI", "jrmcWilI", "jrmcIntI", "jrmcCncI" }) p.func_74768_a(k, 100);
        p.func_74768_a("jrmcRace", 1);
        p.func_74768_a("jrmcPwrtyp", 1);
        p.func_74768_a("jrmcClass", 0);
        SurvivalOpponentDefinition def = new SurvivalOpponentDefinition(0, "Scaled", 8.0D, 1L, 1, false, SurvivalScalingProfile.autonomous());
        // Spawns an opponent for run id 7 at round 1 with the autonomous scaling profile.
        SurvivalSpawnResult spawned = SurvivalCustomNpcSpawner.spawn(host.player, def, 7L, 1);
        EntityLivingBase npc = spawned.getEntity();
        assertTrue(spawned.getScaling().maxHealth > 20.0D);
        // Max health and melee strength on the spawned NPC match the computed scaling within 1.0,
        // so the values reach the entity's float setters.
        assertEquals((float) spawned.getScaling().maxHealth, npc.func_110138_aP(), 1.0F);
        assertEquals((float) spawned.getScaling().melee, ((EntityCustomNpc) npc).meleeStrength, 1.0F);
        // Removing the run-7 opponents and the PlayerPersisted compound keeps these stats out of
        // later tests.
        SurvivalCustomNpcSpawner.removeLoadedOpponentsForRun(7L);
        host.player.getEntityData().func_82580_o("PlayerPersisted");

        SurvivalOpponentDefinition seed = new SurvivalOpponentDefinition(0, "Seed", 8.0D, 1L, 1, false, SurvivalScalingProfile.disabled(),
                null, null, null, "Champion", "seed_id", 2, true, 0.5D);
        // forRound at round 2 keeps the seed's display name, roster id, race 2, double-or-nothing
        // flag and 0.5 stat scale.
        SurvivalOpponentDefinition round2 = SurvivalTestRoster.forRound(seed, 2);
        assertEquals("Champion", round2.getDisplayName());
        assertEquals("seed_id", round2.getRosterId());
        assertEquals(2, round2.getGeneratedRace());
        assertTrue(round2.isDoubleOrNothing());
        assertEquals(0.5D, round2.getEncounterStatScale(), 0.0D);
    }
}
