/** Stand-in for Forge/FML 1.7.10: a plain host class so the mod's code can build and run. */
package cpw.mods.fml.common.network.simpleimpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;

/**
 * An in-process channel: sending a message encodes it to a ByteBuf, decodes it into a new instance and runs
 * the handler registered for the receiving side. The host has one client, whose player is Minecraft's.
 */
public class SimpleNetworkWrapper {
    private final String name;
    private final Map<Class<?>, Integer> discriminators = new HashMap<Class<?>, Integer>();
    private final Map<String, IMessageHandler> handlers = new HashMap<String, IMessageHandler>();
    /** Host: every message that crossed on any channel, "to client: Name" or "to server: Name". */
    public final List<String> log = ALL_LOG;
    private static final List<String> ALL_LOG = new ArrayList<String>();

    public SimpleNetworkWrapper(String name) { this.name = name; }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> message, int discriminator, Side side) {
        Integer old = discriminators.get(message);
        if (old != null && old.intValue() != discriminator) throw new IllegalArgumentException("Message " + message + " registered twice");
        for (Map.Entry<Class<?>, Integer> e : discriminators.entrySet()) {
            if (e.getValue().intValue() == discriminator && e.getKey() != message) throw new IllegalArgumentException("Discriminator " + discriminator + " used twice");
        }
        discriminators.put(message, discriminator);
        try {
            handlers.put(message.getName() + "@" + side, handler.newInstance());
        } catch (Exception e) {
            throw new RuntimeException("Cannot create handler " + handler, e);
        }
    }

    /** Host: the discriminators registered so far. */
    public java.util.Collection<Integer> discriminators() { return discriminators.values(); }

    private void deliver(IMessage message, Side to, EntityPlayerMP from) {
        Integer id = discriminators.get(message.getClass());
        if (id == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        IMessageHandler handler = handlers.get(message.getClass().getName() + "@" + to);
        if (handler == null) throw new IllegalArgumentException("No " + to + " handler for " + message.getClass().getName());
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(id);
        message.toBytes(buf);
        IMessage copy;
        try {
            copy = message.getClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + message.getClass().getName(), e);
        }
        buf.readByte();
        copy.fromBytes(buf);
        log.add("to " + to.name().toLowerCase() + ": " + message.getClass().getSimpleName());
        Side before = FMLCommonHandler.instance().getEffectiveSide();
        FMLCommonHandler.instance().setEffectiveSide(to);
        IMessage reply;
        try {
            // Runs the handler at once on the sending thread; FML runs it later on a network
            // thread.
            reply = handler.onMessage(copy, new MessageContext(from == null ? null : new NetHandlerPlayServer(from), to));
        } finally {
            FMLCommonHandler.instance().setEffectiveSide(before);
        }
        if (reply != null) {
            if (to == Side.SERVER) sendTo(reply, from); else sendToServer(reply);
        }
    }

    private static EntityPlayer clientPlayer() {
        Minecraft mc = Minecraft.func_71410_x();
        return mc == null ? null : mc.field_71439_g;
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        // Only Minecraft's own client player receives it; FML sends to any given player's
        // connection.
        if (player != null && player == clientPlayer()) deliver(message, Side.CLIENT, null);
    }

    public void sendToAll(IMessage message) {
        // Reaches only the one in-process client; FML sends to every connected player.
        if (clientPlayer() != null) deliver(message, Side.CLIENT, null);
    }

    public void sendToAllAround(IMessage message, NetworkRegistry.TargetPoint point) {
        EntityPlayer p = clientPlayer();
        if (p == null || p.field_71093_bK != point.dimension) return;
        double dx = p.field_70165_t - point.x, dy = p.field_70163_u - point.y, dz = p.field_70161_v - point.z;
        if (dx * dx + dy * dy + dz * dz <= point.range * point.range) deliver(message, Side.CLIENT, null);
    }

    public void sendToServer(IMessage message) {
        EntityPlayer p = clientPlayer();
        // Dropped unless the client player is an EntityPlayerMP and a server runs; FML always
        // sends it to the server.
        if (p instanceof EntityPlayerMP && MinecraftServer.func_71276_C() != null) deliver(message, Side.SERVER, (EntityPlayerMP) p);
    }
}
