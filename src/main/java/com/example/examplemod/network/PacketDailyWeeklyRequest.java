/*
 * Sends a one-byte view number from client to server. The Handler looks up the server handler from
 * the context and passes its field_147369_b and the view to DailyWeeklyService.openFor.
 */
package com.example.examplemod.network;

import com.example.examplemod.dailyweekly.DailyWeeklyService;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

/** Client to server: the GUI asks for a view (its tabs); the server answers with packet 45. */
public class PacketDailyWeeklyRequest implements IMessage {
    private int view;

    public PacketDailyWeeklyRequest() {}
    public PacketDailyWeeklyRequest(int view) { this.view = view; }

    @Override
    public void fromBytes(ByteBuf buf) { view = buf.readByte(); }

    @Override
    public void toBytes(ByteBuf buf) { buf.writeByte(view); }

    public static class Handler implements IMessageHandler<PacketDailyWeeklyRequest, IMessage> {
        @Override
        public IMessage onMessage(PacketDailyWeeklyRequest message, MessageContext ctx) {
            // Nothing runs unless the context has a server handler, so a delivery without one is
            // dropped; the view is passed on exactly as decoded, with no range check here.
            if (ctx != null && ctx.getServerHandler() != null) DailyWeeklyService.openFor(ctx.getServerHandler().field_147369_b, message.view);
            return null;
        }
    }
}
