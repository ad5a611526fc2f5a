/*
 * Exercises client-side screens and player data on a client host: the daily and weekly quest
 * screen opened by /hexquests, the hub screen opened by /hexhub, and how respawn, logout and a
 * dimension change clear short-lived entity-data keys and sync haki progress. A hub feed file is
 * written into the config directory before the host starts, so the feed is already loaded when the
 * hub is first drawn. Output lines tagged [Net] record packets sent each way, and [Draw] lines
 * record what a screen or the HUD rendered.
 */
package com.example.examplemod.playerdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.client.DailyWeeklyClientHooks;
import com.example.examplemod.client.HexHubClientHooks;
import com.example.examplemod.server.HexHubServerFeed;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.nbt.NBTTagCompound;

public class PlayerDataClientTest {
    private static Host host;

    @BeforeClass
    public static void startMod() throws Exception {
        File config = ModTestSupport.configDir();
        config.mkdirs();
        // The file has to exist before Host.start because the hub test expects the feed loaded at
        // start; the [Welcome] title and its one text line form a single post.
        Files.write(new File(config, "hexcolortext-hubserver.txt").toPath(), "[Welcome]\nRestart at 18:00.\n".getBytes(StandardCharsets.UTF_8));
        host = Host.start(Side.CLIENT, config);
    }

    @Test
    public void questsCommandOpensTheScreenWithTheQuestKeysAndItsTabsAskTheServer() {
        // Only DWQ_ keys reach the screen; HexOther, set in the same call, is not copied into the
        // client's quest compound.
        String out = ModTestSupport.run(host, "dbc DWQ_daily_kills 4", "dbc HexOther 1", "/hexquests daily", "tick", "gui");
        assertTrue(out, out.contains("[Net] to client: PacketDailyWeeklyOpen"));
        assertTrue(out, out.contains("[Draw] Daily/Weekly - Daily\n[Draw] DWQ_daily_kills 4\n"));
        assertFalse(DailyWeeklyClientHooks.getQuests().func_74764_b("HexOther"));
        // Button 2 switches to the Weekly tab, which sends a request to the server instead of
        // reusing the daily data.
        out = ModTestSupport.run(host, "button 2", "tick", "gui");
        assertTrue(out, out.contains("[Net] to server: PacketDailyWeeklyRequest"));
        assertTrue(out, out.contains("[Draw] Daily/Weekly - Weekly"));
        // Button 3 closes the screen, leaving no current screen.
        ModTestSupport.run(host, "button 3");
        assertNull(host.mc.field_71462_r);
    }

    @Test
    public void hubCommandOpensTheScreenWithTheFeedLoadedAtTheStart() {
        String out = ModTestSupport.run(host, "/hexhub server", "tick", "gui");
        assertTrue(out, out.contains("[Draw] Hex Hub - Server\n[Draw] Welcome\n[Draw] Restart at 18:00.\n"));
        // Plain /hexhub opens the Normal tab, which does not show the server feed.
        out = ModTestSupport.run(host, "/hexhub", "tick", "gui");
        assertTrue(out, out.contains("[Draw] Hex Hub - Normal"));
        assertFalse(out, out.contains("Welcome"));
        ModTestSupport.run(host, "button 0");
        assertNull(host.mc.field_71462_r);
    }

    @Test
    public void respawnLogoutAndDimensionChangeCleanTransientKeysAndSyncHakiProgress() {
        NBTTagCompound haki = new NBTTagCompound();
        haki.func_74757_a("armamentUnlocked", true);
        haki.func_74772_a("armamentExp", 1200L);
        // Haki progress is placed under PlayerPersisted so that respawn has something to sync.
        host.player.getEntityData().func_74775_l("PlayerPersisted").func_74782_a("HexHakiMastery", haki);
        // Two runtime keys are set at the top level of entity data, plus one flat master level
        // key.
        ModTestSupport.run(host, "data HexVoidHudSyncNext 40", "data HexAsuraModeUntil 99", "dbc HexMasterLevel_goku 2");
        ModTestSupport.run(host, "respawn");
        assertFalse(host.player.getEntityData().func_74764_b("HexVoidHudSyncNext"));
        assertFalse(host.player.getEntityData().func_74764_b("HexAsuraModeUntil"));
        // After respawn the flat master level is found under HexColorText, then Masters, then
        // MasterLevel.
        NBTTagCompound masters = host.player.getEntityData().func_74775_l("PlayerPersisted").func_74775_l("HexColorText").func_74775_l("Masters");
        assertEquals(2, masters.func_74775_l("MasterLevel").func_74762_e("goku"));
        String out = ModTestSupport.run(host, "hud");
        // 1200 armament EXP shows on the HUD as level 2.
        assertTrue(out, out.contains("[Draw] [Haki] Level 2"));
        assertTrue(out, out.contains("[Draw] Armament Lv 2 1200 EXP"));

        ModTestSupport.run(host, "data HexVoidHudSyncNext 40", "data HexAsuraModeUntil 99", "logout");
        assertFalse(host.player.getEntityData().func_74764_b("HexVoidHudSyncNext"));
        assertFalse(host.player.getEntityData().func_74764_b("HexAsuraModeUntil"));
        // The HUD after the dimension change shows 1500 EXP at level 3, so the sync sent on that
        // change carries the new value.
        haki.func_74772_a("armamentExp", 1500L);
        out = ModTestSupport.run(host, "data HexAsuraModeUntil 99", "dimension -1");
        assertFalse(host.player.getEntityData().func_74764_b("HexAsuraModeUntil"));
        assertEquals(-1, host.player.field_71093_bK);
        assertTrue(out, out.contains("[Net] to client: PacketHakiProgressSync"));
        out = ModTestSupport.run(host, "hud");
        assertTrue(out, out.contains("[Draw] Armament Lv 3 1500 EXP"));
    }
}
