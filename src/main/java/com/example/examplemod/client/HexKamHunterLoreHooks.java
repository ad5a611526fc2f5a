/*
 * Adds Headhunter and Spirit Hunter rows to an item tooltip when the caller asks for the attribute
 * page, or when a key binding found by reflection is held. afterGetToolTip reads both values from
 * the stack's RPGCore Attributes compound. It then removes rows left by an earlier pass and
 * inserts fresh rows above the visible requirement rows at the end of the list. The key binding
 * and the requirement checker registry are each looked up lazily by reflection, once. The flag is
 * set before the attempt, so a missing library leaves the handles null and the code falls back
 * instead of retrying. Each reflective or NBT step swallows errors and returns a neutral value.
 */
package com.example.examplemod.client;

import com.example.examplemod.server.HexHunterAttributes;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Runtime hooks for showing Headhunter/Spirit Hunter rows like CustomNPCs attributes
 * while the attribute view is requested or its key is held.
 */
public final class HexKamHunterLoreHooks {
    private static final String TAG_RPGCORE = "RPGCore";
    private static final String TAG_ATTRIBUTES = "Attributes";
    private static final String TAG_REQUIREMENTS = "Requirements";

    private static final String HEADHUNTER_NAME = "<grad #6A3A00 #B87300 #F2B632 #FFF0A6 #C88700 scroll=0.16 styles=l>Headhunter</grad>";
    private static final String SPIRIT_HUNTER_NAME = "<grad #53000F #930A28 #D82742 #F08B39 #FFD36A scroll=0.16 styles=l>Spirit Hunter</grad>";

    private static boolean keyLookupDone;
    private static Object attributeKey;
    private static Method isKeyBindDown;

    private static boolean requirementLookupDone;
    private static Method getRequirementChecker;

    private HexKamHunterLoreHooks() {
    }

    /**
     * Returns the same list it was given, changed in place; a null list or root comes back
     * unchanged. The first row is treated as the title and is never removed or displaced.
     */
    public static List<String> afterGetToolTip(List<String> tooltip, NBTTagCompound root, boolean attributePageRequested) {
        if (tooltip == null || root == null) {
            return tooltip;
        }
        if (!attributePageRequested && !isAttributeViewHeld()) {
            return tooltip;
        }

        // readAttribute clamps these values, so each lies between -95 and 10000, or is 0 when the
        // attribute is absent.
        double headhunter = readAttribute(root, "hex.Headhunter");
        double spiritHunter = readAttribute(root, "hex.SpiritHunter");
        if (nearZero(headhunter) && nearZero(spiritHunter)) {
            return tooltip;
        }

        // Removing the earlier rows first stops repeated calls on the same list from stacking
        // duplicates.
        removeStaleHexLines(tooltip);
        int insert = findAttributeInsertionIndex(root, tooltip);

        if (!nearZero(headhunter)) {
            // The Headhunter row shows the attribute next to the negated strength tradeoff.
            // Because insert is post-incremented, the Spirit Hunter row lands directly below it.
            double strengthPct = -HexHunterAttributes.calculateHeadhunterStrengthTradeoffPct(headhunter);
            tooltip.add(insert++, formatSigned(headhunter) + " " + formatSigned(strengthPct) + " " + HEADHUNTER_NAME);
        }
        if (!nearZero(spiritHunter)) {
            tooltip.add(insert++, formatSigned(spiritHunter) + " " + SPIRIT_HUNTER_NAME);
        }
        return tooltip;
    }

