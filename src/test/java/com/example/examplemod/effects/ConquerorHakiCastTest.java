/*
 * Checks the Conqueror's Haki cast sent as a server packet. Without awakening it is refused and no
 * effect packet goes out. With too little Ki it is refused and no cooldown sync goes out. Once
 * paid, it sends effect packets to the client, slows the weak nearby mob, charges Ki and starts a
 * cooldown the HUD counts down. A recast inside the cooldown sends no effects, only the cooldown
 * sync, and charges nothing.
 */
package com.example.examplemod.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.haki.HakiMasteryData;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.Potion;

/** Packet 60 casts Conqueror's Haki; packet 61 effects reach the client, the cooldown (type 23) the HUD. */
public class ConquerorHakiCastTest {
    private static final String CAST = "send server PacketConquerorHakiCast";
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    @Test
    public void castBurstsOverwhelmsClashesAndCoolsDown() {
        String out = ModTestSupport.run(host, "dbc jrmcEnrgy 1000", "dbc jrmcEnrgyF 1000", CAST);
        assertTrue(out, out.contains("You have not awakened Conqueror's Haki."));
        assertFalse(out, out.contains("PacketConquerorHakiFX"));

        // Armament awakening plus the Ryuo and Conqueror unlock exps make the cast available; the
        // Ki check is what stops it next.
        HakiMasteryData.addArmamentAwakeningExp(host.player, HakiMasteryData.ARMAMENT_AWAKENING_EXP, "test");
        HakiMasteryData.addMasteryExp(host.player, "armament", HakiMasteryData.RYUO_UNLOCK_EXP, "test");
        HakiMasteryData.addMasteryExp(host.player, "ryuo", HakiMasteryData.CONQUEROR_UNLOCK_EXP, "test");
        ModTestSupport.run(host, "dbc jrmcEnrgy 100");
        out = ModTestSupport.run(host, CAST);
        assertTrue(out, out.contains("Conqueror's Haki needs 150 Ki"));
        assertFalse(out, out.contains("PacketHakiSlashCooldownSync"));

        ModTestSupport.run(host, "dbc jrmcEnrgy 1000", "spawn 20 0 4", "spawn 500 0 -5", "spawn 20 0 30");
        // The three mobs are the last three entries of the loaded entity list, in spawn order: 20
        // health at 4 blocks, 500 health at -5, and 20 health 30 blocks away.
        EntityLivingBase weak = (EntityLivingBase) host.world.field_72996_f.get(host.world.field_72996_f.size() - 3);
        EntityLivingBase boss = (EntityLivingBase) host.world.field_72996_f.get(host.world.field_72996_f.size() - 2);
        EntityLivingBase far = (EntityLivingBase) host.world.field_72996_f.get(host.world.field_72996_f.size() - 1);
        out = ModTestSupport.run(host, CAST, "hud", "world");
        assertEquals(out, 3, count(out, "to client: PacketConquerorHakiFX"));
        assertNotNull(weak.func_70660_b(Potion.field_76421_d));
        // Only the weak mob near the player is slowed; the 500-health mob and the mob 30 blocks
        // off are not.
        assertNull(boss.func_70660_b(Potion.field_76421_d));
        assertNull(far.func_70660_b(Potion.field_76421_d));
        // 1000 - 150 = 850 Ki.
        assertEquals(850, JinRyuu.JRMCore.JRMCoreH.nbt(host.player).func_74762_e("jrmcEnrgy"));
        // Either reading passes, leaving a tick of slack in when the HUD is drawn.
        assertTrue(out, out.contains("[Draw] Conqueror's Haki 30.0s") || out.contains("[Draw] Conqueror's Haki 29.9s"));
        assertFalse(out, out.contains("rendered the world: 0 vertices"));

        out = ModTestSupport.run(host, "tick 20", CAST, "hud");
        assertEquals(out, 0, count(out, "PacketConquerorHakiFX"));
        assertTrue(out, out.contains("to client: PacketHakiSlashCooldownSync"));
        // Twenty ticks later the HUD shows about one second less, and the refused recast leaves Ki
        // at 850.
        assertTrue(out, out.contains("[Draw] Conqueror's Haki 29.0s") || out.contains("[Draw] Conqueror's Haki 28.9s"));
        assertEquals(850, JinRyuu.JRMCore.JRMCoreH.nbt(host.player).func_74762_e("jrmcEnrgy"));
    }

    /**
     * Counts occurrences of part in text. The search restarts one character after each match, so
     * overlapping matches count too. An absent part gives 0.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }
}
