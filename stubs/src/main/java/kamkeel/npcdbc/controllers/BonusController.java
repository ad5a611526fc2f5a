/** Stand-in for NPCDBC's BonusController: holds each player's named bonuses, with only the members the mod reflects on. */
package kamkeel.npcdbc.controllers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kamkeel.npcdbc.data.PlayerBonus;
import net.minecraft.entity.player.EntityPlayer;

public class BonusController {
    private static final BonusController INSTANCE = new BonusController();
    /** Host: the bonuses applied to each player, by bonus name. */
    public final Map<UUID, Map<String, PlayerBonus>> bonuses = new HashMap<UUID, Map<String, PlayerBonus>>();

    public static BonusController getInstance() { return INSTANCE; }

    public void applyBonus(EntityPlayer player, PlayerBonus bonus) {
        Map<String, PlayerBonus> own = bonuses.get(player.func_110124_au());
        if (own == null) bonuses.put(player.func_110124_au(), own = new LinkedHashMap<String, PlayerBonus>());
        own.put(bonus.name, bonus);
    }

    public void removeBonus(EntityPlayer player, String name) {
        Map<String, PlayerBonus> own = bonuses.get(player.func_110124_au());
        if (own != null) own.remove(name);
    }
}
