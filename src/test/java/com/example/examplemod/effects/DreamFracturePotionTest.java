/*
 * Checks a thrown Dream Fracture potion. Zombies within its radius are marked and the thrower is
 * not. A marked mob takes more damage from the player and deals less to it, while a mob outside
 * the radius is unchanged.
 */
package com.example.examplemod.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.entity.EntityLivingBase;

/** A thrown Dream Fracture potion marks the mobs in its radius; marked mobs take more and deal less. */
public class DreamFracturePotionTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.SERVER);
    }

    @Test
    public void thrownPotionMarksMobsInRadiusOnly() {
        ModTestSupport.run(host, "spawn 20 0 4", "spawn 20 1 5", "spawn 20 0 14");
        EntityLivingBase near = mob(0), beside = mob(1), far = mob(2);
        // Two potions are given so the held stack still shows one left after the throw.
        String out = ModTestSupport.run(host, "give hexcolortext:dream_fracture_potion 2", "use", "tick 4");
        assertTrue(out, out.contains("holding 1xitem.hexcolortext.dream_fracture_potion"));

        out = ModTestSupport.run(host, "attack player " + near.func_145782_y() + " 10", "attack player " + beside.func_145782_y() + " 10",
                "attack player " + far.func_145782_y() + " 10");
        // A hit of 10 takes 12 from each marked zombie (20 to 8) and 10 from the far one (20 to
        // 10).
        assertEquals(8.0F, near.func_110143_aJ(), 0.01F);
        assertEquals(8.0F, beside.func_110143_aJ(), 0.01F);
        assertEquals(10.0F, far.func_110143_aJ(), 0.01F);
        assertEquals("the thrower is not marked", 20.0F, host.player.func_110143_aJ(), 0.01F);

        ModTestSupport.run(host, "attack " + near.func_145782_y() + " player 4", "tick 3");
        // The marked zombie's 4 damage arrives as 3 (20 to 17); the unmarked zombie's arrives as
        // the full 4 (17 to 13).
        assertEquals(17.0F, host.player.func_110143_aJ(), 0.01F);
        ModTestSupport.run(host, "attack " + far.func_145782_y() + " player 4", "tick 3");
        assertEquals(13.0F, host.player.func_110143_aJ(), 0.01F);
    }

    /**
     * Returns the index-th zombie in loaded-entity order. seen counts up only for zombies, because
     * && skips seen++ for other entities.
     */
    private static EntityLivingBase mob(int index) {
        int seen = 0;
        for (Object o : host.world.field_72996_f) {
            if (o instanceof net.minecraft.entity.monster.EntityZombie && seen++ == index) return (EntityLivingBase) o;
        }
        throw new AssertionError("no mob " + index);
    }
}
