/*
 * Checks a Dragon Fist rush run through HexDragonFistAPI on a client-side host. The dragon entity
 * joins the world, the Ki cost is taken, the HUD draws the cooldown and the target mob is hurt. A
 * second rush inside the cooldown returns null and costs nothing. armLoop succeeds once, a hit
 * then sends the animation sync, and a second armLoop call returns false.
 */
package com.example.examplemod.dbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.api.HexDragonFistAPI;
import com.example.examplemod.entity.EntityHexDragon;

import JinRyuu.JRMCore.JRMCoreH;
import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.entity.EntityLivingBase;

/** A scripted Dragon Fist rush spawns the dragon, charges Ki, starts the cooldown the HUD shows, and refuses a recast. */
public class DragonFistTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    @Test
    public void rushSpawnsTheDragonChargesKiAndStartsTheCooldown() {
        ModTestSupport.run(host, "dbc jrmcEnrgy 5000", "dbc jrmcEnrgyF 10000", "spawn 30000 0 3");
        EntityLivingBase mob = host.nearestMob();
        EntityHexDragon dragon = HexDragonFistAPI.rush(host.player, mob, 0);
        assertNotNull(dragon);
        assertTrue(host.world.field_72996_f.contains(dragon));
        // 5000 - 3500 = 1500 Ki, which is 15% of the 10000 maximum.
        assertEquals(3500, JRMCoreH.getInt(host.player, "jrmcEnrgy"));
        String out = ModTestSupport.run(host, "hud", "tick 3");
        assertTrue(out, out.contains("[Draw] Dragon Fist rush 1"));
        assertTrue(mob.func_110143_aJ() < 30000.0F);

        assertNull(HexDragonFistAPI.rush(host.player, mob, 0));
        assertEquals(3500, JRMCoreH.getInt(host.player, "jrmcEnrgy"));
        // 297 remain after the three ticks run above.
        assertEquals(297, HexDragonFistAPI.getCooldownLeft(host.player, "rush"));

        assertTrue(HexDragonFistAPI.armLoop(host.player, 0));
        out = ModTestSupport.run(host, "hit " + mob.func_145782_y());
        assertTrue(out, out.contains("[Net] to client: PacketSwordSkillAnimationSync"));
        // After the hit has sent the animation sync, arming the loop for the same slot is refused.
        assertFalse(HexDragonFistAPI.armLoop(host.player, 0));
    }
}
