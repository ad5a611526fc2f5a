/*
 * Appends an enhancement-level badge to the first tooltip line of any stack that has a positive
 * enhancement level or a pending enhancement. It runs at lowest priority, so it sees the title
 * after other handlers have changed it. styleLevel turns the level into tiered markup. The suffix
 * check strips that markup and the formatting codes, so the badge is not added twice when the
 * tooltip is built again.
 */
package com.example.examplemod.client;

import com.example.examplemod.server.HexEquipmentEnhancement;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Locale;

import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

@SideOnly(Side.CLIENT)
public final class HexEnhancementTooltipHandler {
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onTooltip(ItemTooltipEvent event) {
        // There is nothing to decorate unless there is a stack and at least a title line.
        if (event == null || event.itemStack == null || event.toolTip == null || event.toolTip.isEmpty()) {
            return;
        }

        ItemStack stack = event.itemStack;
        int level = HexEquipmentEnhancement.getLevel(stack);
        boolean pending = HexEquipmentEnhancement.isPending(stack);
        // A pending stack with level 0 still gets a badge, which styleLevel renders as +0.
        if (level <= 0 && !pending) {
            return;
        }

        String title = event.toolTip.get(0);
        if (title == null) {
            // A null title falls back to a name taken from the stack itself.
            title = stack.func_82833_r();
        }
        if (!hasEnhancementSuffix(title, level)) {
            event.toolTip.set(0, title + " " + styleLevel(level));
        }
    }

    /**
     * The tiers are: 0 or below, 1 to 4, 5 to 8, 9 to 11, 12 to 13, exactly 14, and 15 and above.
     * For example, 6 falls in the third tier and yields a gradient tag around +6, while 20 gets
     * the glow and rainbow wrapper.
     */
    public static String styleLevel(int level) {
        if (level <= 0) {
            return "§7+0§r";
        }
        if (level <= 4) {
            return "§7§l+" + level + "§r";
        }
        if (level <= 8) {
            return "<grad #3A7BFF #58C7FF #BDEFFF #58C7FF #3A7BFF scroll=0.14 styles=l>+" + level + "</grad>";
        }
        if (level <= 11) {
            return "<grad #5A1FA8 #9B4DFF #E6C4FF #9B4DFF #5A1FA8 scroll=0.16 styles=l>+" + level + "</grad>";
        }
        if (level <= 13) {
            return "<grad #A85B00 #FFB300 #FFF0A6 #FFB300 #A85B00 scroll=0.16 styles=l>+" + level + "</grad>";
        }
        if (level == 14) {
            return "<grad #7A0018 #D7193F #FF9A3C #FFE08A #D7193F scroll=0.20 styles=l>+14</grad>";
        }
        return "<glow #FFD45A><rainbow cycles=2 speed=0.18 styles=l>+" + level + "</rainbow></glow>";
    }

    private static boolean hasEnhancementSuffix(String title, int level) {
        // For example, a title ending in §7§l+3§r reduces to text ending in +3, which matches for
        // level 3. A negative level is tested as +0.
        String plain = visible(title).toLowerCase(Locale.ROOT);
        return plain.matches(".*\\+" + Math.max(0, level) + "\\s*$");
    }

    private static String visible(String input) {
        if (input == null) {
            return "";
        }
        return input.replaceAll("<[^>]*>", "").replaceAll("(?i)§[0-9A-FK-OR]", "").trim();
    }
}
