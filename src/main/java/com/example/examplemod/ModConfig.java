/*
 * Holds the mod's tunable numbers as public static fields that start at compiled defaults and are
 * overwritten by load. load opens the Forge Configuration file and reads each key from one of five
 * categories: dbc, skills, enhancement, haki and nextgenorb. Each read uses the field's current
 * value as the default and stores the result back into the field. The file is written only when a
 * key had to be added. Other code reads the fields directly, and since load runs only in preInit,
 * an edited file takes effect on the next start.
 */
package com.example.examplemod;

import java.io.File;

import net.minecraftforge.common.config.Configuration;

/**
 * The mod's settings, read from its suggested config file in preInit. Each field keeps its default until
 * {@link #load(File)} runs; a missing entry is written back with its default.
 */
public final class ModConfig {
    // DBC skill Ki reduction (Ki Fist / Ki Protection levels lower the Ki a skill or melee hit costs).
    public static boolean dbcSkillKiReductionEnabled = true;
    /**
     * Per-level and cap values are plain percents, so 2.0 means two percent; load applies no range
     * check to any value the file sets.
     */
    public static float dbcSkillKiReductionPerLevelPercent = 2.0F;
    public static float dbcSkillKiReductionMaxPercent = 40.0F;
    public static boolean dbcSkillNativeMeleeKiReductionEnabled = true;
    public static float dbcSkillNativeKiFistReductionPerLevelPercent = 3.0F;
    public static float dbcSkillNativeKiProtectionReductionPerLevelPercent = 2.0F;
    public static float dbcSkillNativeCombatReductionMaxPercent = 50.0F;
    /**
     * Off by default, and like every field here it is read only once at startup.
     */
    public static boolean dbcSkillNativeMeleeKiReductionDebug = false;

    // Dragon Ball wishes and skill unlocks.
    public static boolean dragonBallSkillWishUnlocks = false;
    /**
     * Both default to false and are stored in the skills category alongside the Dragon Fist
     * numbers.
     */
    public static boolean dragonFistRequireNbtUnlock = false;
    public static boolean grappleRequireNbtUnlock = false;

    // Dragon Fist.
    public static boolean dragonFistConsumeKi = true;
    public static boolean enableDragonFistCommandDragonForm = true;
    /**
     * Cooldowns count ticks, so 200 is ten seconds at Minecraft's 20 ticks a second; each later
     * stage (rush 300, loop 400, blast 600) waits longer and has a higher percent and minimum.
     */
    public static int dragonFistNormalCooldownTicks = 200;
    public static int dragonFistNormalKiCostPercent = 10;
    public static int dragonFistNormalKiMinCost = 100;
    public static int dragonFistRushCooldownTicks = 300;
    public static int dragonFistRushKiCostPercent = 15;
    public static int dragonFistRushKiMinCost = 150;
    public static int dragonFistLoopCooldownTicks = 400;
    public static int dragonFistLoopKiCostPercent = 20;
    public static int dragonFistLoopKiMinCost = 200;
    public static int dragonFistBlastCooldownTicks = 600;
    public static int dragonFistBlastKiCostPercent = 25;
    public static int dragonFistBlastKiMinCost = 250;

    // Equipment enhancement.
    public static boolean enhancementEnabled = true;
    public static boolean enhancementScaleRolledStats = true;
    /**
     * Max levels are ints; the success-chance list below has ten default entries, one for each
     * level from +0 to +9, matching the weapon and armor max of 10.
     */
    public static int enhancementWeaponMaxLevel = 10;
    public static int enhancementArmorMaxLevel = 10;
    public static int enhancementAccessoryMaxLevel = 5;
    public static double enhancementWeaponStatPercentPerLevel = 5.0D;
    public static double enhancementArmorStatPercentPerLevel = 4.0D;
    public static double enhancementAccessoryStatPercentPerLevel = 3.0D;
    /** Success chance in percent for each level the item is at before the attempt (+0 -> +1 first). */
    public static float[] enhancementSuccessChancesPercent = {100.0F, 90.0F, 80.0F, 70.0F, 60.0F, 50.0F, 40.0F, 30.0F, 20.0F, 10.0F};

