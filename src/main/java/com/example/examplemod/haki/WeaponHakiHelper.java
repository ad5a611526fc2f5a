/*
 * Handles Weapon Haki on an item stack: the coating mode is an int in the stack's NBT, clamped to
 * 0..3 on every read and write. The mode a player may really use is capped by how many tracks,
 * counted from Armament, HakiMasteryData reports as unlocked. Items qualify by being an ItemSword
 * or by substrings of their lowercased unlocalized name and class name. Damage and sweep numbers
 * come from per-mode tables indexed by the clamped mode, plus terms that grow with the player's
 * Haki level.
 */
package com.example.examplemod.haki;

import com.example.examplemod.server.HexPlayerStats;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;

/**
 * Weapon Haki on a held weapon: the coating mode stored on the item (0 off, 1 Armament, 2 Ryuo,
 * 3 Conqueror), what the player may use, and the numbers a coated hit and its sweep use.
 */
public final class WeaponHakiHelper {
    public static final int MODE_OFF = 0;
    public static final int MODE_ARMAMENT = 1;
    public static final int MODE_RYUO = 2;
    public static final int MODE_CONQUEROR = 3;
    /**
     * The highest Haki level; LEVEL_NAMES has one entry for each of 0..4.
     */
    public static final int MAX_LEVEL = 4;

    public static final String TAG_MODE = "HexHakiMode";
    /**
     * Boolean flag on the stack's tag, read here only by isHakaiEnabled.
     */
    public static final String TAG_HAKAI = "HexHakai";
    /** Damage types of the Haki layer itself ("hexhaki", "hexhaki_sweep", "hexhaki_bleed", ...). */
    public static final String INTERNAL_DAMAGE_PREFIX = "hexhaki";

    private static final String[] MODE_NAMES = new String[] { "Off", "Armament", "Ryuo", "Conqueror" };
    /**
     * Like MODE_NAMES and the number tables, indexed by clampMode, so each needs exactly four
     * entries.
     */
    private static final String[] MODE_STYLES = new String[] {
            "\u00a78Off",
            "<grad #050508 #2A2B33 #7A5CFF>Armament</grad>",
            "<grad #2A2B33 #B8FFF0 #FFFFFF>Ryuo</grad>",
            "<grad #3A0010 #FF245F #FFD26A>Conqueror</grad>"
    };
    /**
     * Indexed by clampLevel, so five entries, for 0..4.
     */
    private static final String[] LEVEL_NAMES = new String[] { "\u00a78None", "\u00a77I", "\u00a7fII", "\u00a7bIII", "\u00a7dIV" };

    // Per mode 0..3: damage multiplier, sweep share of the hit, sweep range in blocks.
    private static final float[] DAMAGE_MULT = new float[] { 1.0F, 1.20F, 1.35F, 1.50F };
    private static final float[] SWEEP_MULT = new float[] { 0.0F, 0.35F, 0.50F, 0.65F };
    private static final double[] SWEEP_RANGE = new double[] { 0.0D, 3.0D, 3.5D, 4.5D };
    /** Extra damage multiplier per Haki level. */
    private static final float LEVEL_MULT = 0.05F;
    /** Bonus damage per point of WillPower + Mind, per mode. */
    private static final float[] STAT_BONUS = new float[] { 0.0F, 0.010F, 0.014F, 0.018F };

    private WeaponHakiHelper() {
    }

    public static int getMode(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return MODE_OFF;
        // Out-of-range stored values are clamped, e.g. 7 reads as Conqueror and -2 as Off.
        return clampMode(stack.func_77978_p().func_74762_e(TAG_MODE));
    }

    public static void setMode(ItemStack stack, int mode) {
        if (stack == null) return;
        // Creates the tag on demand; the stored mode is clamped first.
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74768_a(TAG_MODE, clampMode(mode));
    }

    public static boolean isHakaiEnabled(ItemStack stack) {
        return stack != null && stack.func_77942_o() && stack.func_77978_p().func_74767_n(TAG_HAKAI);
    }

    /** The highest mode whose track the player has unlocked. */
    public static int getMaxModeForPlayer(EntityPlayer player) {
        String[] tracks = HakiMasteryData.getTrackIds();
        int max = MODE_OFF;
        // Stops at the first locked track, so an unlocked Ryuo without Armament still gives Off.
        for (int i = 0; i < tracks.length && HakiMasteryData.isTrackUnlocked(player, tracks[i]); i++) max = i + 1;
        return max;
    }

    public static int clampModeForPlayer(EntityPlayer player, int mode) {
        // Example: the stack says Conqueror, but only Armament and Ryuo are open, so the mode is
        // 2.
        return Math.max(MODE_OFF, Math.min(clampMode(mode), getMaxModeForPlayer(player)));
    }

