package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

/** Server to client: the player's Black Coffin level, kept for the client's Black Coffin HUD. */
public class PacketBlackCoffinLevelSync implements IMessage {
    /** Client side: the last level the server sent. */
    public static int clientLevel;

    public int level;

    public PacketBlackCoffinLevelSync() {}

    public PacketBlackCoffinLevelSync(int level) { this.level = level; }

    /**
     * The level travels as one signed byte. Values outside -128..127 wrap, so 130 arrives as -126.
     */
    @Override
    public void fromBytes(ByteBuf buf) { level = buf.readByte(); }

    @Override
    public void toBytes(ByteBuf buf) { buf.writeByte(level); }

    public static class Handler implements IMessageHandler<PacketBlackCoffinLevelSync, IMessage> {
        @Override
        public IMessage onMessage(PacketBlackCoffinLevelSync message, MessageContext ctx) {
            // Only a receipt on the client updates clientLevel. One arriving on the server is
            // ignored.
            if (ctx != null && ctx.side != null && ctx.side.isClient()) clientLevel = message.level;
            return null;
        }
    }
}
