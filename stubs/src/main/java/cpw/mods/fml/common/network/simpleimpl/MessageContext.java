/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.Side;
import net.minecraft.network.NetHandlerPlayServer;

public class MessageContext {
    public final Side side;
    private final NetHandlerPlayServer serverHandler;

    public MessageContext(NetHandlerPlayServer serverHandler, Side side) { this.serverHandler = serverHandler; this.side = side; }

    public NetHandlerPlayServer getServerHandler() { return serverHandler; }
}
