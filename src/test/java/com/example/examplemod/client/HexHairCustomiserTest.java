package com.example.examplemod.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.client.gui.GuiHexHairColor;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexHairColorApply;
import com.example.examplemod.network.PacketHexNpcHairApply;
import com.example.examplemod.npc.hair.HexNpcHairData;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import hexhost.NpcDisplayEditor;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Hex Hair customiser for the player (packets 13, 14, 12) and for an NPC (display editor buttons, packets 46, 47). */
public class HexHairCustomiserTest {
    private static Host host;

    @BeforeClass
    public static void start() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    @Test
    public void playerAppliesAndClearsProfile() {
        HexFracNet.CHANNEL.sendToServer(new PacketHexHairColorApply(true, 0, false));
        // The panel sits at 10,10 on the 427x240 screen: the picker's top-right corner is full red.
        String out = ModTestSupport.run(host, "send client PacketHexHairGuiOpen", "button 10", "button 901", "button 101", "gui");
        // Opening the first colour picker shows its label and white as the starting colour.
        assertTrue(out, out.contains("[Draw] Pick Color 1\n[Draw] #FFFFFF"));
        ModTestSupport.run(host, "click 268 66", "button 301", "tick",
                "button 902", "button 20", "click 340 208", "key 14", "key 14", "key 2 1", "key 6 5", "key 11 0",
                "button 903", "button 222");
        out = ModTestSupport.run(host, "button 1");
        assertTrue(out, out.contains("PacketHexHairSync"));

        // Both the server-stored profile and the client snapshot must carry the same values.
        NBTTagCompound stored = HexNpcHairData.copyFromPlayer(host.player);
        NBTTagCompound synced = HexHairHooks.snapshotClientHairProfile(host.player);
        for (NBTTagCompound p : new NBTTagCompound[] { stored, synced }) {
            assertTrue(p.func_74767_n("Enabled"));
            // The click on the picker's top-right corner gives pure red.
            assertEquals(0xFF0000, p.func_74762_e("Color"));
            assertEquals("split", p.func_74779_i("OverlayMode"));
            assertEquals(95, p.func_74762_e("SplitPct"));
            assertEquals("pulse", p.func_74779_i("AnimMode"));
        }

        ModTestSupport.run(host, "button 900", "button 2");
        // Clearing leaves the stored compound empty and the client profile disabled.
        assertTrue(HexNpcHairData.copyFromPlayer(host.player).func_82582_d());
        assertFalse(HexHairHooks.snapshotClientHairProfile(host.player).func_74767_n("Enabled"));
    }

    @Test
    public void npcButtonsCopyThePlayersHair() {
        HexFracNet.CHANNEL.sendToServer(new PacketHexHairColorApply(false, true, true, "replace", 0x00FF00, -1, -1, -1,
                "gradient", "front", 40, 4, "wave", 150, false, false, -1, false));
        // The player's DBC hair (a numeric hair code) goes along as the NPC's base hair and override code, in tweak mode.
        String code = new String(new char[784]).replace('\0', '7');
        // A missing PlayerPersisted reads as a detached compound, so it is written back below to
        // take effect.
        NBTTagCompound persisted = host.player.getEntityData().func_74775_l("PlayerPersisted");
        persisted.func_74778_a("jrmcDNSH", code);
        host.player.getEntityData().func_74782_a("PlayerPersisted", persisted);
        ModTestSupport.run(host, "close", "spawn");
        Entity npc = host.nearestMob();
        // Button 18761 copies the player's hair onto the NPC and sends packet 46.
        String out = ModTestSupport.run(host, "npcdisplay", "gui", "button 18761", "tick");
        assertTrue(out, out.contains("\"HEX HAIR\"") && out.contains("\"COPY ME\"") && out.contains("PacketHexNpcHairApply"));
        NBTTagCompound copied = HexNpcHairData.snapshot(npc);
        assertEquals("tweak", copied.func_74779_i("Mode"));
        assertEquals(0x00FF00, copied.func_74762_e("Color"));
        assertEquals(code, copied.func_74779_i("OverrideCode"));
        // The copied code also reaches the open display editor's hair field.
        assertEquals(code, ((NpcDisplayEditor) host.mc.field_71462_r).display.hairCode);

        // Button 18760 opens the hair customiser for the NPC.
        ModTestSupport.run(host, "button 18760");
        assertTrue(host.mc.field_71462_r instanceof GuiHexHairColor);
        assertTrue(ModTestSupport.run(host, "gui").contains("Hex NPC Hair Customizer"));

        // The server takes an NPC's hair only from a player in creative mode.
        host.player.field_71075_bZ.field_75098_d = false;
        // Outside creative the clear request is refused, so the NPC's hair must stay.
        HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(npc.func_145782_y(), true, null));
        assertFalse(HexNpcHairData.snapshot(npc).func_82582_d());
        host.player.field_71075_bZ.field_75098_d = true;
        // In creative the same request clears the NPC's hair.
        HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(npc.func_145782_y(), true, null));
        assertTrue(HexNpcHairData.snapshot(npc).func_82582_d());
    }
}