    // Weapon Haki coating: Ki cost of a coated hit, in percent of max Ki with a minimum, per mode.
    public static boolean hakiCoatingHitConsumeKi = true;
    /**
     * Ten ticks is half a second.
     */
    public static int hakiCoatingHitKiCooldownTicks = 10;
    /**
     * The three modes rise by one percent and 20 minimum at each step: 1%/20, 2%/40 and 3%/60.
     */
    public static int hakiCoatingArmamentHitKiCostPercent = 1;
    public static int hakiCoatingArmamentHitKiMinCost = 20;
    public static int hakiCoatingRyuoHitKiCostPercent = 2;
    public static int hakiCoatingRyuoHitKiMinCost = 40;
    public static int hakiCoatingConquerorHitKiCostPercent = 3;
    public static int hakiCoatingConquerorHitKiMinCost = 60;

    // NextGen orb body regeneration.
    public static boolean nextGenOrbRegenEnabled = true;
    /**
     * 600 ticks is 30 seconds, 100 ticks is five seconds and 20 ticks is one second.
     */
    public static int nextGenOrbRegenCooldownTicks = 600;
    public static int nextGenOrbRegenPulseTicks = 100;
    public static int nextGenOrbRegenHealEveryTicks = 20;
    /**
     * Stored as a share from 0 to 1, not a percent, so 0.05 of a max body of 400 is 20.
     */
    public static float nextGenOrbRegenBodyPercentPerHeal = 0.05F;
    public static float nextGenOrbRegenBodyMinPerHeal = 1.0F;

    /**
     * The class has only static members, and the private constructor stops anyone from creating an
     * instance.
     */
    private ModConfig() {}

