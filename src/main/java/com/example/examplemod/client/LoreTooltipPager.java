package com.example.examplemod.client;

import com.example.examplemod.api.LorePagesAPI;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

/**
 * While the lore key is held, an item's tooltip shows one of its lore pages (LorePagesAPI) in place of the
 * normal lines; each new press turns to the next page.
 */
@SideOnly(Side.CLIENT)
public final class LoreTooltipPager {
    private boolean wasDown;
    private ItemStack lastStack;
    private int page;

    /**
     * LOWEST priority runs after the other handlers, so the lines they added are replaced too.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onTooltip(ItemTooltipEvent event) {
        if (event == null || event.itemStack == null || event.toolTip == null) return;
        // A release clears wasDown, so the next hold counts as a new press.
        if (!LoreKeybinds.isLoreKeyDown()) {
            wasDown = false;
            return;
        }
        List<List<String>> pages = LorePagesAPI.getPages(event.itemStack, event.entityPlayer);
        if (pages.isEmpty()) return;
        if (!wasDown) {
            // The same stack instance (reference equality) turns the page, and any other stack
            // starts at page 0. page is never reset, so 204 wraps it.
            page = event.itemStack == lastStack ? page + 1 : 0;
            lastStack = event.itemStack;
            wasDown = true;
        }
        // With 3 pages, page 4 gives index 1, shown as "Lore page 2/3".
        int index = page % pages.size();
        // Only the first line, the item name, is kept above the page.
        String name = event.toolTip.isEmpty() ? null : event.toolTip.get(0);
        event.toolTip.clear();
        if (name != null) event.toolTip.add(name);
        event.toolTip.add("\u00a78Lore page " + (index + 1) + "/" + pages.size());
        event.toolTip.addAll(pages.get(index));
    }
}
