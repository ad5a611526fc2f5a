/*
 * Tracks an upgrade level for equipment inside the item's NBT, under HexColorText > Enhancement,
 * and scales a fixed set of rolled stats stored under RPGCore > Attributes by that level. The item
 * type (weapon, armor or accessory) comes from a stored override or, failing that, from lore, item
 * class and display name, and it selects the configured maximum level and percent per level.
 * setLevel, setType and clearType each end in reconcileRolledStats, which keeps the enhancement's
 * share of each stat in a separate RolledStatLayer so it can be recomputed or subtracted later.
 * attempt rolls upgrades against a per-level chance table, and makePendingOutput marks a preview
 * copy with its target and chance. Writes go back up through attachRoot and attachHexRoot, which
 * prune empty compounds.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.LorePagesAPI;
import com.example.examplemod.beams.RarityDetect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemBow;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Optional equipment enhancement tracked under the existing HexColorText
 * metadata.
 */
public final class HexEquipmentEnhancement {

    /**
     * Canonical type strings: normalizeType maps every accepted alias onto one of these three, and
     * maxForType and getStatPercentPerLevel compare against them.
     */
    public static final String TYPE_WEAPON = "weapon";
    public static final String TYPE_ARMOR = "armor";
    public static final String TYPE_ACCESSORY = "accessory";

    /**
     * Compound on the item tag that holds the Enhancement compound; attachHexRoot removes it once
     * it becomes empty.
     */
    private static final String TAG_HEX_ROOT = "HexColorText";

    /**
     * Level and Type are the lasting state. The three Pending keys are written by
     * makePendingOutput and stripped by setLevel and clearPending. RolledStatLayer holds the
     * per-stat amounts the enhancement has added.
     */
    private static final String TAG_ROOT = "Enhancement";
    private static final String TAG_LEVEL = "Level";
    private static final String TAG_TYPE = "Type";
    private static final String TAG_PENDING = "PendingCraft";
    private static final String TAG_PENDING_CHANCE = "PendingChance";
    private static final String TAG_PENDING_TARGET = "PendingTarget";
    private static final String TAG_STAT_LAYER = "RolledStatLayer";
    /**
     * Path to the stat values that reconcileRolledStats rewrites: item tag > RPGCore > Attributes.
     */
    private static final String TAG_RPGCORE = "RPGCore";
    private static final String TAG_ATTRIBUTES = "Attributes";

    /**
     * The only attribute keys enhancement touches; any other entry under Attributes is left alone.
     * Keys containing .Multi, and those listed in isPercentRolledKey, round to two decimals; the
     * rest round up to whole numbers.
     */
    private static final String[] ROLLED_STAT_KEYS = new String[] {
            "critical_chance",
            "critical_damage",
            "dbc.Constitution",
            "dbc.Constitution.Multi",
            "dbc.Dexterity",
            "dbc.Dexterity.Multi",
            "dbc.Spirit",
            "dbc.Spirit.Multi",
            "dbc.Strength",
            "dbc.Strength.Multi",
            "dbc.WillPower",
            "dbc.WillPower.Multi",
            "knockback_res",
            "main_attack",
            "main_attack_boost",
            "movement_speed",
            "hex.Headhunter",
            "hex.SpiritHunter"
    };

    /**
     * Used by normalizeVisible: LEGACY_CODES strips section-sign formatting codes, HYPER_TAGS
     * strips anything in angle brackets, and SPACE collapses runs of whitespace.
     */
    private static final Pattern LEGACY_CODES = Pattern.compile("(?i)§[0-9A-FK-OR]");
    private static final Pattern HYPER_TAGS = Pattern.compile("<[^>]*>");
    private static final Pattern SPACE = Pattern.compile("\\s+");
    /**
     * Used by attempt only when no player is passed.
     */
    private static final Random FALLBACK_RANDOM = new Random();

    private HexEquipmentEnhancement() {}

    // ---------------------------------------------------------------------
    // Public item API
    // ---------------------------------------------------------------------

    public static int getLevel(ItemStack stack) {
        // The stored level is clamped to 0..max on every read, so lowering a config maximum or
        // changing type caps existing items without rewriting them: a stored 12 with a max of 10
        // reads as 10. When max is 0 (no known type), a positive stored value is returned
        // unclamped.
        NBTTagCompound root = getRoot(stack, false);
        if (root == null) return 0;
        int v = root.func_74762_e(TAG_LEVEL);
        int max = getMaxLevel(stack);
        if (v < 0) return 0;
        if (max > 0 && v > max) return max;
        return v;
    }

