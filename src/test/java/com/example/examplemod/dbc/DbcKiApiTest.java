/*
 * Checks Ki payment through HexDBCPlayerEnergy and the percentage getters of HexDBCStatsHelper,
 * using a player whose JRMC values are set by dbc commands. One host is started server-side and
 * shared by the class. Ki, Body, Stamina and the skill slots are set before anything is paid, so
 * the KF and KP slot entries can reduce each cost.
 */
package com.example.examplemod.dbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.server.HexDBCPlayerEnergy;
import com.example.examplemod.server.HexDBCStatsHelper;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

/** Paying Ki through HexDBCPlayerEnergy, and the stats getters on the player's JRMC values. */
public class DbcKiApiTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.SERVER);
    }

    @Test
    public void consumeKiPaysTheReducedCostOrTellsThePlayerWhatIsMissing() {
        ModTestSupport.run(host, "dbc jrmcEnrgy 1000", "dbc jrmcEnrgyF 2000", "dbc jrmcBdy 300", "dbc jrmcBdyF 600",
                "dbc jrmcStamina 50", "dbc jrmcStaminaF 200", "dbc jrmcSSlts KF4,KP1");
        assertTrue(HexDBCPlayerEnergy.consumeKi(host.player, 10, 100, true, "Test Skill"));
        // 10% of 2000 = 200, less 14% for KF 5 + KP 2.
        assertEquals(828, HexDBCStatsHelper.getKiCurrent(host.player));

        // Half of the 2000 maximum is 1000, and 14% less is 860. That is more than the 828 left,
        // so the call refuses, charges nothing and queues a chat line.
        assertFalse(HexDBCPlayerEnergy.consumeKi(host.player, 50, 100, true, "Test Skill"));
        // The empty run returns the pending output; its first line carries the chat prefix, which
        // is cut off before comparing.
        assertEquals("[Skills] Test Skill needs 860 Ki. Current: 828.", host.run("").get(0).substring("[Chat] ".length()));
        assertEquals(828, HexDBCStatsHelper.getKiCurrent(host.player));

        assertEquals(2000, HexDBCStatsHelper.getKiMax(host.player));
        // 828 of 2000 is 41.4%; Body 300 of 600 is 50% and Stamina 50 of 200 is 25%.
        assertEquals(41.4F, HexDBCStatsHelper.getKiPercentage(host.player), 0.001F);
        assertEquals(50.0F, HexDBCStatsHelper.getBodyPercentage(host.player), 0.001F);
        assertEquals(25.0F, HexDBCStatsHelper.getStaminaPercentage(host.player), 0.001F);
    }
}
