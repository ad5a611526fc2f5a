/*
 * Checks that a Ki Fist melee hit, whose Ki DBC drains natively, gets part of that drain back when
 * its window settles. The window settles on the following tick or at logout. Ki that a Hex skill
 * pays while the window is open is not refunded. Each test starts from 1000 of 2000 Ki with KF4 in
 * the skill slots.
 */
package com.example.examplemod.dbc;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.server.HexDBCPlayerEnergy;

import JinRyuu.JRMCore.JRMCoreH;
import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

/** DBC drains Ki for a Ki Fist punch; the window settles and refunds the Ki Fist reduction of it. */
public class DbcNativeMeleeKiTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.SERVER);
    }

    @Before
    public void kiFistFive() {
        // Clears the persisted tag so values left by an earlier test on the shared host do not
        // carry over.
        host.player.getEntityData().func_82580_o("PlayerPersisted");
        ModTestSupport.run(host, "dbc jrmcEnrgy 1000", "dbc jrmcEnrgyF 2000", "dbc jrmcSSlts KF4");
    }

    @Test
    public void kiFistPunchRefundsFifteenPercentOfTheDrain() {
        ModTestSupport.run(host, "spawn 300", "hit", "tick");
        // After the first tick only the native drain of 100 shows. The refund of 15, which is 15%
        // of 100, lands a tick later: 900 + 15 = 915.
        assertEquals(900, JRMCoreH.getInt(host.player, "jrmcEnrgy"));
        ModTestSupport.run(host, "tick");
        assertEquals(915, JRMCoreH.getInt(host.player, "jrmcEnrgy"));
    }

    @Test
    public void logoutSettlesAndReleasesTheOpenWindow() {
        ModTestSupport.run(host, "spawn 300", "hit", "logout");
        // Logout alone settles the open window, so the refund is already in without any tick.
        assertEquals(915, JRMCoreH.getInt(host.player, "jrmcEnrgy"));
    }

    @Test
    public void hexSkillKiPaidInsideTheWindowIsNotRefundedAgain() {
        ModTestSupport.run(host, "spawn 300", "hit");
        HexDBCPlayerEnergy.consumeKi(host.player, 10, 0, true, "Test");
        ModTestSupport.run(host, "tick 2");
        // 1000 - 100 native - 180 Hex (200 less 10% for KF 5), + 15 refunded of the native 100 only.
        assertEquals(735, JRMCoreH.getInt(host.player, "jrmcEnrgy"));
    }
}
