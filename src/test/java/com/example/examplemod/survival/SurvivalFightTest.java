/*
 * Plays survival runs on a client host through console commands, screen buttons and HUD output.
 * The first test starts a mixed run and clears rounds until double-or-nothing is offered, then
 * takes the offer and cashes out. It then starts a second run in which the player is knocked out.
 * The second test starts a haki run and watches the opponent transform once its health drops to
 * about three quarters. Both read run state from the shared HexSurvivalManager instance and find
 * the current opponent by its entity id in the host world.
 */
package com.example.examplemod.survival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.client.survival.GuiHexSurvival;
import com.example.examplemod.client.survival.SurvivalTransformAnimationClientState;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.EntityDamageSource;

/** Survival on the client side: the run played from the console, the screen, the HUD and the transformation. */
public class SurvivalFightTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    /**
     * Assumes a run with a current round is active, and returns the entity whose id that round's
     * encounter holds.
     */
    static EntityLivingBase opponent(Host host) {
        SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
        return (EntityLivingBase) host.world.func_73045_a(run.getCurrentRound().getEncounter().getOpponentEntityId());
    }

    /**
     * Hits the entity until it is dead and returns all the output, so the caller also sees
     * messages printed on the final hit.
     */
    static String kill(Host host, EntityLivingBase e) {
        StringBuilder out = new StringBuilder();
        while (!e.field_70128_L) out.append(ModTestSupport.run(host, "hit " + e.func_145782_y()));
        return out.toString();
    }

    @Test
    public void runIsPlayedThroughDoubleOrNothingAndCashOutThenAKnockoutFails() {
        // The second start is refused while the first run is active, and the type stays MIXED.
        String out = ModTestSupport.run(host, "/hex survival", "/hex survival dbc", "tick");
        assertTrue(out, out.contains("started: MIXED") && out.contains("A run is already in progress."));
        SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
        assertEquals(SurvivalType.MIXED, run.getSurvivalType());
        assertEquals(SurvivalState.FIGHTING, run.getState());
        assertTrue(out, out.contains("Round 1: "));
        // Rounds until the double-or-nothing offer comes (rolled from the run id and round).
        while (true) {
            // Each kill ends the round and opens the survival screen, which offers Cash Out as
            // button 1.
            out = kill(host, opponent(host));
            assertEquals(SurvivalState.ROUND_COMPLETE, run.getState());
            assertTrue(host.mc.field_71462_r instanceof GuiHexSurvival);
            out = ModTestSupport.run(host, "gui");
            assertTrue(out, out.contains("ROUND COMPLETE") && out.contains("button 1 \"Cash Out\""));
            if (run.isDoubleOrNothingOffered()) break;
            // Two presses of button 0 and a tick bring the run back to FIGHTING for the next
            // round.
            ModTestSupport.run(host, "button 0", "button 0", "tick");
            assertEquals(SurvivalState.FIGHTING, run.getState());
        }
        assertTrue(out, out.contains("button 2 \"Double or Nothing\""));
        // Button 2 takes the offer, and the next round is played as double-or-nothing.
        ModTestSupport.run(host, "button 2", "button 0", "button 0", "tick");
        assertTrue(run.isDoubleOrNothingRound());
        // The score before the double-or-nothing round, taken from the run's only player.
        long before = run.getPlayers().iterator().next().getAccumulatedScore();
        kill(host, opponent(host));
        SurvivalPlayerStats stats = run.getPlayers().iterator().next();
        assertEquals(1L, stats.getDoubleOrNothingClears());
        // Clearing that round doubles the total: with 1000 before and a round score of 500, the
        // new total is 2 * 1500 = 3000.
        assertEquals(2L * (before + run.getCurrentRound().getEncounter().getScore()), stats.getAccumulatedScore());
        // Cash Out ends the run and the manager no longer holds it; the screen then shows the
        // rewards and the CASH_OUT reason.
        out = ModTestSupport.run(host, "button 1", "gui");
        assertEquals(SurvivalState.RUN_COMPLETE, run.getState());
        assertNull(HexSurvivalManager.INSTANCE.getRun());
        assertTrue(out, out.contains("Rewards granted") && out.contains("RUN COMPLETE") && out.contains("CASH_OUT"));

        out = ModTestSupport.run(host, "close", "/hex survival", "tick");
        SurvivalRun second = HexSurvivalManager.INSTANCE.getRun();
        EntityLivingBase enemy = opponent(host);
        // A 1000-point hit from the opponent fails the run as KNOCKED_OUT, yet the player stays
        // alive with health above zero, and the opponent ends up dead.
        host.player.func_70097_a(new EntityDamageSource("mob", enemy), 1000.0F);
        assertEquals(SurvivalState.FAILED, second.getState());
        assertEquals("KNOCKED_OUT", second.getEndReason());
        assertFalse(host.player.field_70128_L);
        assertTrue(host.player.func_110143_aJ() > 0.0F);
        assertTrue(enemy.field_70128_L);
    }

    @Test
    public void hudShowsTheFightAndTheOpponentTransformsAsItLosesHealth() {
        // "close" shuts any screen left open by the previous test before the haki run starts.
        String out = ModTestSupport.run(host, "close", "/hex survival haki", "tick", "hud");
        assertTrue(out, out.contains("started: HEX_HAKI"));
        assertTrue(out, out.contains("ROUND 1") && out.contains("FIGHTING") && out.contains("VS "));
        assertTrue(out, out.contains("BODY --"));
        EntityLivingBase enemy = opponent(host);
        int id = enemy.func_145782_y();
        assertEquals(0, SurvivalTransformAnimationClientState.getLogicalStage(id));
        while (enemy.func_110143_aJ() > enemy.func_110138_aP() * 0.74F) ModTestSupport.run(host, "hit " + id);
        // After 20 ticks the client state reports stage 1 with the transformation still playing,
        // and the encounter counts one transformation.
        out = ModTestSupport.run(host, "tick 20", "hud");
        assertEquals(1, SurvivalTransformAnimationClientState.getLogicalStage(id));
        assertTrue(SurvivalTransformAnimationClientState.isTransforming(id));
        assertTrue(out, out.contains("transforms: SSJ") && out.contains("COMBO"));
        assertEquals(1, HexSurvivalManager.INSTANCE.getRun().getCurrentRound().getEncounter().getOpponentTransformations());
        // GUI action 1 sent during FIGHTING ends the run, so the manager holds none afterward.
        HexSurvivalEncounterController.onGuiAction(host.player, SurvivalState.FIGHTING.ordinal(), 1);
        assertNull(HexSurvivalManager.INSTANCE.getRun());
    }
}
