/** Stand-in for CustomNPCs' scripting API, with only the members the mod reflects on. */
package noppes.npcs.scripted;

import net.minecraft.entity.Entity;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.scripted.entity.ScriptNpc;

public class NpcAPI {
    private static final NpcAPI INSTANCE = new NpcAPI();

    public static NpcAPI Instance() { return INSTANCE; }

    /**
     * Gives null for any entity that is not an NPC, unlike CustomNPCs, which wraps every entity.
     */
    public Object getIEntity(Entity entity) {
        return entity instanceof EntityCustomNpc ? new ScriptNpc((EntityCustomNpc) entity) : null;
    }
}
