/**
 * Stand-in for CustomNPC+'s item attribute util: the tooltip lines of the attributes it defines, read from the
 * item's RPGCore.Attributes, then the item's requirement rows (RPGCore.Requirements) under a blank line.
 */
package kamkeel.npcs.util;

import java.math.BigDecimal;
import java.util.List;

import kamkeel.npcs.controllers.data.attribute.requirement.RequirementChecker;
import kamkeel.npcs.controllers.data.attribute.requirement.RequirementCheckerRegistry;
import net.minecraft.nbt.NBTTagCompound;

public class AttributeItemUtil {
    /** CustomNPC+'s own item attributes: key, name, unit. */
    private static final String[][] ATTRIBUTES = {
            {"main_attack", "Main Attack", ""}, {"main_attack_boost", "Main Attack Boost", "%"},
            {"critical_chance", "Critical Chance", "%"}, {"critical_damage", "Critical Damage", "%"},
            {"knockback_res", "Knockback Resistance", "%"}, {"movement_speed", "Movement Speed", "%"}};

    public static List<String> getToolTip(List<String> tooltip, NBTTagCompound compound, boolean attributePageRequested) {
        NBTTagCompound rpg = compound.func_74775_l("RPGCore");
        NBTTagCompound attributes = rpg.func_74775_l("Attributes");
        for (String[] attribute : ATTRIBUTES) {
            if (!attributes.func_150297_b(attribute[0], 99)) continue;
            double value = attributes.func_74769_h(attribute[0]);
            tooltip.add((value >= 0.0D ? "\u00a79+" : "\u00a7c") + BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() + attribute[2] + " " + attribute[1]);
        }
        NBTTagCompound requirements = rpg.func_74775_l("Requirements");
        boolean first = true;
        for (Object key : requirements.func_150296_c()) {
            RequirementChecker checker = RequirementCheckerRegistry.getChecker(String.valueOf(key));
            if (checker == null) continue;
            if (first) tooltip.add("");
            first = false;
            tooltip.add("\u00a77Requires " + key + ": " + checker.getValue(requirements));
        }
        return tooltip;
    }
}