    public static String getType(ItemStack stack) {
        NBTTagCompound root = getRoot(stack, false);
        if (root != null) {
            // A stored override wins only if it normalises to a known type; an unrecognised stored
            // string falls through to detection.
            String stored = normalizeType(root.func_74779_i(TAG_TYPE));
            if (stored.length() > 0) return stored;
        }
        return detectType(stack);
    }

    /**
     * Returns the type inferred from the current item, never silently converting
     * an unknown item into armor.
     */
    public static String getDetectedType(ItemStack stack) {
        return detectType(stack);
    }

    /** Stores the enhancement item type. Unknown values are rejected. */
    public static boolean setType(ItemStack stack, String type) {
        // Returns false without writing when the value is not an accepted alias, so the current
        // override stays.
        if (stack == null) return false;
        String normalized = normalizeType(type);
        if (normalized.length() == 0) return false;

        NBTTagCompound root = getRoot(stack, true);
        root.func_74778_a(TAG_TYPE, normalized);
        attachRoot(stack, root);

        // Shrinks the stored level to the new type's maximum; for example, level 8 switched to a
        // type whose max is 5 becomes 5. Reconciling afterwards makes the stat layer use the new
        // type's percent per level.
        int level = root.func_74762_e(TAG_LEVEL);
        int max = maxForType(normalized);
        if (level > max) root.func_74768_a(TAG_LEVEL, max);
        attachRoot(stack, root);
        reconcileRolledStats(stack);
        return true;
    }

    /** Removes only the saved type override so it falls back to automatic detection. */
    public static void clearType(ItemStack stack) {
        // Acts only when an Enhancement compound already exists. The level is not rewritten;
        // getLevel clamps it against whatever type detection now returns.
        NBTTagCompound root = getRoot(stack, false);
        if (root == null) return;
        root.func_82580_o(TAG_TYPE);
        attachRoot(stack, root);
        // The detected type may differ from the cleared override and so change the percent per
        // level, which is why the stat layer is recomputed.
        reconcileRolledStats(stack);
    }

    public static int getMaxLevel(ItemStack stack) {
        return maxForType(getType(stack));
    }

    public static int maxForType(String type) {
        String normalized = normalizeType(type);
        // Negative config values are floored to 0, which makes that type ineligible; unknown types
        // also give 0.
        if (TYPE_WEAPON.equals(normalized)) return Math.max(0, ModConfig.enhancementWeaponMaxLevel);
        if (TYPE_ARMOR.equals(normalized)) return Math.max(0, ModConfig.enhancementArmorMaxLevel);
        if (TYPE_ACCESSORY.equals(normalized)) return Math.max(0, ModConfig.enhancementAccessoryMaxLevel);
        return 0;
    }

    public static boolean isEligible(ItemStack stack) {
        // Depends only on the type having a positive maximum, not on the config enable flag or the
        // current level.
        return stack != null && getMaxLevel(stack) > 0;
    }

    public static boolean canEnhance(ItemStack stack) {
        // Needs the global switch, a positive maximum and room for at least one more level.
        if (!ModConfig.enhancementEnabled || !isEligible(stack)) return false;
        int max = getMaxLevel(stack);
        return max > 0 && getLevel(stack) < max;
    }

    public static boolean setLevel(ItemStack stack, int level) {
        // Refuses items whose type has no positive maximum. Out-of-range levels are clamped rather
        // than rejected: -3 becomes 0, and 99 with a max of 10 becomes 10.
        if (stack == null) return false;
        String type = getType(stack);
        int max = maxForType(type);
        if (max <= 0) return false;
        if (level < 0) level = 0;
        if (level > max) level = max;

        NBTTagCompound root = getRoot(stack, true);
        // Level 0 is represented by removing the key.
        if (level <= 0) root.func_82580_o(TAG_LEVEL);
        else root.func_74768_a(TAG_LEVEL, level);
        // Pins the effective type, stored or detected, into the tag, so later detection changes no
        // longer alter this item's maximum. Pending preview markers are dropped because the level
        // is now final.
        if (type.length() > 0) root.func_74778_a(TAG_TYPE, type);
        root.func_82580_o(TAG_PENDING);
        root.func_82580_o(TAG_PENDING_CHANCE);
        root.func_82580_o(TAG_PENDING_TARGET);
        attachRoot(stack, root);
        reconcileRolledStats(stack);
        return true;
    }

    public static boolean addLevels(ItemStack stack, int amount) {
        // An amount of zero writes nothing but still reports success for a non-null stack.
        // Negative amounts lower the level, and setLevel clamps the sum: level 9 plus 5 with a max
        // of 10 gives 10.
        if (stack == null || amount == 0) return stack != null;
        return setLevel(stack, getLevel(stack) + amount);
    }