    public static void load(File file) {
        // Configuration.load reads the file if it exists; with no file, every get below creates
        // its key from the default.
        Configuration c = new Configuration(file);
        c.load();
        String dbc = "dbc";
        // Each get passes the field's current value as the default, which on the first call is the
        // initializer's value; passing a null comment writes no description for that key.
        dbcSkillKiReductionEnabled = c.get(dbc, "dbcSkillKiReductionEnabled", dbcSkillKiReductionEnabled, "Ki Fist / Ki Protection lower the Ki that skills cost.").getBoolean();
        // Configuration keeps these floats as doubles, so the default widens on the way in and the
        // value read back is narrowed to float, which can lose fine decimals.
        dbcSkillKiReductionPerLevelPercent = (float) c.get(dbc, "dbcSkillKiReductionPerLevelPercent", dbcSkillKiReductionPerLevelPercent, null).getDouble();
        dbcSkillKiReductionMaxPercent = (float) c.get(dbc, "dbcSkillKiReductionMaxPercent", dbcSkillKiReductionMaxPercent, null).getDouble();
        dbcSkillNativeMeleeKiReductionEnabled = c.get(dbc, "dbcSkillNativeMeleeKiReductionEnabled", dbcSkillNativeMeleeKiReductionEnabled, "Refund part of the Ki DBC drains for native melee hits.").getBoolean();
        dbcSkillNativeKiFistReductionPerLevelPercent = (float) c.get(dbc, "dbcSkillNativeKiFistReductionPerLevelPercent", dbcSkillNativeKiFistReductionPerLevelPercent, null).getDouble();
        dbcSkillNativeKiProtectionReductionPerLevelPercent = (float) c.get(dbc, "dbcSkillNativeKiProtectionReductionPerLevelPercent", dbcSkillNativeKiProtectionReductionPerLevelPercent, null).getDouble();
        dbcSkillNativeCombatReductionMaxPercent = (float) c.get(dbc, "dbcSkillNativeCombatReductionMaxPercent", dbcSkillNativeCombatReductionMaxPercent, null).getDouble();
        dbcSkillNativeMeleeKiReductionDebug = c.get(dbc, "dbcSkillNativeMeleeKiReductionDebug", dbcSkillNativeMeleeKiReductionDebug, null).getBoolean();

        String skills = "skills";
        // The skills category also holds all the Dragon Fist keys, although the fields above list
        // them in a group of their own.
        dragonBallSkillWishUnlocks = c.get(skills, "dragonBallSkillWishUnlocks", dragonBallSkillWishUnlocks, "Skills are unlocked by Dragon Ball wishes.").getBoolean();
        dragonFistRequireNbtUnlock = c.get(skills, "dragonFistRequireNbtUnlock", dragonFistRequireNbtUnlock, null).getBoolean();
        grappleRequireNbtUnlock = c.get(skills, "grappleRequireNbtUnlock", grappleRequireNbtUnlock, null).getBoolean();
        dragonFistConsumeKi = c.get(skills, "dragonFistConsumeKi", dragonFistConsumeKi, null).getBoolean();
        enableDragonFistCommandDragonForm = c.get(skills, "enableDragonFistCommandDragonForm", enableDragonFistCommandDragonForm, null).getBoolean();
        // Each Dragon Fist stage has the same three int keys: a cooldown, a Ki percent and a Ki
        // minimum.
        dragonFistNormalCooldownTicks = c.get(skills, "dragonFistNormalCooldownTicks", dragonFistNormalCooldownTicks, null).getInt();
        dragonFistNormalKiCostPercent = c.get(skills, "dragonFistNormalKiCostPercent", dragonFistNormalKiCostPercent, null).getInt();
        dragonFistNormalKiMinCost = c.get(skills, "dragonFistNormalKiMinCost", dragonFistNormalKiMinCost, null).getInt();
        dragonFistRushCooldownTicks = c.get(skills, "dragonFistRushCooldownTicks", dragonFistRushCooldownTicks, null).getInt();
        dragonFistRushKiCostPercent = c.get(skills, "dragonFistRushKiCostPercent", dragonFistRushKiCostPercent, null).getInt();
        dragonFistRushKiMinCost = c.get(skills, "dragonFistRushKiMinCost", dragonFistRushKiMinCost, null).getInt();
        dragonFistLoopCooldownTicks = c.get(skills, "dragonFistLoopCooldownTicks", dragonFistLoopCooldownTicks, null).getInt();
        dragonFistLoopKiCostPercent = c.get(skills, "dragonFistLoopKiCostPercent", dragonFistLoopKiCostPercent, null).getInt();
        dragonFistLoopKiMinCost = c.get(skills, "dragonFistLoopKiMinCost", dragonFistLoopKiMinCost, null).getInt();
        dragonFistBlastCooldownTicks = c.get(skills, "dragonFistBlastCooldownTicks", dragonFistBlastCooldownTicks, null).getInt();
        dragonFistBlastKiCostPercent = c.get(skills, "dragonFistBlastKiCostPercent", dragonFistBlastKiCostPercent, null).getInt();
        dragonFistBlastKiMinCost = c.get(skills, "dragonFistBlastKiMinCost", dragonFistBlastKiMinCost, null).getInt();

        String enh = "enhancement";
        enhancementEnabled = c.get(enh, "enhancementEnabled", enhancementEnabled, null).getBoolean();
        enhancementScaleRolledStats = c.get(enh, "enhancementScaleRolledStats", enhancementScaleRolledStats, "Each level scales the item's rolled stats.").getBoolean();
        enhancementWeaponMaxLevel = c.get(enh, "enhancementWeaponMaxLevel", enhancementWeaponMaxLevel, null).getInt();
        enhancementArmorMaxLevel = c.get(enh, "enhancementArmorMaxLevel", enhancementArmorMaxLevel, null).getInt();
        enhancementAccessoryMaxLevel = c.get(enh, "enhancementAccessoryMaxLevel", enhancementAccessoryMaxLevel, null).getInt();
        enhancementWeaponStatPercentPerLevel = c.get(enh, "enhancementWeaponStatPercentPerLevel", enhancementWeaponStatPercentPerLevel, null).getDouble();
        enhancementArmorStatPercentPerLevel = c.get(enh, "enhancementArmorStatPercentPerLevel", enhancementArmorStatPercentPerLevel, null).getDouble();
        enhancementAccessoryStatPercentPerLevel = c.get(enh, "enhancementAccessoryStatPercentPerLevel", enhancementAccessoryStatPercentPerLevel, null).getDouble();
        // The float[] default is copied into a double[] because the list is stored and read back
        // as doubles.
        double[] defaults = new double[enhancementSuccessChancesPercent.length];
        for (int i = 0; i < defaults.length; i++) defaults[i] = enhancementSuccessChancesPercent[i];
        // The array is rebuilt at the length the file gives, so a file list of six entries leaves
        // six chances, whatever the max level settings say.
        double[] chances = c.get(enh, "enhancementSuccessChancesPercent", defaults, "Success chance per current level, +0 first.").getDoubleList();
        enhancementSuccessChancesPercent = new float[chances.length];
        for (int i = 0; i < chances.length; i++) enhancementSuccessChancesPercent[i] = (float) chances[i];

        String haki = "haki";
        hakiCoatingHitConsumeKi = c.get(haki, "hakiCoatingHitConsumeKi", hakiCoatingHitConsumeKi, "A coated hit costs Ki.").getBoolean();
        hakiCoatingHitKiCooldownTicks = c.get(haki, "hakiCoatingHitKiCooldownTicks", hakiCoatingHitKiCooldownTicks, null).getInt();
        hakiCoatingArmamentHitKiCostPercent = c.get(haki, "hakiCoatingArmamentHitKiCostPercent", hakiCoatingArmamentHitKiCostPercent, null).getInt();
        hakiCoatingArmamentHitKiMinCost = c.get(haki, "hakiCoatingArmamentHitKiMinCost", hakiCoatingArmamentHitKiMinCost, null).getInt();
        hakiCoatingRyuoHitKiCostPercent = c.get(haki, "hakiCoatingRyuoHitKiCostPercent", hakiCoatingRyuoHitKiCostPercent, null).getInt();
        hakiCoatingRyuoHitKiMinCost = c.get(haki, "hakiCoatingRyuoHitKiMinCost", hakiCoatingRyuoHitKiMinCost, null).getInt();
        hakiCoatingConquerorHitKiCostPercent = c.get(haki, "hakiCoatingConquerorHitKiCostPercent", hakiCoatingConquerorHitKiCostPercent, null).getInt();
        hakiCoatingConquerorHitKiMinCost = c.get(haki, "hakiCoatingConquerorHitKiMinCost", hakiCoatingConquerorHitKiMinCost, null).getInt();

        String orb = "nextgenorb";
        nextGenOrbRegenEnabled = c.get(orb, "nextGenOrbRegenEnabled", nextGenOrbRegenEnabled, null).getBoolean();
        nextGenOrbRegenCooldownTicks = c.get(orb, "nextGenOrbRegenCooldownTicks", nextGenOrbRegenCooldownTicks, null).getInt();
        nextGenOrbRegenPulseTicks = c.get(orb, "nextGenOrbRegenPulseTicks", nextGenOrbRegenPulseTicks, null).getInt();
        nextGenOrbRegenHealEveryTicks = c.get(orb, "nextGenOrbRegenHealEveryTicks", nextGenOrbRegenHealEveryTicks, null).getInt();
        // Nothing here clamps a file value that falls outside 0-1.
        nextGenOrbRegenBodyPercentPerHeal = (float) c.get(orb, "nextGenOrbRegenBodyPercentPerHeal", nextGenOrbRegenBodyPercentPerHeal, "Share of max body healed each time, 0-1.").getDouble();
        nextGenOrbRegenBodyMinPerHeal = (float) c.get(orb, "nextGenOrbRegenBodyMinPerHeal", nextGenOrbRegenBodyMinPerHeal, null).getDouble();

        // Saves only when hasChanged reports a change, such as a key created from its default, so
        // a file that already has every key is not rewritten.
        if (c.hasChanged()) c.save();
    }
}
