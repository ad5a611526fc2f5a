/*
 * Runs a separate channel with one client-bound message that opens the Hex Hub (mode 0, 1 or 2) or
 * only refreshes it, carrying the server feed posts. init must run before openFor or sendFeed;
 * until then both do nothing.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.HexHubClientHooks;
import com.example.examplemod.server.HexHubServerFeed;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * The Hex Hub's own channel: opens the hub on a player's client (0 = normal, 1 = client, 2 = server) and
 * carries the server feed with it.
 */
public final class HexHubNet {
    /**
     * Volatile, so a thread calling openFor sees the channel that init published.
     */
    public static volatile SimpleNetworkWrapper CHANNEL;

    private HexHubNet() {}

    public static synchronized void init() {
        // Together with synchronized, this makes repeated init calls register the channel once.
        if (CHANNEL != null) return;
        SimpleNetworkWrapper channel = NetworkRegistry.INSTANCE.newSimpleChannel("hexcolortext_hub");
        channel.registerMessage(PacketHexHub.Handler.class, PacketHexHub.class, 0, Side.CLIENT);
        // Published only after the message is registered, so senders never get a channel without
        // it.
        CHANNEL = channel;
    }

    public static void openFor(EntityPlayerMP player, int mode) {
        if (player != null && CHANNEL != null) CHANNEL.sendTo(new PacketHexHub(true, mode, HexHubServerFeed.getPosts()), player);
    }

    /** Sends the server feed without opening the hub. */
    public static void sendFeed(EntityPlayerMP player) {
        if (player != null && CHANNEL != null) CHANNEL.sendTo(new PacketHexHub(false, 0, HexHubServerFeed.getPosts()), player);
    }

    public static class PacketHexHub implements IMessage {
        private boolean open;
        private int mode;
        /**
         * Starts empty, so the no-argument instance built on receipt can be filled by fromBytes.
         */
        private List<String> posts = new ArrayList<String>();

        public PacketHexHub() {}
        public PacketHexHub(boolean open, int mode, List<String> posts) {
            this.open = open;
            this.mode = mode;
            this.posts = posts;
        }

        @Override
        public void fromBytes(ByteBuf buf) {
            open = buf.readBoolean();
            // The mode travels as one signed byte; values 0..127 come back unchanged.
            mode = buf.readByte();
            int n = buf.readInt();
            // Reads a count and then that many strings, mirroring toBytes field for field.
            for (int i = 0; i < n; i++) posts.add(ByteBufUtils.readUTF8String(buf));
        }

        @Override
        public void toBytes(ByteBuf buf) {
            buf.writeBoolean(open);
            buf.writeByte(mode);
            buf.writeInt(posts.size());
            for (int i = 0; i < posts.size(); i++) ByteBufUtils.writeUTF8String(buf, posts.get(i));
        }

        public static class Handler implements IMessageHandler<PacketHexHub, IMessage> {
            @Override
            public IMessage onMessage(PacketHexHub message, MessageContext ctx) {
                HexHubClientHooks.receive(message.open, message.mode, message.posts);
                // Hands the fields to the client hooks; null means no reply is sent.
                return null;
            }
        }
    }
}