    /**
     * Walks RPGCore, then Attributes, then the key, returning 0 at the first missing level.
     * Non-finite values become 0 and the rest are clamped; for example, -120 reads as -95 and
     * 25000 as 10000.
     */
    private static double readAttribute(NBTTagCompound root, String key) {
        if (root == null || key == null || !root.func_150297_b(TAG_RPGCORE, 10)) {
            return 0.0D;
        }
        try {
            NBTTagCompound rpg = root.func_74775_l(TAG_RPGCORE);
            if (!rpg.func_150297_b(TAG_ATTRIBUTES, 10)) {
                return 0.0D;
            }
            NBTTagCompound attrs = rpg.func_74775_l(TAG_ATTRIBUTES);
            if (!attrs.func_150297_b(key, 99)) {
                return 0.0D;
            }
            double value = attrs.func_74769_h(key);
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return 0.0D;
            }
            if (value < -95.0D) {
                return -95.0D;
            }
            if (value > 10000.0D) {
                return 10000.0D;
            }
            return value;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Example: with 10 lines and 2 visible requirements the index is 8, or 7 if entry 7 is blank.
     * The result is then held between 1 and the list size, so the title stays first.
     */
    private static int findAttributeInsertionIndex(NBTTagCompound root, List<String> tooltip) {
        // Insert just above the visible requirement rows at the end of the tooltip,
        // and above a blank separator line if one precedes them.
        int index = tooltip == null ? 0 : tooltip.size();
        int requirementCount = countVisibleRequirements(root);
        if (requirementCount > 0) {
            index -= requirementCount;
            if (index > 0 && index <= tooltip.size() && isBlank(tooltip.get(index - 1))) {
                index -= 1;
            }
        }
        if (index < 1) index = 1;
        if (index > tooltip.size()) index = tooltip.size();
        return index;
    }

    /**
     * Counts the requirement keys that the external registry recognises. If the registry could not
     * be found, every non-null key counts. Any failure gives 0, which places the rows at the very
     * end.
     */
    private static int countVisibleRequirements(NBTTagCompound root) {
        try {
            if (root == null || !root.func_150297_b(TAG_RPGCORE, 10)) return 0;
            NBTTagCompound rpg = root.func_74775_l(TAG_RPGCORE);
            if (!rpg.func_150297_b(TAG_REQUIREMENTS, 10)) return 0;
            NBTTagCompound req = rpg.func_74775_l(TAG_REQUIREMENTS);
            Set keys = req.func_150296_c();
            if (keys == null || keys.isEmpty()) return 0;
            ensureRequirementLookup();
            int count = 0;
            for (Object keyObj : keys) {
                if (keyObj == null) continue;
                if (getRequirementChecker == null) {
                    count++;
                    continue;
                }
                try {
                    Object checker = getRequirementChecker.invoke(null, String.valueOf(keyObj));
                    if (checker != null) count++;
                } catch (Throwable ignored) {
                }
            }
            return count;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * The method is synchronized and sets its flag before the lookup, so the reflection runs at
     * most once. On failure the checker stays null and countVisibleRequirements counts keys
     * without checking them.
     */
    private static synchronized void ensureRequirementLookup() {
        if (requirementLookupDone) return;
        requirementLookupDone = true;
        try {
            Class<?> cls = Class.forName("kamkeel.npcs.controllers.data.attribute.requirement.RequirementCheckerRegistry");
            getRequirementChecker = cls.getMethod("getChecker", String.class);
        } catch (Throwable ignored) {
            getRequirementChecker = null;
        }
    }

    private static boolean isAttributeViewHeld() {
        ensureKeyLookup();
        if (attributeKey == null || isKeyBindDown == null) return false;
        try {
            // The method is invoked with a null receiver, so only a static method works. Any
            // result other than a true Boolean counts as not held.
            Object result = isKeyBindDown.invoke(null, attributeKey);
            return result instanceof Boolean && ((Boolean) result).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the public NPCButton field, then picks the first public isKeyBindDown method whose
     * single parameter accepts that value. If none matches, the method handle stays null and the
     * view is never treated as held.
     */
    private static synchronized void ensureKeyLookup() {
        if (keyLookupDone) return;
        keyLookupDone = true;
        try {
            Class<?> proxy = Class.forName("noppes.npcs.client.ClientProxy");
            Field button = proxy.getField("NPCButton");
            attributeKey = button.get(null);
            if (attributeKey == null) return;
            Class<?> keyPress = Class.forName("noppes.npcs.client.KeyPressHandler");
            for (Method method : keyPress.getMethods()) {
                if (!"isKeyBindDown".equals(method.getName())) continue;
                if (method.getParameterTypes().length != 1) continue;
                if (!method.getParameterTypes()[0].isInstance(attributeKey)) continue;
                isKeyBindDown = method;
                return;
            }
        } catch (Throwable ignored) {
            attributeKey = null;
            isKeyBindDown = null;
        }
    }

    private static void removeStaleHexLines(List<String> tooltip) {
        if (tooltip == null) return;
        // Iterates backwards so that a removal does not shift indices not yet visited, and stops
        // before index 0 to keep the title. Matching uses lowercase visible text, so rows with
        // different styling are still caught.
        for (int i = tooltip.size() - 1; i >= 1; i--) {
            String clean = visibleText(tooltip.get(i)).toLowerCase(Locale.ROOT);
            if (clean.indexOf("headhunter str decrease") >= 0
                    || clean.endsWith("headhunter")
                    || clean.endsWith("spirit hunter")
                    || clean.startsWith("enhancement:")
                    || clean.startsWith("next success chance:")) {
                tooltip.remove(i);
            }
        }
    }

    private static String visibleText(String input) {
        if (input == null) return "";
        // Strips angle-bracket tags first and then section-sign formatting codes, the two kinds of
        // markup the rows are written with.
        String noHex = input.replaceAll("<[^>]*>", "");
        return noHex.replaceAll("(?i)§[0-9A-FK-OR]", "").trim();
    }

    private static boolean isBlank(String input) {
        return input == null || visibleText(input).length() == 0;
    }

    /**
     * For example, 12.5 becomes §a+12.5% and -3 becomes §c-3%; zero counts as positive.
     */
    private static String formatSigned(double value) {
        String color = value >= 0.0D ? "§a" : "§c";
        String sign = value >= 0.0D ? "+" : "";
        return color + sign + trim(value) + "%";
    }

    private static boolean nearZero(double value) {
        // Below this tolerance an attribute is treated as absent, so tiny floating-point leftovers
        // do not produce a row.
        return Math.abs(value) < 1.0E-7D;
    }

    private static String trim(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        // Rounds half-up to four decimals and strips trailing zeros. For example, 0.123456 gives
        // 0.1235 and 10.0 gives 10; toPlainString keeps 10 from printing as 1E+1.
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