    public static void removeEnhancement(ItemStack stack) {
        if (stack == null) return;
        // The stat layer lives inside the Enhancement compound, so its amounts must be subtracted
        // from the attributes before that compound is deleted. Otherwise the bonus would stay
        // baked into the stats with no record of it.
        clearRolledStatLayer(stack);
        NBTTagCompound hex = getHexRoot(stack, false);
        if (hex == null) return;
        hex.func_82580_o(TAG_ROOT);
        attachHexRoot(stack, hex);
    }

    public static double getRolledStatBonusPercent(ItemStack stack) {
        // Level times percent per level: level 3 at 5.0 per level gives 15.0. Returns 0 when stat
        // scaling is off in config.
        if (stack == null || !ModConfig.enhancementScaleRolledStats) return 0.0D;
        return getLevel(stack) * getStatPercentPerLevel(stack);
    }

    public static double getStatPercentPerLevel(ItemStack stack) {
        String type = getType(stack);
        if (TYPE_WEAPON.equals(type)) return Math.max(0.0D, ModConfig.enhancementWeaponStatPercentPerLevel);
        if (TYPE_ARMOR.equals(type)) return Math.max(0.0D, ModConfig.enhancementArmorStatPercentPerLevel);
        if (TYPE_ACCESSORY.equals(type)) return Math.max(0.0D, ModConfig.enhancementAccessoryStatPercentPerLevel);
        return 0.0D;
    }

    public static int getRolledStatCount(ItemStack stack) {
        // Counts how many of the eighteen ROLLED_STAT_KEYS are present as numbers.
        NBTTagCompound attrs = getAttributes(stack, false);
        if (attrs == null) return 0;
        int count = 0;
        for (int i = 0; i < ROLLED_STAT_KEYS.length; i++) {
            if (hasNumeric(attrs, ROLLED_STAT_KEYS[i])) count++;
        }
        return count;
    }

    /**
     * Applies the enhancement bonus only to the roller-owned stats currently
     * present on the item. Enhancement-owned deltas are tracked separately, so
     * changing the level never compounds on top of itself and removing the
     * stats later does not re-add them.
     */
    public static boolean reconcileRolledStats(ItemStack stack) {
        if (stack == null) return false;
        NBTTagCompound root = getRoot(stack, false);
        if (root == null) return false;

        NBTTagCompound attrs = getAttributes(stack, false);
        // The previous layer records how much the enhancement already added to each key.
        // Subtracting it recovers the roller's base value before the new bonus is applied.
        NBTTagCompound oldLayer = root.func_150297_b(TAG_STAT_LAYER, 10) ? root.func_74775_l(TAG_STAT_LAYER) : new NBTTagCompound();
        NBTTagCompound newLayer = new NBTTagCompound();

        int level = getLevel(stack);
        // The percentage becomes a fraction, so 15.0 becomes 0.15; with scaling off it is 0.
        double bonusFraction = ModConfig.enhancementScaleRolledStats
                ? getRolledStatBonusPercent(stack) / 100.0D
                : 0.0D;

        // Prevent falling-stat delta from turning into a zero or negative multiplier.
        if (bonusFraction < 0.0D) bonusFraction = 0.0D;
        // The upper cap keeps the (1 - bonusFraction) multiplier for negative stats at 0.05 or
        // more, so a negative stat never reaches zero or turns positive. At 0.95, a whole-number
        // stat with base -20 ends at -1.
        if (bonusFraction > 0.95D) bonusFraction = 0.95D;

        boolean changed = false;
        if (attrs != null) {
            for (int i = 0; i < ROLLED_STAT_KEYS.length; i++) {
                String key = ROLLED_STAT_KEYS[i];
                boolean hasCurrent = hasNumeric(attrs, key);
                boolean hasOldLayer = hasNumeric(oldLayer, key);
                // Keys with neither a current value nor an old amount are skipped. A key with only
                // an old amount (the stat was removed) gets a target of 0. It is dropped from the
                // new layer and nothing is written back.
                if (!hasCurrent && !hasOldLayer) continue;

                double current = hasCurrent ? readNumber(attrs, key) : 0.0D;
                double oldLayerValue = hasOldLayer ? readNumber(oldLayer, key) : 0.0D;
                // Suppose 25 percent per level and a stored main_attack of 20 with no layer. At
                // level 1 the base is 20, the target 25 and the layer 5. At level 2 the current 25
                // minus layer 5 gives base 20 again, so the target is 30, not 25 plus another 50
                // percent.
                double base = current - oldLayerValue;
                if (Math.abs(base) < 1.0E-7D) base = 0.0D;

                double target = base;
                if (level > 0 && bonusFraction > 0.0D && hasCurrent) {
                    // Positive stats grow and negative stats shrink toward zero by the same
                    // fraction: 0.5 turns 20 into 30 and -20 into -10.
                    if (base > 0.0D) target = base * (1.0D + bonusFraction);
                    else if (base < 0.0D) target = base * (1.0D - bonusFraction);

                    // Round the enhanced value into the final number the item
                    // shows. Percent and .Multi values keep 2 decimals, other
                    // rolled values round upward.
                    target = roundRolledValue(key, target);
                    // Capping comes after rounding, so a capped stat's layer amount is only what
                    // fits under the ceiling.
                    target = applyFinalCap(key, target);
                }

                // The layer stores only what the enhancement added, target minus base, so the
                // roller's own value can later be recovered as current minus layer.
                double newLayerValue = target - base;
                // Treat tiny float noise as no change.
                if (Math.abs(newLayerValue) < 1.0E-7D) newLayerValue = 0.0D;

                // Only keys still present are written, and only when the value moved by more than
                // the tolerance; the return value reports whether any attribute changed.
                if (hasCurrent && Math.abs(current - target) > 0.00001D) {
                    writeNumberLike(attrs, key, target);
                    changed = true;
                }
                if (newLayerValue != 0.0D) {
                    newLayer.func_74780_a(key, newLayerValue);
                }
            }
        }

        // An empty layer is removed instead of stored, so an item at level 0 carries no
        // RolledStatLayer.
        if (newLayer.func_82582_d()) root.func_82580_o(TAG_STAT_LAYER);
        else root.func_74782_a(TAG_STAT_LAYER, newLayer);
        attachRoot(stack, root);
        return changed;
    }

