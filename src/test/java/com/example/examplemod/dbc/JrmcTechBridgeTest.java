/*
 * Checks the bridge that puts Hex techs into JRMC tech slots. A given tech is written into the
 * slot's jrmcTech string, cast when DBC's energy packet names that slot, listed, and taken back.
 * The Ki for a cast is reserved from jrmcEnrgy before firing and given back when the cast is
 * refused or cannot fire. Before each test every key of the player's entity data is removed; then
 * Ki, a 30000-health mob in front and Dragon Fist Rush in slot 2 are set up.
 */
package com.example.examplemod.dbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.compat.jrmc.HexJrmcTechBridge;

import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.p.DBC.DBCPenergy;
import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.entity.EntityLivingBase;

/** A Hex tech given to JRMC slot 2 is cast by DBC's energy packet for that slot, listed and taken back. */
public class JrmcTechBridgeTest {
    private static Host host;
    private EntityLivingBase mob;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.SERVER);
    }

    @Before
    public void playerWithKiAndAMobInFront() {
        // The key set is copied first, so removing keys does not change the collection being
        // iterated.
        for (Object key : new java.util.ArrayList<Object>(host.player.getEntityData().func_150296_c())) host.player.getEntityData().func_82580_o((String) key);
        ModTestSupport.run(host, "dbc jrmcEnrgy 5000", "dbc jrmcEnrgyF 10000", "spawn 30000 0 3", "tick 10");
        mob = host.nearestMob();
        assertTrue(HexJrmcTechBridge.giveTech(host.player, "Dragon Fist Rush", 2));
    }

    @Test
    public void slotTwoPacketCastsTheGivenTechThenTakeTechEmptiesTheSlot() {
        assertTrue(JRMCoreH.getString(host.player, "jrmcTech2").startsWith("Dragon Fist Rush;"));
        // The packet's index 1 names slot 2. Indexes are zero-based, as getHexTechIdForSlot with 0
        // below returns slot 1.
        assertTrue(HexJrmcTechBridge.onDbcEnergyPacket(host.player, new DBCPenergy((byte) 1, (byte) 100)));
        // The full-charge Ki cost, 15% of 10000, is reserved and kept.
        assertEquals(3500, JRMCoreH.getInt(host.player, "jrmcEnrgy"));
        ModTestSupport.run(host, "tick 5");
        assertTrue(mob.func_110143_aJ() < 30000.0F);
        // Empty slots are listed as "-", and slots are separated by " | ".
        assertTrue(HexJrmcTechBridge.listTechs(host.player).startsWith("1: - | 2: Dragon Fist Rush"));

        assertTrue(HexJrmcTechBridge.takeTech(host.player, 2));
        assertEquals("", JRMCoreH.getString(host.player, "jrmcTech2"));
        assertEquals("1: - | 2: - | 3: - | 4: -", HexJrmcTechBridge.listTechs(host.player));
    }

    @Test
    public void thirdFormEvolutionStaysInItsSlotAtBlackCoffinLevelThree() {
        HexSkillNBT.setSkillLevel(host.player, HexBlackCoffinAPI.TAG_BLACK_COFFIN, 3);
        assertTrue(HexJrmcTechBridge.giveTech(host.player, HexJrmcTechBridge.ID_BLACK_COFFIN_THIRDFORM_EVOLUTION, 1));
        assertEquals(HexJrmcTechBridge.ID_BLACK_COFFIN_THIRDFORM_EVOLUTION, HexJrmcTechBridge.getHexTechIdForSlot(host.player, 0));
        ModTestSupport.run(host, "tick 50");
        assertTrue(JRMCoreH.getString(host.player, "jrmcTech1").startsWith("BC Evolution;"));
    }

    @Test
    public void refusedOrFailedCastsLeaveTheKiAsItWas() {
        ModTestSupport.run(host, "dbc jrmcEnrgy 1000");
        assertTrue(HexJrmcTechBridge.onDbcEnergyPacket(host.player, new DBCPenergy((byte) 1, (byte) 100)));
        // 1000 is under the 1500 cost, so nothing is reserved and the chat line names the cost.
        assertEquals(1000, JRMCoreH.getInt(host.player, "jrmcEnrgy"));
        assertTrue(host.run("").get(0).contains("needs 1500 Ki"));

        // Refilling to 5000 lets the first cast fire, pay 1500 and start the cooldown that then
        // stops the second cast.
        ModTestSupport.run(host, "dbc jrmcEnrgy 5000", "tick 10");
        HexJrmcTechBridge.onDbcEnergyPacket(host.player, new DBCPenergy((byte) 1, (byte) 100));
        ModTestSupport.run(host, "tick 10");
        // Inside Dragon Fist Rush's cooldown the cast cannot fire: the reserved Ki goes back.
        HexJrmcTechBridge.onDbcEnergyPacket(host.player, new DBCPenergy((byte) 1, (byte) 100));
        assertEquals(3500, JRMCoreH.getInt(host.player, "jrmcEnrgy"));
        assertTrue(host.run("").get(0).contains("Could not fire Dragon Fist Rush. Any reserved native Ki/Body was restored."));
    }
}
