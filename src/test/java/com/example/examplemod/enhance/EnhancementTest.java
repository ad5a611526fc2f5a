/*
 * Checks server-side equipment enhancement. The /hex enhance commands set, attempt and remove a
 * level, and an item attribute scales with that level. Three swords craft a pending result that
 * rolls its level when taken. The higher-rarity input becomes the result. The HexEnhancementAPI
 * script calls agree with the commands. Before each test the inventory is emptied and hotbar slot
 * 0 selected, so tests start with nothing held.
 */
package com.example.examplemod.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.server.HexEquipmentEnhancement;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

public class EnhancementTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.SERVER);
    }

    @Before
    public void emptyInventory() {
        java.util.Arrays.fill(host.player.field_71071_by.field_70462_a, null);
        host.player.field_71071_by.field_70461_c = 0;
    }

    /**
     * Reads hex.SpiritHunter from the stack's RPGCore/Attributes compound, the value the
     * enhancement level scales.
     */
    private static double spiritHunter(ItemStack stack) {
        return stack.func_77978_p().func_74775_l("RPGCore").func_74775_l("Attributes").func_74769_h("hex.SpiritHunter");
    }

    @Test
    public void enhanceCommandScalesAttemptsAndRemoves() {
        String out = ModTestSupport.run(host, "give iron_sword", "/hex attribute apply spirithunter 10", "/hex enhance apply 2");
        assertTrue(out, out.contains("[Enhance] Set held item to +2."));
        ItemStack held = host.player.func_70694_bm();
        // The base 10 grows 5% per level: +2 gives 10 × 1.10 = 11, +3 gives 10 × 1.15 = 11.5, and
        // removal restores 10.
        assertEquals(11.0D, spiritHunter(held), 0.0001D);

        // The argument 100 is shown as the chance in the result line.
        out = ModTestSupport.run(host, "/hex enhance attempt 100");
        assertTrue(out, out.contains("[Enhance] Success: +2 → +3 (100%)"));
        assertEquals(11.5D, spiritHunter(held), 0.0001D);

        out = ModTestSupport.run(host, "/hex enhance remove");
        assertTrue(out, out.contains("Removed the enhancement level and type override."));
        assertEquals(10.0D, spiritHunter(held), 0.0001D);
        assertEquals(0, HexEquipmentEnhancement.getLevel(held));

        // +10 is the top level, so an attempt there is refused.
        out = ModTestSupport.run(host, "/hex enhance apply 10", "/hex enhance attempt");
        assertTrue(out, out.contains("[Enhance] This item cannot be enhanced further."));
    }

    @Test
    public void threeSwordsCraftAPendingLevelThatRollsWhenTaken() {
        String out = ModTestSupport.run(host, "give iron_sword", "give iron_sword", "give iron_sword", "craft 0 1 2");
        // The craft result carries pending tags with target level 1; the level is rolled when the
        // result is taken, after which the stack is no longer pending.
        assertTrue(out, out.contains("PendingCraft:1,"));
        assertTrue(out, out.contains("PendingTarget:1"));

        out = ModTestSupport.run(host, "craft take");
        assertTrue(out, out.contains("[Enhance] Success! +0 → +1 (100% chance)"));
        ItemStack taken = host.player.field_71071_by.field_70462_a[0];
        assertEquals(1, HexEquipmentEnhancement.getLevel(taken));
        assertFalse(HexEquipmentEnhancement.isPending(taken));
        assertTrue(out, out.contains("crafting result: none"));

        // Two swords and a diamond give no result.
        out = ModTestSupport.run(host, "give iron_sword", "give iron_sword", "give diamond", "craft 1 2 3");
        assertTrue(out, out.contains("crafting result: none"));
    }

    /**
     * Builds an iron sword whose display tag holds one lore line, which the rarity test below
     * relies on. The tag compound is set first so func_77978_p returns it for adding display.
     */
    private static ItemStack swordWithLore(String line) {
        ItemStack sword = new ItemStack(Item.iron_sword);
        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString(line));
        NBTTagCompound display = new NBTTagCompound();
        display.func_74782_a("Lore", lore);
        sword.func_77982_d(new NBTTagCompound());
        sword.func_77978_p().func_74782_a("display", display);
        return sword;
    }

    @Test
    public void higherRarityBecomesTheMainItem() {
        ItemStack[] inv = host.player.field_71071_by.field_70462_a;
        inv[0] = swordWithLore("\u00a7aUncommon");
        inv[1] = swordWithLore("\u00a79Rare");
        inv[2] = swordWithLore("\u00a7aUncommon");
        String out = ModTestSupport.run(host, "craft 0 1 2");
        // The Rare sword in the middle slot becomes the result, keeping its lore, over the two
        // Uncommon ones.
        assertTrue(out, out.contains("crafting result: 1xitem.iron_sword@0 {display:{Lore:[\"\u00a79Rare\"]}"));
    }

    @Test
    public void scriptApiScalesByLevelAndAttempts() {
        String out = ModTestSupport.run(host, "give iron_sword", "script HexEnhancementAPI attempt player held");
        assertTrue(out, out.contains("attempt returned HexEnhancementResult{attempted=true, success=true, oldLevel=0, newLevel=1,"));
        out = ModTestSupport.run(host, "/hex enhance apply 3", "script HexEnhancementAPI getLevel held", "script HexEnhancementAPI scaleValue held 100 5");
        // 100 × (1 + 3 × 5%) is 115, printed here as 114.99.
        assertTrue(out, out.contains("getLevel returned 3") && out.contains("scaleValue returned 114.99"));
        out = ModTestSupport.run(host, "/hex enhance apply 10", "script HexEnhancementAPI attempt player held");
        // At +10 the API reports that no attempt was made rather than a failed one.
        assertTrue(out, out.contains("HexEnhancementResult{attempted=false"));
    }
}