    private static void clearRolledStatLayer(ItemStack stack) {
        if (stack == null) return;
        NBTTagCompound root = getRoot(stack, false);
        if (root == null || !root.func_150297_b(TAG_STAT_LAYER, 10)) return;

        NBTTagCompound attrs = getAttributes(stack, false);
        NBTTagCompound layer = root.func_74775_l(TAG_STAT_LAYER);
        if (attrs != null) {
            for (int i = 0; i < ROLLED_STAT_KEYS.length; i++) {
                String key = ROLLED_STAT_KEYS[i];
                if (!hasNumeric(attrs, key) || !hasNumeric(layer, key)) continue;
                // Subtracting the recorded amount restores the roller's base, so 30 with a layer
                // of 10 goes back to 20. Keys missing from either compound are left as they are.
                double restored = readNumber(attrs, key) - readNumber(layer, key);
                if (Math.abs(restored) < 1.0E-7D) restored = 0.0D;
                writeNumberLike(attrs, key, restored);
            }
        }
        root.func_82580_o(TAG_STAT_LAYER);
        attachRoot(stack, root);
    }

    public static double getSuccessChancePercent(ItemStack stack) {
        // Items that are disabled, ineligible or already at max have no chance.
        if (!canEnhance(stack)) return 0.0D;
        int before = getLevel(stack);
        float[] table = ModConfig.enhancementSuccessChancesPercent;
        if (table == null || table.length == 0) return 0.0D;
        // The current level is the table index, so entry 0 is the chance of going from +0 to +1.
        // Levels past the end reuse the last entry: a five-entry table serves level 7 from index
        // 4. Non-finite entries give 0, and results are clamped to 0..100.
        int index = before;
        if (index < 0) index = 0;
        if (index >= table.length) index = table.length - 1;
        double result = table[index];
        if (Double.isNaN(result) || Double.isInfinite(result)) return 0.0D;
        if (result < 0.0D) return 0.0D;
        if (result > 100.0D) return 100.0D;
        return result;
    }

    /** Rolls success on the player's RNG, or on a shared fallback when there is no player. */
    public static HexEnhancementResult attempt(EntityPlayer player, ItemStack stack) {
        // NaN is the sentinel for no override, so the chance comes from the table.
        return attempt(player, stack, Double.NaN);
    }

    public static HexEnhancementResult attempt(EntityPlayer player, ItemStack stack, double chanceOverride) {
        // Level, type and max are read before anything changes, so the result reports the state
        // before the attempt.
        int before = getLevel(stack);
        String type = getType(stack);
        int max = getMaxLevel(stack);
        if (!canEnhance(stack)) {
            return new HexEnhancementResult(false, false, before, before, max, 0.0D, type, "not_eligible");
        }
        double chance = chanceOverride;
        // An override replaces the table value but is clamped the same way; infinities also fall
        // back to the table.
        if (Double.isNaN(chance) || Double.isInfinite(chance)) chance = getSuccessChancePercent(stack);
        if (chance < 0.0D) chance = 0.0D;
        if (chance > 100.0D) chance = 100.0D;

        Random rng = player == null ? FALLBACK_RANDOM : player.func_70681_au();
        // nextDouble lies in [0,1), so a chance of 0 never succeeds and 100 always does; a chance
        // of 37.5 succeeds when the roll is below 0.375.
        boolean success = rng.nextDouble() * 100.0D < chance;
        int after = before;
        if (success) {
            after = Math.min(max, before + 1);
            // setLevel runs on both branches because it also pins the type, strips pending markers
            // and reconciles stats; Math.min keeps the new level from passing max.
            setLevel(stack, after);
        } else {
            // Failure keeps the level but still clears the pending tags.
            setLevel(stack, before);
        }
        // The first flag is false only on the not_eligible path above; the reason string is
        // "success" or "failed" here.
        return new HexEnhancementResult(true, success, before, after, max, chance, type,
                success ? "success" : "failed");
    }

