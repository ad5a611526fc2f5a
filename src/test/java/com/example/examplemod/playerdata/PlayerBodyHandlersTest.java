/*
 * Checks the player death and body handlers on a server host. A /kill normally kills the player
 * and zeroes jrmcBdy, unless a totem item with a set display name is carried. A respawn restores
 * the body to its maximum, and an orb item with a set display name restores body in timed pulses
 * followed by a cooldown. Before each test the player is revived with 20 health and an empty
 * 36-slot inventory, and fixed jrmc values are set through the host's dbc command. Body values are
 * read back from the PlayerPersisted compound of the player's entity data.
 */
package com.example.examplemod.playerdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class PlayerBodyHandlersTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.SERVER);
    }

    /** A living DBC player (stand-in values): body max 10 a CON, so 1000. */
    @Before
    public void dbcPlayer() {
        // Clearing the dead flag and resetting health lets the same player object go through /kill
        // again.
        host.player.field_70128_L = false;
        host.player.func_70606_j(20.0F);
        host.player.field_71071_by.field_70462_a = new ItemStack[36];
        ModTestSupport.run(host, "dbc jrmcBdy 1000", "dbc jrmcEnrgy 100", "dbc jrmcStamina 100", "dbc jrmcRace 1",
                "dbc jrmcPwrtyp 1", "dbc jrmcClass 0", "dbc jrmcStrI 10", "dbc jrmcCnsI 100", "dbc jrmcAlv 1");
    }

    private static NBTTagCompound persisted() {
        return host.player.getEntityData().func_74775_l("PlayerPersisted");
    }

    /**
     * Builds a stack of a fresh Item whose tag holds only a display name; totem and orb are passed
     * this way, with the formatting code as part of the name.
     */
    private static ItemStack named(String name) {
        ItemStack stack = new ItemStack(new Item());
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", name);
        stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74782_a("display", display);
        return stack;
    }

    @Test
    public void killEndsInDeathAndZeroesTheBodyUnlessATotemIsCarried() {
        String out = ModTestSupport.run(host, "/kill");
        assertTrue(out, out.contains("Ouch. That looks like it hurt."));
        assertTrue(host.player.field_70128_L);
        assertEquals(0, persisted().func_74762_e("jrmcBdy"));
        assertTrue(persisted().func_74767_n("jrmcDamaged"));

        // Calling the @Before method directly revives the player for a second /kill within the
        // same test.
        dbcPlayer();
        host.player.field_71071_by.field_70462_a[3] = named("\u00a76Legacy Totem");
        out = ModTestSupport.run(host, "/kill");
        assertTrue(out, out.contains("Your totem saved you."));
        assertFalse(host.player.field_70128_L);
        // The totem is taken from its slot, and the body is left at 1 instead of 0.
        assertEquals(null, host.player.field_71071_by.field_70462_a[3]);
        assertEquals(1, persisted().func_74762_e("jrmcBdy"));
    }

    @Test
    public void respawnAfterNormalDeathRepairsTheBody() {
        ModTestSupport.run(host, "dbc jrmcBdy 0");
        // Posting the respawn event on the FML bus runs the handler; body 0 comes back as the 1000
        // maximum, and the temporary repair key is not left behind.
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerRespawnEvent(host.player));
        assertEquals(1000, persisted().func_74762_e("jrmcBdy"));
        assertFalse(host.player.getEntityData().func_74764_b("HexJrmNormalDeathBodyRepairUntil"));
    }

    @Test
    public void nextGenOrbHealsTheBodyInPulsesWithACooldown() {
        // Without the orb, 100 ticks leave the body unchanged at 100.
        ModTestSupport.run(host, "dbc jrmcBdy 100", "tick 100");
        assertEquals(100, persisted().func_74762_e("jrmcBdy"));

        host.player.field_71071_by.field_70462_a[5] = named("\u00a7bNextGen Orb");
        // Pulse of 100 ticks: 5% of 1000 every 20 ticks, then 600 ticks of cooldown.
        ModTestSupport.run(host, "tick 100");
        // The 100-tick pulse holds five 20-tick steps of 5% of 1000, so 100 + 5 * 50 = 350.
        assertEquals(350, persisted().func_74762_e("jrmcBdy"));
        // The 601 ticks after the pulse add nothing; the single tick after them starts a new pulse
        // with a 50-point heal, 350 to 400.
        ModTestSupport.run(host, "tick 601");
        assertEquals(350, persisted().func_74762_e("jrmcBdy"));
        ModTestSupport.run(host, "tick 1");
        assertEquals(400, persisted().func_74762_e("jrmcBdy"));
    }
}
