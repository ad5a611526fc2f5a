/*
 * Drives the hex attribute commands and the hunter damage bonus through a server-side test host,
 * checking chat output, the NBT written on the held sword, and health changes on spawned targets.
 * One host is started for the whole class, and its player's base attack is raised once. Before
 * each test the player gets a fresh iron sword and every other entity is removed, so each test
 * starts from a bare item and its newest spawns sit at the end of the world's entity list.
 * Commands and host console lines go through ModTestSupport.run, whose returned text the
 * assertions search.
 */
package com.example.examplemod.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.api.HexHunterAttributeAPI;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import kamkeel.npcdbc.controllers.BonusController;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class HunterAttributeTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        // The host is static and shared by every test, so player state set here, such as the base
        // attack below, stays for all of them.
        host = ModTestSupport.start(Side.SERVER);
        // 4 base attack + 6 for the iron sword: a hit of 10.
        host.player.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(4.0D);
    }

    @Before
    public void holdFreshSword() {
        // A new stack each time drops the attributes and requirements that an earlier test wrote
        // into the previous sword's tag.
        host.player.field_71071_by.field_70462_a[0] = new ItemStack(Item.iron_sword);
        host.player.field_71071_by.field_70461_c = 0;
        // Removing every entity except the player keeps targets spawned by one test out of the
        // next test's hits and index lookups.
        for (Object o : host.world.field_72996_f) if (o != host.player) ((Entity) o).func_70106_y();
    }

    /**
     * Reads the Attributes compound inside the RPGCore compound of the held item's tag,
     * dereferencing the tag directly, so it is only called after an apply command has created that
     * tag.
     */
    private static NBTTagCompound attributes() {
        return host.player.func_70694_bm().func_77978_p().func_74775_l("RPGCore").func_74775_l("Attributes");
    }

    @Test
    public void headhunterApplyInfoRemoveAndRange() {
        String out = ModTestSupport.run(host, "/hex attribute apply headhunter 50");
        assertTrue(out, out.contains("[Hex] Applied +50% -19% Headhunter to the held item."));
        // The stored value is the raw percent, 50, not the fraction 0.5.
        assertEquals(50.0D, attributes().func_74769_h("hex.Headhunter"), 0.0D);
        // The strength penalty sits in a named bonus keyed by the player's UUID; the +50% roll
        // comes with -19%, stored as -0.19.
        assertEquals(-0.19F, BonusController.getInstance().bonuses.get(host.player.func_110124_au())
                .get("Hex Headhunter Strength Penalty").strength, 0.0001F);

        out = ModTestSupport.run(host, "/hex attribute info");
        assertTrue(out, out.contains("Headhunter: +50% -19%"));
        assertTrue(out, out.contains("Active equipped total: +50% boss damage / -19% STR"));

        out = ModTestSupport.run(host, "/hex attribute remove headhunter");
        assertTrue(out, out.contains("Removed Headhunter from the held item."));
        // Removing the only attribute leaves the stack with no tag at all, not an empty compound.
        assertNull(host.player.func_70694_bm().func_77978_p());

        // 10001 is one past the 10000% top of the accepted range, so the command refuses it.
        out = ModTestSupport.run(host, "/hex attribute apply headhunter 10001");
        assertTrue(out, out.contains("[Hex] Value must be from -95% to 10000% ."));
    }

    @Test
    public void questRequirementApplyListRemove() {
        // The "quest" requirement is stored under the key cnpc_quest_completed, with the quest
        // number as its value.
        String out = ModTestSupport.run(host, "/hex attribute requirement apply quest 233");
        assertTrue(out, out.contains("Applied requirement cnpc_quest_completed = 233."));
        out = ModTestSupport.run(host, "/hex attribute requirement list");
        assertTrue(out, out.contains("- cnpc_quest_completed = 233"));
        out = ModTestSupport.run(host, "/hex attribute requirement remove quest");
        assertTrue(out, out.contains("Removed requirement cnpc_quest_completed."));
        out = ModTestSupport.run(host, "/hex attribute requirement apply quest abc");
        assertTrue(out, out.contains("cnpc_quest_completed requires a whole number."));
    }

    @Test
    public void hunterBonusRaisesBossHitsOnly() {
        ModTestSupport.run(host, "/hex attribute apply headhunter 20", "/hex attribute apply spirithunter 10");
        // With a 10-point hit, headhunter 20 and spirithunter 10 add to 30%, so the 300-health
        // target loses 13 from both the plain hit and the jrmchit step.
        String out = ModTestSupport.run(host, "spawn 300 2 0", "hit", "jrmchit 10");
        assertTrue(out, out.contains("health 300.0 -> 287.0"));
        assertTrue("JRMCore's own damage step is scaled too", out.contains("health 287.0 -> 274.0"));
        // The 20-health target takes the bare 10 and 5, so this spawn gets no hunter bonus.
        out = ModTestSupport.run(host, "spawn 20 1 0", "hit", "jrmchit 5");
        assertTrue(out, out.contains("health 20.0 -> 10.0"));
        assertTrue(out, out.contains("health 10.0 -> 5.0"));
    }

    @Test
    public void aMobThatThePlayerHitGetsNoBonusOnABoss() {
        ModTestSupport.run(host, "/hex attribute apply headhunter 20", "spawn 20 2 0", "hit", "spawn 300 4 0");
        int n = host.world.field_72996_f.size();
        // Because holdFreshSword cleared the world, the last two entries are the mob and then the
        // boss, in spawn order.
        Entity mob = (Entity) host.world.field_72996_f.get(n - 2), boss = (Entity) host.world.field_72996_f.get(n - 1);
        // The mob deals 10 to the boss, and the boss loses exactly 10, so the player's headhunter
        // bonus does not pass to a mob, even one the player hit.
        String out = ModTestSupport.run(host, "attack " + mob.func_145782_y() + " " + boss.func_145782_y() + " 10");
        assertTrue(out, out.contains("health 300.0 -> 290.0"));
    }

    @Test
    public void unmetRequirementTurnsTheBonusOff() {
        ModTestSupport.run(host, "/hex attribute apply headhunter 20", "/hex attribute requirement apply quest 233");
        String out = ModTestSupport.run(host, "spawn 300 2 0", "hit");
        // With quest 233 not yet completed, the boss takes the bare 10.
        assertTrue(out, out.contains("health 300.0 -> 290.0"));
        NBTTagCompound quests = new NBTTagCompound();
        // Marking quest 233 done meets the requirement, so the next hit is 10 * 1.2 = 12, which
        // takes health from 290 to 278.
        quests.func_74757_a("233", true);
        host.player.getEntityData().func_74782_a("cnpc_quest_completed", quests);
        out = ModTestSupport.run(host, "hit");
        assertTrue(out, out.contains("health 290.0 -> 278.0"));
        // Removing the marker stops later tests that add the quest requirement from finding it
        // already met.
        host.player.getEntityData().func_82580_o("cnpc_quest_completed");
    }

    @Test
    public void scriptDamageModifierFollowsForcedBoss() {
        String out = ModTestSupport.run(host, "script HexHunterAttributeAPI setHeadhunter held 30",
                "script HexHunterAttributeAPI getItemHeadhunterBossDamagePct held");
        assertTrue(out, out.contains("setHeadhunter returned true") && out.contains("getItemHeadhunterBossDamagePct returned 30.0"));
        ModTestSupport.run(host, "spawn 20 3 0", "spawn 300 4 0");
        EntityLivingBase small = (EntityLivingBase) host.world.field_72996_f.get(host.world.field_72996_f.size() - 2);
        EntityLivingBase big = (EntityLivingBase) host.world.field_72996_f.get(host.world.field_72996_f.size() - 1);
        // Without forcing, only the 300-health spawn counts as a boss: 10 stays 10 on the small
        // one and becomes 10 * 1.3 = 13 on the big one.
        assertEquals(10.0D, HexHunterAttributeAPI.applyDamageModifier(host.player, small, 10.0D), 0.0001D);
        assertEquals(13.0D, HexHunterAttributeAPI.applyDamageModifier(host.player, big, 10.0D), 0.0001D);
        // Forcing the flags swaps both results, so a forced value overrides whatever made the big
        // spawn a boss.
        HexHunterAttributeAPI.forceBoss(small, true);
        HexHunterAttributeAPI.forceBoss(big, false);
        assertEquals(13.0D, HexHunterAttributeAPI.applyDamageModifier(host.player, small, 10.0D), 0.0001D);
        assertEquals(10.0D, HexHunterAttributeAPI.applyDamageModifier(host.player, big, 10.0D), 0.0001D);
    }
}
