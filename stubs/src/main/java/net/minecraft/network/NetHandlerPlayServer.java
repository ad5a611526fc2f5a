/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;

public class NetHandlerPlayServer {
    public final EntityPlayerMP field_147369_b;

    public NetHandlerPlayServer(EntityPlayerMP player) { this.field_147369_b = player; }
}
