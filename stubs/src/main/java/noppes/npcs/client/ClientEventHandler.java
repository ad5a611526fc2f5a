/** Stand-in for CustomNPC+'s client event handler: the part that adds an item's attribute lines to its tooltip. */
package noppes.npcs.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import kamkeel.npcs.util.AttributeItemUtil;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public class ClientEventHandler {
    @SubscribeEvent
    public void onItemTooltip(ItemTooltipEvent event) {
        if (event.itemStack.func_77942_o()) AttributeItemUtil.getToolTip(event.toolTip, event.itemStack.func_77978_p(), true);
    }
}