    /**
     * Valid only for same item identity, both donors at +0.
     */
    public static boolean canCombine(ItemStack mainStack, ItemStack materialA, ItemStack materialB) {
        // The main stack must still have room to level up, and both donors must match its identity
        // and have no levels of their own.
        if (mainStack == null || materialA == null || materialB == null) return false;
        if (!canEnhance(mainStack)) return false;
        if (!sameEnhancementIdentity(mainStack, materialA) || !sameEnhancementIdentity(mainStack, materialB)) {
            return false;
        }
        return getLevel(materialA) == 0 && getLevel(materialB) == 0;
    }

    public static boolean sameEnhancementIdentity(ItemStack a, ItemStack b) {
        // Stacks match when they hold the same Item instance; when item.func_77645_m() is false,
        // their func_77960_j values must also be equal. NBT and stack sizes are not compared.
        if (a == null || b == null || a.func_77973_b() == null || b.func_77973_b() == null) return false;
        if (a.func_77973_b() != b.func_77973_b()) return false;
        Item item = a.func_77973_b();
        if (!item.func_77645_m() && a.func_77960_j() != b.func_77960_j()) return false;
        return true;
    }

    /** Creates a single-item copy marked as pending enhancement to the next level. */
    public static ItemStack makePendingOutput(ItemStack mainStack) {
        // Returns null for stacks that cannot be enhanced. The output has a stack size of 1 and
        // records the current level, the effective type, the target (current plus one) and the
        // chance at the current level.
        if (!canEnhance(mainStack)) return null;
        ItemStack out = mainStack.func_77946_l();
        out.field_77994_a = 1;
        NBTTagCompound root = getRoot(out, true);
        int before = getLevel(mainStack);
        root.func_74768_a(TAG_LEVEL, before);
        root.func_74778_a(TAG_TYPE, getType(mainStack));
        root.func_74757_a(TAG_PENDING, true);
        root.func_74768_a(TAG_PENDING_TARGET, before + 1);
        root.func_74780_a(TAG_PENDING_CHANCE, getSuccessChancePercent(mainStack));
        attachRoot(out, root);
        return out;
    }

    /**
     * The pending readers return false, 0 or 0.0 when the Enhancement compound is missing.
     */
    public static boolean isPending(ItemStack stack) {
        NBTTagCompound root = getRoot(stack, false);
        return root != null && root.func_74767_n(TAG_PENDING);
    }

    public static int getPendingTarget(ItemStack stack) {
        NBTTagCompound root = getRoot(stack, false);
        return root == null ? 0 : root.func_74762_e(TAG_PENDING_TARGET);
    }

    public static double getPendingChance(ItemStack stack) {
        NBTTagCompound root = getRoot(stack, false);
        return root == null ? 0.0D : root.func_74769_h(TAG_PENDING_CHANCE);
    }

    /**
     * Unlike setLevel, this leaves Level, Type and the stat layer untouched and does not
     * reconcile.
     */
    public static void clearPending(ItemStack stack) {
        NBTTagCompound root = getRoot(stack, false);
        if (root == null) return;
        root.func_82580_o(TAG_PENDING);
        root.func_82580_o(TAG_PENDING_CHANCE);
        root.func_82580_o(TAG_PENDING_TARGET);
        attachRoot(stack, root);
    }

    // ---------------------------------------------------------------------
    // Direct-NBT variants that read from an item's root tag.
    // ---------------------------------------------------------------------

    public static int getLevel(NBTTagCompound itemRoot) {
        // Unlike the stack version, the level is only floored at 0 and never clamped to the type's
        // maximum.
        NBTTagCompound root = getRoot(itemRoot);
        if (root == null) return 0;
        int v = root.func_74762_e(TAG_LEVEL);
        return v < 0 ? 0 : v;
    }

    public static String getType(NBTTagCompound itemRoot) {
        // Returns only a stored type, with no detection, so items whose type is only detected read
        // as "" and have a maximum of 0.
        NBTTagCompound root = getRoot(itemRoot);
        return root == null ? "" : normalizeType(root.func_74779_i(TAG_TYPE));
    }

