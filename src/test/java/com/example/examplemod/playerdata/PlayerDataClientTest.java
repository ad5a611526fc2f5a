package com.example.examplemod.playerdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.client.DailyWeeklyClientHooks;
import com.example.examplemod.client.HexHubClientHooks;
import com.example.examplemod.server.HexHubServerFeed;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.nbt.NBTTagCompound;

public class PlayerDataClientTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    @Test
    public void questsCommandSendsTheViewWithTheQuestKeys() {
        String out = ModTestSupport.run(host, "dbc DWQ_daily_kills 4", "dbc HexOther 1", "/hexquests weekly", "tick");
        assertTrue(out, out.contains("[Net] to client: PacketDailyWeeklyOpen"));
        assertEquals(2, DailyWeeklyClientHooks.getView());
        assertEquals(4, DailyWeeklyClientHooks.getQuests().func_74762_e("DWQ_daily_kills"));
        assertFalse(DailyWeeklyClientHooks.getQuests().func_74764_b("HexOther"));
    }

    @Test
    public void hubCommandOpensTheServerModeWithTheFeed() throws Exception {
        Files.write(HexHubServerFeed.getConfigFile().toPath(), "[Welcome]\nRestart at 18:00.\n".getBytes(StandardCharsets.UTF_8));
        String out = ModTestSupport.run(host, "/hexhubserver reload", "/hexhub server", "tick");
        assertTrue(out, out.contains("[Net] to client: PacketHexHub"));
        assertEquals(2, HexHubClientHooks.getMode());
        assertEquals(Arrays.asList("Welcome\nRestart at 18:00."), HexHubClientHooks.getFeed());
    }

    @Test
    public void respawnCleansTransientKeysAndSyncsHakiProgressToTheHud() {
        NBTTagCompound haki = new NBTTagCompound();
        haki.func_74757_a("armamentUnlocked", true);
        haki.func_74772_a("armamentExp", 1200L);
        host.player.getEntityData().func_74775_l("PlayerPersisted").func_74782_a("HexHakiMastery", haki);
        ModTestSupport.run(host, "data HexVoidHudSyncNext 40", "data HexAsuraModeUntil 99", "dbc HexMasterLevel_goku 2");
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerRespawnEvent(host.player));
        assertFalse(host.player.getEntityData().func_74764_b("HexVoidHudSyncNext"));
        assertFalse(host.player.getEntityData().func_74764_b("HexAsuraModeUntil"));
        NBTTagCompound masters = host.player.getEntityData().func_74775_l("PlayerPersisted").func_74775_l("HexColorText").func_74775_l("Masters");
        assertEquals(2, masters.func_74775_l("MasterLevel").func_74762_e("goku"));
        String out = ModTestSupport.run(host, "hud");
        assertTrue(out, out.contains("[Draw] [Haki] Level 2"));
        assertTrue(out, out.contains("[Draw] Armament Lv 2 1200 EXP"));
    }
}
