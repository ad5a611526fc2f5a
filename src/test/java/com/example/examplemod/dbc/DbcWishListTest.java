/*
 * Checks that starting the mod registers the Haki wish item and appends its wish entries after
 * DBC's own, both to the Shenron list wishS and to the Porunga list wishP. Calling registration
 * again adds nothing. Wishes granted through the wish command either unlock a skill version or
 * give the item their entry lists, depending on the wish index.
 */
package com.example.examplemod.dbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.compat.jrmc.HexJrmcTechBridge;
import com.example.examplemod.ModTestSupport;
import com.example.examplemod.compat.DbcHakiWishIntegration;

import JinRyuu.DragonBC.common.DBCH;
import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.item.Item;

/** The start appends the Haki wishes to DBC's Shenron and Porunga wish lists, once. */
public class DbcWishListTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.SERVER);
    }

    @Test
    public void hakiWishesAreAppendedOnceAfterDbcsOwn() {
        // Looks up the item registered under WISH_ITEM_ID and expects the mod's Haki wish item.
        assertEquals(ExampleMod.HAKI_SWORD_EXP_WISH, Item.field_150901_e.func_82594_a(DbcHakiWishIntegration.WISH_ITEM_ID));
        // Index 0 is DBC's own entry and indexes 1 to 7 are the Haki entries, eight in all.
        assertEquals(8, DBCH.wishS.size());
        assertEquals("minecraft:diamond;+;5;+;0", DBCH.wishS.get(0));
        assertEquals("hexcolortext:haki_sword_exp_wish;+;1;+;0", DBCH.wishS.get(1));
        assertEquals("hexcolortext:haki_sword_exp_wish;+;1;+;12", DBCH.wishS.get(7));
        assertEquals("hexcolortext:haki_sword_exp_wish;+;1;+;13", DBCH.wishP.get(7));

        // A second registration returns true but leaves both lists at eight entries.
        assertTrue(DbcHakiWishIntegration.ensureRegistered());
        assertEquals(8, DBCH.wishS.size());
        assertEquals(8, DBCH.wishP.size());
    }

    @Test
    public void skillWishesUnlockTheNextVersionAndOtherWishesGiveDbcsItem() {
        // Turns on skill unlocks for wishes. Being a static field, it stays on for later code in
        // the same JVM.
        ModConfig.dragonBallSkillWishUnlocks = true;
        String out = ModTestSupport.run(host, "wish 7", "wish 7 Porunga");
        assertTrue(out, out.contains("Your wish is granted: Dragon Fist Rush in tech slot 1."));
        assertEquals(1, HexSkillNBT.getDragonFistLevel(host.player, "normal"));
        assertEquals(1, HexSkillNBT.getDragonFistLevel(host.player, "rush"));
        assertTrue(HexJrmcTechBridge.listTechs(host.player).startsWith("1: Dragon Fist Rush"));
        // The skill wishes give no item, so the first inventory slot stays empty; wish 1 then puts
        // the Haki wish item there.
        assertEquals(null, host.player.field_71071_by.field_70462_a[0]);

        ModTestSupport.run(host, "wish 1");
        assertEquals(ExampleMod.HAKI_SWORD_EXP_WISH, host.player.field_71071_by.field_70462_a[0].func_77973_b());
    }
}