    public static int getMaxLevel(NBTTagCompound itemRoot) {
        return maxForType(getType(itemRoot));
    }

    /**
     * Mirrors the stack version but ignores the global enable flag; an item with no stored type,
     * or one at its max, gets 0.
     */
    public static double getSuccessChancePercent(NBTTagCompound itemRoot) {
        int before = getLevel(itemRoot);
        int max = getMaxLevel(itemRoot);
        if (max <= 0 || before >= max) return 0.0D;
        float[] table = ModConfig.enhancementSuccessChancesPercent;
        if (table == null || table.length == 0) return 0.0D;
        int index = before < 0 ? 0 : before;
        if (index >= table.length) index = table.length - 1;
        double result = table[index];
        if (Double.isNaN(result) || Double.isInfinite(result) || result < 0.0D) return 0.0D;
        return result > 100.0D ? 100.0D : result;
    }

    /** Returns ring, amulet, or artifact when visible lore identifies an accessory subtype. */
    public static String getAccessorySubtype(ItemStack stack) {
        // Checks the display Lore list first, then lore pages, and the first line that names a
        // subtype wins. "<gold>✦ Accessory Type Ring</gold>" normalises to "accessory type ring"
        // and is caught by the prefix check; "§eRing" becomes "ring" and matches directly.
        // Necklace is reported as amulet.
        List<String> lines = allLore(stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = normalizeVisible(lines.get(i));
            if ("ring".equals(line) || line.endsWith(" accessory type ring")) return "ring";
            if ("amulet".equals(line) || "necklace".equals(line)
                    || line.endsWith(" accessory type amulet") || line.endsWith(" accessory type necklace")) {
                return "amulet";
            }
            if ("artifact".equals(line) || line.endsWith(" accessory type artifact")) return "artifact";
            if (line.startsWith("accessory type ")) {
                String value = line.substring("accessory type ".length()).trim();
                if ("ring".equals(value)) return "ring";
                if ("amulet".equals(value) || "necklace".equals(value)) return "amulet";
                if ("artifact".equals(value)) return "artifact";
            }
        }
        return "";
    }

    public static String normalizeType(String value) {
        if (value == null) return "";
        // Hyphens and spaces become underscores before matching against singular and plural forms,
        // "armour", "gear", "sword" and the accessory subtypes; anything else, including null,
        // gives "".
        String cleaned = value.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        if ("weapon".equals(cleaned) || "weapons".equals(cleaned) || "sword".equals(cleaned)) return TYPE_WEAPON;
        if ("armor".equals(cleaned) || "armour".equals(cleaned) || "gear".equals(cleaned)) return TYPE_ARMOR;
        if ("accessory".equals(cleaned) || "accessories".equals(cleaned) || "ring".equals(cleaned)
                || "amulet".equals(cleaned) || "artifact".equals(cleaned)) return TYPE_ACCESSORY;
        return "";
    }

    // ---------------------------------------------------------------------
    // Detection
    // ---------------------------------------------------------------------

    private static String detectType(ItemStack stack) {
        // Checks run from most to least specific: accessory lore, then armor and sword or bow
        // classes, then substrings of the class name, then words in the display name. Items that
        // match nothing return "" and are ineligible.
        if (stack == null || stack.func_77973_b() == null) return "";

        if (getAccessorySubtype(stack).length() > 0) return TYPE_ACCESSORY;

        Item item = stack.func_77973_b();
        if (item instanceof ItemArmor) return TYPE_ARMOR;
        if (item instanceof ItemSword || item instanceof ItemBow) return TYPE_WEAPON;

        // Class names are matched by plain substring, so a class name containing "Katana" counts
        // as a weapon.
        String itemClass = item.getClass().getName().toLowerCase(Locale.ROOT);
        if (itemClass.indexOf("armor") >= 0 || itemClass.indexOf("armour") >= 0) return TYPE_ARMOR;
        if (itemClass.indexOf("weapon") >= 0 || itemClass.indexOf("sword") >= 0 || itemClass.indexOf("katana") >= 0
                || itemClass.indexOf("scythe") >= 0 || itemClass.indexOf("bow") >= 0) return TYPE_WEAPON;

        // Fallback by the item's display name. A Hyper Sword is detected as
        // weapon; an item with unknown character names is not.
        String name = normalizeVisible(stack.func_82833_r());
        // Armor words are tried before weapon words, so a name containing both, such as "sword
        // gauntlet", is armor.
        if (containsAny(name, new String[]{
                "helmet", "chestplate", "leggings", "boots", "tunic", "armor", "armour",
                "gauntlet", "greaves", "cuirass"
        })) return TYPE_ARMOR;
        if (containsAny(name, new String[]{
                "sword", "blade", "katana", "nodachi", "scythe", "dagger", "spear", "lance",
                "bow", "hammer", "mace", "club", "trident", "rapier", "saber", "sabre", "polearm",
                "axe", "claw", "staff", "wand", "gun", "rifle", "pistol"
        })) return TYPE_WEAPON;

        return "";
    }

