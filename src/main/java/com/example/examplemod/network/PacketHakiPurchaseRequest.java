/*
 * Declares an empty message type: nothing is serialised and nothing is parsed. The nested Handler
 * ignores the message and context it is given and returns null, so receiving one sends no reply.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

public class PacketHakiPurchaseRequest implements IMessage {
    public PacketHakiPurchaseRequest() {}

    @Override
    public void fromBytes(ByteBuf buf) {}

    @Override
    public void toBytes(ByteBuf buf) {}

    public static class Handler implements IMessageHandler<PacketHakiPurchaseRequest, IMessage> {
        @Override
        public IMessage onMessage(PacketHakiPurchaseRequest message, MessageContext ctx) {
            return null;
        }
    }
}
