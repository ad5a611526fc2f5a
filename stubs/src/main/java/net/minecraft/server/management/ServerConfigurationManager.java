/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

public class ServerConfigurationManager {
    public final List field_72404_b = new ArrayList();

    /** getPlayerByUsername */
    public EntityPlayerMP func_152612_a(String name) {
        for (Object o : field_72404_b) {
            EntityPlayerMP p = (EntityPlayerMP) o;
            if (p.func_70005_c_().equalsIgnoreCase(name)) return p;
        }
        return null;
    }
}
