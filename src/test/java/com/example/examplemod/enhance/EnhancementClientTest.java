/*
 * Checks the client side of equipment enhancement. Covered are the crafting overlay for three
 * swords, the text drawn for a result packet, and the result packet sent when the crafted sword is
 * taken. It also covers the +3 suffix and the lore page of an enhanced item. The inventory is
 * emptied before each test because the host is shared.
 */
package com.example.examplemod.enhance;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.api.LorePagesAPI;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

public class EnhancementClientTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    @Before
    public void emptyInventory() {
        java.util.Arrays.fill(host.player.field_71071_by.field_70462_a, null);
    }

    @Test
    public void craftingOverlayShowsTheAttemptThenTheResultPacket() {
        String out = ModTestSupport.run(host, "give iron_sword", "give iron_sword", "give iron_sword", "craft 0 1 2", "gui");
        assertTrue(out, out.contains("WEAPON ENHANCE"));
        assertTrue(out, out.contains("+0 → +1"));
        assertTrue(out, out.contains("100% SUCCESS"));

        // The packet fields read as success, old level, new level and chance, drawn as +2 → +3
        // (60%).
        out = ModTestSupport.run(host, "send client PacketGemUpgradeResult true 2 3 60", "gui");
        assertTrue(out, out.contains("[Draw] SUCCESS\n[Draw] +2 → +3 (60%)"));

        out = ModTestSupport.run(host, "craft take", "gui");
        assertTrue(out, out.contains("[Net] to client: PacketEquipmentEnhancementResult"));
        assertTrue(out, out.contains("ENHANCED"));
        assertTrue(out, out.contains("100% chance"));
        // Closing the screen keeps the open GUI from carrying into the next test.
        ModTestSupport.run(host, "close");
    }

    @Test
    public void plusThreeItemShowsTheSuffixAndTheLorePage() {
        String out = ModTestSupport.run(host, "give iron_sword", "/hex enhance apply 3", "tooltip");
        assertTrue(out, out.matches("(?s).*\\[Tooltip\\] \\S+ \\+3\n.*"));
        List<String> page = LorePagesAPI.getPages(host.player.func_70694_bm(), host.player).get(0);
        assertTrue(page.toString(), page.get(0).contains(">EQUIPMENT ENHANCEMENT<"));
        // The level line shows the current +3 against +10, the level past which no attempt is
        // allowed.
        assertTrue(page.toString(), page.contains("\u00a77Level: \u00a77\u00a7l+3\u00a7r \u00a77/ <grad #5A1FA8 #9B4DFF #E6C4FF #9B4DFF #5A1FA8 scroll=0.16 styles=l>+10</grad>"));
        assertTrue(page.toString(), page.contains("\u00a77Next attempt: \u00a7f+3 \u00a77\u2192 \u00a7e+4"));
    }
}