    public static int getPlayerHakiLevel(EntityPlayer player) {
        return clampLevel(HakiMasteryData.getHakiLevel(player));
    }

    public static int clampLevel(int level) {
        return Math.max(0, Math.min(MAX_LEVEL, level));
    }

    public static boolean isHardeningActive(EntityPlayer player, int mode) {
        // Haki level 2 needs at least 1000 total mastery EXP, so hardening waits for that even in
        // Armament mode.
        return mode >= MODE_ARMAMENT && getPlayerHakiLevel(player) >= 2;
    }

    public static boolean isInternalHakiDamage(DamageSource source) {
        String type = source == null ? null : source.func_76355_l();
        // Case-insensitive prefix test, so "HexHaki_Sweep" counts; a null source or type does not.
        return type != null && type.toLowerCase().startsWith(INTERNAL_DAMAGE_PREFIX);
    }

    // ---- which items take a coating ----

    public static boolean canApply(ItemStack stack) {
        return canSwordSlashWith(stack) || canScytheSlashWith(stack) || canAxeSlashWith(stack);
    }

    public static boolean canSwordSlashWith(ItemStack stack) {
        // The scythe check comes first, so a name with both "scythe" and "sword" counts only as a
        // scythe.
        if (stack == null || stack.func_77973_b() == null || canScytheSlashWith(stack)) return false;
        if (stack.func_77973_b() instanceof ItemSword) return true;
        String name = itemName(stack);
        // Example: an item whose class is named ItemKatana yields "itemkatana" and qualifies
        // without extending ItemSword.
        return name.indexOf("sword") >= 0 || name.indexOf("katana") >= 0 || name.indexOf("blade") >= 0
                || name.indexOf("nodachi") >= 0;
    }

    public static boolean canScytheSlashWith(ItemStack stack) {
        return stack != null && stack.func_77973_b() != null && itemName(stack).indexOf("scythe") >= 0;
    }

    public static boolean canAxeSlashWith(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return false;
        String name = itemName(stack);
        // A name containing "pickaxe" is rejected even though it contains "axe".
        return name.indexOf("axe") >= 0 && name.indexOf("pickaxe") < 0;
    }

    // ---- numbers ----

    public static float getDamageMultiplier(EntityPlayer player, int mode) {
        int m = clampMode(mode);
        if (m == MODE_OFF) return 1.0F;
        // Example: Ryuo at Haki level 3 gives 1.35 + 0.05 × 3 = 1.50; Off stays 1.0 at any level.
        return DAMAGE_MULT[m] + LEVEL_MULT * getPlayerHakiLevel(player);
    }

    /** Flat bonus from WillPower + Mind (DBC attributes). */
    public static float getBonusDamage(EntityPlayer player, int mode, float baseDamage) {
        HexPlayerStats.Snapshot stats = player == null ? null : HexPlayerStats.snapshot(player);
        if (stats == null) return 0.0F;
        // Example: WillPower 100 plus Mind 50 in Conqueror mode gives 150 × 0.018 = 2.7 flat
        // damage; Off gives 0, and a missing stat snapshot gives 0.
        return (float) ((stats.getStatEffective("wil") + stats.getStatEffective("mnd")) * STAT_BONUS[clampMode(mode)]);
    }

    public static float getSweepMultiplier(EntityPlayer player, int mode) {
        return SWEEP_MULT[clampMode(mode)];
    }

    public static float getSweepBonusDamage(EntityPlayer player, int mode, float baseDamage) {
        // The sweep gets half the flat bonus, e.g. 2.7 becomes 1.35.
        return getBonusDamage(player, mode, baseDamage) * 0.5F;
    }

    public static double getSweepRange(EntityPlayer player, int mode) {
        int m = clampMode(mode);
        // Example: Conqueror at Haki level 4 reaches 4.5 + 0.25 × 4 = 5.5 blocks.
        return m == MODE_OFF ? 0.0D : SWEEP_RANGE[m] + 0.25D * getPlayerHakiLevel(player);
    }

    // ---- names ----

    public static String getModeName(int mode) {
        // Any int maps to an entry here because the index is clamped.
        return MODE_NAMES[clampMode(mode)];
    }

    public static String getStyledModeName(EntityPlayer player, int mode) {
        return MODE_STYLES[clampMode(mode)];
    }

    public static String getStyledLevelName(int level) {
        return LEVEL_NAMES[clampLevel(level)];
    }

    private static int clampMode(int mode) {
        return Math.max(MODE_OFF, Math.min(MODE_CONQUEROR, mode));
    }

    private static String itemName(ItemStack stack) {
        Item item = stack.func_77973_b();
        // Joined with a space and lowercased. All callers check that the item is not null before
        // calling this.
        return (item.func_77658_a() + " " + item.getClass().getSimpleName()).toLowerCase();
    }
}
