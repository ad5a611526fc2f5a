package com.example.examplemod.dbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModTestSupport;
import com.example.examplemod.compat.DbcHakiWishIntegration;

import JinRyuu.DragonBC.common.DBCH;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.item.Item;

/** D4: the start appends the Haki wishes to DBC's Shenron and Porunga wish lists, once. */
public class DbcWishListTest {
    @BeforeClass
    public static void startMod() {
        ModTestSupport.start(Side.SERVER);
    }

    @Test
    public void hakiWishesAreAppendedOnceAfterDbcsOwn() {
        assertEquals(ExampleMod.HAKI_SWORD_EXP_WISH, Item.field_150901_e.func_82594_a(DbcHakiWishIntegration.WISH_ITEM_ID));
        assertEquals(8, DBCH.wishS.size());
        assertEquals("minecraft:diamond;+;5;+;0", DBCH.wishS.get(0));
        assertEquals("hexcolortext:haki_sword_exp_wish;+;1;+;0", DBCH.wishS.get(1));
        assertEquals("hexcolortext:haki_sword_exp_wish;+;1;+;12", DBCH.wishS.get(7));
        assertEquals("hexcolortext:haki_sword_exp_wish;+;1;+;13", DBCH.wishP.get(7));

        assertTrue(DbcHakiWishIntegration.ensureRegistered());
        assertEquals(8, DBCH.wishS.size());
        assertEquals(8, DBCH.wishP.size());
    }
}
