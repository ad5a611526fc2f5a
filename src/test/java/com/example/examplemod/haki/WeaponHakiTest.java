/*
 * Checks Weapon Haki on a client-side host, where the toggle key sends the mode to the server and
 * the sync updates the client's cached mode and level. Coating raises melee damage, sweeps a
 * nearby mob and is dropped when Ki runs out. Haki damage is scaled by further factors, and slash
 * technique damage adds a bleed over later ticks. A coated sword gains a tooltip line and two lore
 * pages, and repeated coated hits break poise. Armament is awakened once for the class; each test
 * gets a new iron sword, full Ki and 30 ticks.
 */
package com.example.examplemod.haki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.api.LorePagesAPI;
import com.example.examplemod.client.haki.HakiCoatingVisuals;
import com.example.examplemod.client.haki.WeaponHakiKeyHandler;
import com.example.examplemod.server.HexHunterAttributes;
import com.example.examplemod.server.WeaponHakiEventHandler;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;

/** Weapon Haki on the client-side host: coated hits, Haki damage, the tooltip and lore pages, poise (the toggle goes client to server, the sync back). */
public class WeaponHakiTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.CLIENT);
        // The raised Ki maximum lets each test refill to 100000 Ki.
        ModTestSupport.run(host, "tick 25", "dbc jrmcEnrgyMax 100000");
        HakiMasteryData.addArmamentAwakeningExp(host.player, HakiMasteryData.ARMAMENT_AWAKENING_EXP, "test");
    }

    @Before
    public void freshSwordAndKi() {
        ModTestSupport.run(host, "give iron_sword", "dbc jrmcEnrgy 100000", "tick 30");
    }

    private static EntityLivingBase spawn(String args) {
        // Takes the new zombie's entity id from the spawn output and looks that id up in the
        // world. The spawn args are health, then offsets.
        Matcher m = Pattern.compile("Zombie#(\\d+)").matcher(ModTestSupport.run(host, "spawn " + args));
        assertTrue(m.find());
        return (EntityLivingBase) host.world.func_73045_a(Integer.parseInt(m.group(1)));
    }

    private static String hit(EntityLivingBase mob) {
        return ModTestSupport.run(host, "hit " + mob.func_145782_y(), "tick 1");
    }

    @Test
    public void coatedHitRaisesDamageSweepsSyncsAndDropsWithoutKi() {
        EntityLivingBase mob = spawn("40 0 2");
        hit(mob);
        // An uncoated hit takes 7: 40 to 33.
        assertEquals(33.0F, mob.func_110143_aJ(), 0.01F);

        WeaponHakiKeyHandler.sendToggle(1);
        assertEquals(1, WeaponHakiHelper.getMode(host.player.func_70694_bm()));
        assertEquals(1, HakiCoatingVisuals.getCachedMode(host.player));
        assertEquals(1, HakiCoatingVisuals.getCachedLevel(host.player));
        ItemStack coated = host.player.func_70694_bm(), other = coated.func_77946_l();
        WeaponHakiHelper.setMode(other, 2);
        // Slot 0 of setCurrentItemOrArmor is the held item. The cached mode follows whichever
        // stack is held, since the mode is stored on each stack.
        host.player.func_70062_b(0, other);
        assertEquals(2, HakiCoatingVisuals.getCachedMode(host.player));
        // Toggling off changes only the held copy, so the original stack still reads mode 1 when
        // it is put back.
        WeaponHakiKeyHandler.sendToggle(0);
        assertEquals(0, HakiCoatingVisuals.getCachedMode(host.player));
        host.player.func_70062_b(0, coated);
        assertEquals(1, HakiCoatingVisuals.getCachedMode(host.player));
        assertEquals(1, HakiCoatingVisuals.getCachedLevel(host.player));

        EntityLivingBase beside = spawn("40 1 3");
        hit(mob);
        // Coating adds a quarter: 7 × 1.25 = 8.75, so 33 drops to 24.25, and the sweep also hurts
        // the mob beside it.
        assertEquals(33.0F - 7.0F * 1.25F, mob.func_110143_aJ(), 0.01F);
        assertTrue(beside.func_110143_aJ() < 40.0F);
        String out = ModTestSupport.run(host, "hud");
        assertTrue(out, out.contains("[Draw] [Haki] Level 1\n[Draw] Armament Lv 0 " + HakiMasteryData.getMasteryExp(host.player, "armament") + " EXP"));

        // With 1 Ki the coating cannot be kept. The hit brings a chat line, and the mode drops to
        // 0 both on the stack and in the client cache.
        out = ModTestSupport.run(host, "dbc jrmcEnrgy 1", "tick 30", "hit " + mob.func_145782_y());
        assertTrue(out, out.contains("Not enough Ki to maintain weapon coating."));
        assertEquals(0, WeaponHakiHelper.getMode(host.player.func_70694_bm()));
        assertEquals(0, HakiCoatingVisuals.getCachedMode(host.player));
    }

    @Test
    public void hakiDamageAppliesKamAndBossFactors() {
        WeaponHakiHelper.setMode(host.player.func_70694_bm(), 1);
        EntityLivingBase mob = spawn("40 0 2");
        WeaponHakiEventHandler.applyWeaponHitHaki(host.player, mob, 10.0F);
        // 10 × 0.25 × 1.22 = 3.05 extra damage, so 40 drops to 36.95.
        assertEquals(40.0F - 10.0F * 0.25F * 1.22F, mob.func_110143_aJ(), 0.01F);

        ItemStack sword = host.player.func_70694_bm();
        HexHunterAttributes.setHeadhunter(sword, 50.0D);
        EntityLivingBase boss = spawn("300 0 3");
        EntityLivingBase plain = spawn("40 0 1");
        assertTrue(WeaponHakiEventHandler.dealHakiDamageAllTypes(host.player, boss, 10.0F, "hexhaki"));
        assertTrue(WeaponHakiEventHandler.dealHakiDamageAllTypes(host.player, plain, 10.0F, "hexhaki"));
        // With Headhunter at 50, the boss loses 18.3. That is 1.5 times the 12.2 (10 × 1.22) the
        // plain mob loses.
        assertEquals(300.0F - 18.3F, boss.func_110143_aJ(), 0.01F);
        assertEquals(40.0F - 12.2F, plain.func_110143_aJ(), 0.01F);

        ModTestSupport.run(host, "itemdata RPGCore/Attributes/hex.HakiDamage 100",
                "script com.example.examplemod.server.WeaponHakiEventHandler dealHakiDamageAllTypes player mob 10 hexhaki");
        // Setting hex.HakiDamage to 100 doubles the next hit on the plain mob: 2 × 12.2 = 24.4.
        assertEquals(40.0F - 12.2F - 24.4F, plain.func_110143_aJ(), 0.01F);
    }

    @Test
    public void techniqueDamageBleedsOverPulsesButThePlainLayerDoesNot() {
        EntityLivingBase cut = spawn("40 0 2");
        EntityLivingBase plain = spawn("40 0 3");
        assertTrue(WeaponHakiEventHandler.dealHakiDamageAllTypes(host.player, cut, 10.0F, "hexhaki_sword_slash"));
        assertTrue(WeaponHakiEventHandler.dealHakiDamageAllTypes(host.player, plain, 10.0F, "hexhaki_sweep"));
        ModTestSupport.run(host, "tick 100");
        // The slash target loses 12.2 × 1.2 = 14.64 over the 100 ticks, the extra 20% arriving as
        // bleed; the sweep target stays at 12.2.
        assertEquals(40.0F - 12.2F * 1.2F, cut.func_110143_aJ(), 0.01F);
        assertEquals(40.0F - 12.2F, plain.func_110143_aJ(), 0.01F);
        // The technique name is the damage type without its hexhaki_ prefix and trailing number.
        assertEquals("sword_slash", com.example.examplemod.server.HakiCombatProgression.techniqueFromDamageType("hexhaki_sword_slash_9"));
    }

    @Test
    public void tooltipLineAndTwoLorePagesForACoatedSword() {
        String out = ModTestSupport.run(host, "tooltip");
        // An uncoated sword has neither the Haki Edge line nor any lore pages.
        assertFalse(out, out.contains("Haki Edge"));
        assertTrue(LorePagesAPI.getPages(host.player.func_70694_bm(), host.player).isEmpty());

        WeaponHakiKeyHandler.sendToggle(1);
        // Pressing and releasing key 56 between tooltip reads brings up both lore pages in turn.
        out = ModTestSupport.run(host, "tooltip", "keydown 56", "tooltip", "keydown 56 false", "tooltip",
                "keydown 56", "tooltip", "keydown 56 false");
        assertTrue(out, out.contains("[Tooltip] Haki Edge: <grad #050508 #2A2B33 #7A5CFF>Armament</grad>"));
        assertTrue(out, out.contains("Lore page 1/2\n[Tooltip] <shadow><grad #050508 #2A2B33 #7A5CFF #FFFFFF scroll=0.26>WEAPON HAKI"));
        assertTrue(out, out.contains("Lore page 2/2\n[Tooltip] <grad #B8FFF0 #FFFFFF #A98BFF scroll=0.30>CONTROLS & SLASHES"));
        assertTrue(out, out.contains("[Tooltip] Sneak + H to fire a long slash."));
    }

    @Test
    public void sevenCoatedHitsBreakPoiseFortyAndStagger() {
        WeaponHakiKeyHandler.sendToggle(1);
        EntityLivingBase mob = spawn("80 0 2");
        assertEquals(40.0F, com.example.examplemod.server.HakiPoiseSystem.getMaximumPoise(mob), 0.01F);
        // Six coated hits leave the 40 poise unbroken. The seventh breaks it, slows the mob and
        // resets poise to 40 × 0.42 = 16.8.
        for (int i = 0; i < 6; i++) hit(mob);
        assertFalse(mob.func_82165_m(Potion.field_76421_d.field_76415_H));
        hit(mob);
        assertTrue(mob.func_82165_m(Potion.field_76421_d.field_76415_H));
        assertEquals(40.0F * 0.42F, com.example.examplemod.server.HakiPoiseSystem.getCurrentPoise(mob), 0.01F);
    }

    @Test
    public void toggleStaysWithinUnlockedModesAndNeedsAWeapon() {
        // A request for mode 3 leaves the held sword at mode 1, and -1 sets it to 0.
        WeaponHakiKeyHandler.sendToggle(3);
        assertEquals(1, WeaponHakiHelper.getMode(host.player.func_70694_bm()));
        WeaponHakiKeyHandler.sendToggle(-1);
        assertEquals(0, WeaponHakiHelper.getMode(host.player.func_70694_bm()));
        String out = ModTestSupport.run(host, "give diamond", "hold 8");
        // With the diamond held from slot 8, the toggle finds no weapon and the mode stays 0.
        WeaponHakiKeyHandler.sendToggle(1);
        out = ModTestSupport.run(host, "tick 1");
        assertEquals(0, WeaponHakiHelper.getMode(host.player.func_70694_bm()));
    }
}