    private static boolean containsAny(String text, String[] needles) {
        if (text == null || needles == null) return false;
        // A word that ends with it: a crossbow is a weapon, a bowl or gunpowder is not.
        for (int i = 0; i < needles.length; i++) if (Pattern.compile(needles[i] + "\\b").matcher(text).find()) return true;
        return false;
    }

    private static String safeRarity(ItemStack stack) {
        try {
            // Any exception or error from the rarity lookup, and a null result, become "".
            String value = RarityDetect.fromStack(stack);
            return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return "";
        }
    }

    // ---------------------------------------------------------------------
    // Lore/NBT helpers
    // ---------------------------------------------------------------------

    private static List<String> allLore(ItemStack stack) {
        // Lines are collected in order: the display Lore list, then every line of every lore page.
        // Missing tags give an empty list.
        List<String> out = new ArrayList<String>();
        if (stack == null) return out;
        NBTTagCompound root = stack.func_77978_p();
        if (root != null && root.func_150297_b("display", 10)) {
            NBTTagCompound display = root.func_74775_l("display");
            if (display.func_150297_b("Lore", 9)) {
                NBTTagList lore = display.func_150295_c("Lore", 8);
                for (int i = 0; i < lore.func_74745_c(); i++) out.add(lore.func_150307_f(i));
            }
        }
        try {
            // Lore pages are optional; any failure reading them is ignored.
            List<List<String>> pages = LorePagesAPI.readPagesFromNBT(stack);
            for (int p = 0; p < pages.size(); p++) {
                List<String> page = pages.get(p);
                if (page == null) continue;
                for (int i = 0; i < page.size(); i++) out.add(String.valueOf(page.get(i)));
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * For example, "§6<b>★ Hyper  Sword</b>" becomes "hyper sword".
     */
    private static String normalizeVisible(String text) {
        if (text == null) return "";
        String out = LEGACY_CODES.matcher(text).replaceAll("");
        out = HYPER_TAGS.matcher(out).replaceAll("");
        out = out.replace('✦', ' ').replace('★', ' ').replace('☆', ' ');
        out = SPACE.matcher(out).replaceAll(" ").trim().toLowerCase(Locale.ROOT);
        return out;
    }

    /**
     * Walks item tag > RPGCore > Attributes. With create false, any missing level returns null and
     * nothing is written.
     */
    private static NBTTagCompound getAttributes(ItemStack stack, boolean create) {
        if (stack == null) return null;
        NBTTagCompound root = stack.func_77978_p();
        if (root == null) {
            if (!create) return null;
            root = new NBTTagCompound();
            stack.func_77982_d(root);
        }

        NBTTagCompound rpg = root.func_150297_b(TAG_RPGCORE, 10)
                ? root.func_74775_l(TAG_RPGCORE)
                : null;
        if (rpg == null) {
            if (!create) return null;
            rpg = new NBTTagCompound();
            root.func_74782_a(TAG_RPGCORE, rpg);
        }
        NBTTagCompound attrs = rpg.func_150297_b(TAG_ATTRIBUTES, 10)
                ? rpg.func_74775_l(TAG_ATTRIBUTES)
                : null;
        if (attrs == null) {
            if (!create) return null;
            attrs = new NBTTagCompound();
            rpg.func_74782_a(TAG_ATTRIBUTES, attrs);
            root.func_74782_a(TAG_RPGCORE, rpg);
            stack.func_77982_d(root);
        }
        return attrs;
    }

    private static boolean hasNumeric(NBTTagCompound tag, String key) {
        // Absent keys count as missing, and readNumber returns 0 for them; reconcileRolledStats
        // relies on this for its split between current values and old layer amounts.
        return tag != null && key != null && tag.func_150297_b(key, 99);
    }

    private static double readNumber(NBTTagCompound tag, String key) {
        if (!hasNumeric(tag, key)) return 0.0D;
        return tag.func_74769_h(key);
    }

    private static void writeNumberLike(NBTTagCompound tag, String key, double value) {
        if (tag == null || key == null) return;
        // Keeps the stat's existing stored kind: the three kinds checked first receive a rounded
        // int, the next keeps a double, and anything else, including an absent key, is written as
        // a float.
        if (tag.func_150297_b(key, 1) || tag.func_150297_b(key, 2) || tag.func_150297_b(key, 3)) {
            tag.func_74768_a(key, (int) Math.round(value));
        } else if (tag.func_150297_b(key, 6)) {
            tag.func_74780_a(key, value);
        } else {
            tag.func_74776_a(key, (float) value);
        }
    }

    /**
     * These keys, plus any .Multi key, round to two decimals in roundRolledValue; all others round
     * up.
     */
    private static boolean isPercentRolledKey(String key) {
        if (key == null) return false;
        // .Multi values keep two decimals like the percentage stats.
        if (key.indexOf(".Multi") >= 0) return true;
        return "critical_chance".equals(key)
                || "critical_damage".equals(key)
                || "knockback_res".equals(key)
                || "main_attack_boost".equals(key)
                || "movement_speed".equals(key)
                || "hex.Headhunter".equals(key)
                || "hex.SpiritHunter".equals(key);
    }

    private static double roundRolledValue(String key, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return 0.0D;
        if (isPercentRolledKey(key)) {
            // Math.round rounds halves up, so 13.574 becomes 13.57 and 0.125 becomes 0.13.
            return Math.round(value * 100.0D) / 100.0D;
        }

        // Whole numbers stay as they are; fractions go to the next integer toward positive
        // infinity, so 22.1 becomes 23 but -9.5 becomes -9.
        if (value == Math.rint(value)) return value;
        return Math.ceil(value);
    }

    private static double applyFinalCap(String key, double value) {
        // Hard ceilings for critical chance and movement speed.
        if ("critical_chance".equals(key) && value > 100.0D) return 100.0D;
        // Only upper limits apply; low or negative values pass through unchanged.
        if ("movement_speed".equals(key) && value > 5.0D) return 5.0D;
        return value;
    }

    private static NBTTagCompound getRoot(ItemStack stack, boolean create) {
        // With create true, a missing HexColorText or Enhancement compound is created and attached
        // to the stack at once.
        if (stack == null) return null;
        NBTTagCompound hex = getHexRoot(stack, create);
        if (hex == null) return null;
        if (hex.func_150297_b(TAG_ROOT, 10)) return hex.func_74775_l(TAG_ROOT);
        if (!create) return null;
        NBTTagCompound enhancement = new NBTTagCompound();
        hex.func_74782_a(TAG_ROOT, enhancement);
        attachHexRoot(stack, hex);
        return enhancement;
    }

    private static NBTTagCompound getRoot(NBTTagCompound itemRoot) {
        // Read-only lookup on a raw item tag that never creates anything.
        if (itemRoot == null || !itemRoot.func_150297_b(TAG_HEX_ROOT, 10)) return null;
        NBTTagCompound hex = itemRoot.func_74775_l(TAG_HEX_ROOT);
        return hex.func_150297_b(TAG_ROOT, 10) ? hex.func_74775_l(TAG_ROOT) : null;
    }

    private static NBTTagCompound getHexRoot(ItemStack stack, boolean create) {
        if (stack == null) return null;
        // Creates the item tag itself when asked, since a fresh stack may have none.
        NBTTagCompound root = stack.func_77978_p();
        if (root == null) {
            if (!create) return null;
            root = new NBTTagCompound();
            stack.func_77982_d(root);
        }
        if (root.func_150297_b(TAG_HEX_ROOT, 10)) return root.func_74775_l(TAG_HEX_ROOT);
        if (!create) return null;
        NBTTagCompound hex = new NBTTagCompound();
        root.func_74782_a(TAG_HEX_ROOT, hex);
        stack.func_77982_d(root);
        return hex;
    }

    private static void attachRoot(ItemStack stack, NBTTagCompound enhancement) {
        // An empty Enhancement compound is removed instead of stored, and the change is then
        // passed up through attachHexRoot. Callers run this after each edit so the compound they
        // changed is the one saved on the stack.
        if (stack == null || enhancement == null) return;
        NBTTagCompound hex = getHexRoot(stack, true);
        if (enhancement.func_82582_d()) hex.func_82580_o(TAG_ROOT);
        else hex.func_74782_a(TAG_ROOT, enhancement);
        attachHexRoot(stack, hex);
    }

    private static void attachHexRoot(ItemStack stack, NBTTagCompound hex) {
        if (stack == null || hex == null) return;
        NBTTagCompound root = stack.func_77978_p();
        if (root == null) root = new NBTTagCompound();
        if (hex.func_82582_d()) root.func_82580_o(TAG_HEX_ROOT);
        else root.func_74782_a(TAG_HEX_ROOT, hex);
        // When removing HexColorText leaves the item tag empty, the stack's tag is cleared
        // entirely, so a fully stripped item ends up with no NBT.
        stack.func_77982_d(root.func_82582_d() ? null : root);
    }
}
