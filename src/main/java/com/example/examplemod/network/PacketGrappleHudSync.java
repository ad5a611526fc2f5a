/*
 * Declares a network message that carries no data, with empty fromBytes and toBytes methods. Its
 * Handler returns null without touching the message or context, so no reply is sent and nothing
 * changes on receipt.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

public class PacketGrappleHudSync implements IMessage {
    public PacketGrappleHudSync() {}

    @Override
    public void fromBytes(ByteBuf buf) {}

    @Override
    public void toBytes(ByteBuf buf) {}

    public static class Handler implements IMessageHandler<PacketGrappleHudSync, IMessage> {
        @Override
        public IMessage onMessage(PacketGrappleHudSync message, MessageContext ctx) {
            return null;
        }
    }
}
