/**
 * Stand-in for DBC's server packet handler: a wish, the index in Shenron's (wishS) or Porunga's (wishP) list,
 * gives the player that entry's item ("item;+;count;+;meta").
 */
package JinRyuu.JRMCore.p.DBC;

import java.util.List;

import JinRyuu.DragonBC.common.DBCH;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class DBCPacketHandlerServer {
    public void handleDBCwish(int wish, String dragon, EntityPlayer player) {
        List<String> list = dragon != null && dragon.toLowerCase().startsWith("p") ? DBCH.wishP : DBCH.wishS;
        if (wish < 0 || wish >= list.size()) return;
        String[] entry = list.get(wish).split(";\\+;");
        Object item = Item.field_150901_e.func_82594_a(entry[0]);
        if (!(item instanceof Item)) return;
        ItemStack[] inv = player.field_71071_by.field_70462_a;
        for (int i = 0; i < inv.length; i++) {
            if (inv[i] == null) {
                inv[i] = new ItemStack((Item) item, Integer.parseInt(entry[1]), Integer.parseInt(entry[2]));
                return;
            }
        }
    }
}
