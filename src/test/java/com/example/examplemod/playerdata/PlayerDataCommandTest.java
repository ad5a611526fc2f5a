/*
 * Runs the /hexdata maintenance commands and the /hexhubserver feed reload on a server host. The
 * first test plants legacy Hex keys both at the top level of the player's entity data and in its
 * PlayerPersisted compound. It then follows them through scan, organize, runtime, masters, clean
 * and sockets, checking each report's counts and where each key ends up. The second test reloads a
 * missing, a valid and a malformed feed file, showing that a failed parse keeps the posts from the
 * last good load.
 */
package com.example.examplemod.playerdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.server.HexHubServerFeed;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.nbt.NBTTagCompound;

public class PlayerDataCommandTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.SERVER);
    }

    @Test
    public void hexdataMovesLegacySectionsAndLeavesFlatKeys() {
        NBTTagCompound skills = new NBTTagCompound();
        skills.func_74768_a("DragonFistNormal", 1);
        NBTTagCompound persisted = host.player.getEntityData().func_74775_l("PlayerPersisted");
        persisted.func_74782_a("HexSkills", skills);
        // The legacy sections are a HexSkills compound under PlayerPersisted and a copy of it as
        // HexHakiMastery at the top level of entity data.
        host.player.getEntityData().func_74782_a("HexHakiMastery", skills.func_74737_b());
        // "data" lines write at the top level of entity data and "dbc" lines write into
        // PlayerPersisted, as the checks below read them back.
        String out = ModTestSupport.run(host, "data HexHakiLastSweepTick 5", "data HexVoidHudSyncNext 40",
                "dbc HexSurvivalRunId 3", "dbc DWQ_daily_kills 4", "dbc HexMasterLevel_goku 2", "dbc HexMasterPortrait_goku abc",
                "/hexdata scan");
        // Before anything moves, scan counts one legacy runtime section and one legacy persistent
        // section.
        assertTrue(out, out.contains("legacyRuntime=1 legacyPersistent=1 organizedRuntime=0"));

        out = ModTestSupport.run(host, "/hexdata organize");
        // Organize moves both sections into HexColorText as HakiMastery and CustomSkills, and the
        // top-level HexHakiMastery is gone afterward.
        assertTrue(out, out.contains("Organized 2 Hex NBT entries for Player. runtime=1 persistent=1"));
        assertTrue(out, out.contains("Sections: HakiMastery=1, CustomSkills=1"));
        NBTTagCompound data = host.player.getEntityData();
        // Flat keys such as HexHakiLastSweepTick, HexSurvivalRunId and DWQ_daily_kills stay where
        // they were written.
        assertEquals(5, data.func_74762_e("HexHakiLastSweepTick"));
        NBTTagCompound hex = persisted.func_74775_l("HexColorText");
        assertEquals(3, persisted.func_74762_e("HexSurvivalRunId"));
        assertEquals(1, hex.func_74775_l("CustomSkills").func_74762_e("DragonFistNormal"));
        assertEquals(1, hex.func_74775_l("HakiMastery").func_74762_e("DragonFistNormal"));
        assertEquals(4, persisted.func_74762_e("DWQ_daily_kills"));
        assertFalse(data.func_74764_b("HexHakiMastery"));

        out = ModTestSupport.run(host, "/hexdata runtime", "/hexdata masters", "/hexdata scan");
        // The runtime command reports one key removed, and HexVoidHudSyncNext is no longer
        // present.
        assertTrue(out, out.contains("Removed 1 runtime key(s) from Player."));
        assertFalse(data.func_74764_b("HexVoidHudSyncNext"));
        // The masters command moves the level and portrait keys, counted as 2, and trims one
        // portrait cache.
        assertTrue(out, out.contains("Organized 2 master key(s) and trimmed 1 HexMaster portrait cache(s)"));
        assertEquals(2, hex.func_74775_l("Masters").func_74775_l("MasterLevel").func_74762_e("goku"));
        // Afterwards scan finds no legacy keys, three organized persistent sections and one
        // master.
        assertTrue(out, out.contains("legacyRuntime=0 legacyPersistent=0 organizedRuntime=0 organizedPersistent=3 masters=1"));

        out = ModTestSupport.run(host, "/hexdata clean", "/hexdata scan Nobody");
        assertTrue(out, out.contains("Organized 0 and cleaned 0 Hex NBT entries for Player."));
        // Scanning an unknown player name prints the not-found translation key.
        assertTrue(out, out.contains("commands.generic.player.notFound"));

        out = ModTestSupport.run(host, "give iron_sword", "itemdata Socket0/GemStack/Count 0", "/hexdata sockets");
        // A socket GemStack with count 0 on the given sword is trimmed.
        assertTrue(out, out.contains("Trimmed 1 socket GemStack entries for Player."));
    }

    @Test
    public void hubServerFeedReloadsAndBrokenFileKeepsTheLoadedFeed() throws Exception {
        // The path comes from the feed class, and no file exists there yet, so the first reload
        // fails.
        File file = HexHubServerFeed.getConfigFile();
        String out = ModTestSupport.run(host, "/hexhubserver path", "/hexhubserver reload");
        assertTrue(out, out.contains("[HexHub] Server feed: " + file.getAbsolutePath()));
        assertTrue(out, out.contains("Reload failed: no feed file at"));

        // The "#" line is skipped, and each [Title] starts a post made of the title and its lines
        // joined by newlines, so this file gives two posts.
        Files.write(file.toPath(), "# feed\n[Welcome]\nRestart at 18:00.\n[Event]\nDouble EXP.\n".getBytes(StandardCharsets.UTF_8));
        out = ModTestSupport.run(host, "/hexhubserver reload");
        assertTrue(out, out.contains("Reloaded and synced the server feed."));
        assertEquals("Welcome\nRestart at 18:00.", HexHubServerFeed.getPosts().get(0));
        assertEquals(2, HexHubServerFeed.getPosts().size());

        Files.write(file.toPath(), "Double EXP.\n[Event\n".getBytes(StandardCharsets.UTF_8));
        out = ModTestSupport.run(host, "/hexhubserver reload");
        assertTrue(out, out.contains("Reload failed: line 1: text before the first [Title]"));
        assertEquals(2, HexHubServerFeed.getPosts().size());
    }
}
