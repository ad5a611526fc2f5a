/*
 * Sends three input flags from client to server as three booleans in a fixed order. On the server
 * the handler passes them, with the sending player, to ModernSwimmingController.update, which
 * decides the resulting swim state.
 */
package com.example.examplemod.network;

import com.example.examplemod.server.ModernSwimmingController;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

/** Client to server: the local player's swimming input (in water, moving forward, sprinting), sent when it changes. */
public class PacketModernSwimmingInput implements IMessage {
    /**
     * True when the client reports the player as in water.
     */
    private boolean inWater;
    private boolean forward;
    private boolean sprint;

    public PacketModernSwimmingInput() {}
    public PacketModernSwimmingInput(boolean inWater, boolean forward, boolean sprint) {
        this.inWater = inWater;
        this.forward = forward;
        this.sprint = sprint;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The read order must match toBytes: inWater, forward, sprint.
        inWater = buf.readBoolean();
        forward = buf.readBoolean();
        sprint = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(inWater);
        buf.writeBoolean(forward);
        buf.writeBoolean(sprint);
    }

    public static class Handler implements IMessageHandler<PacketModernSwimmingInput, IMessage> {
        @Override
        public IMessage onMessage(PacketModernSwimmingInput message, MessageContext ctx) {
            // Only a message that reached the server has a server handler; otherwise nothing
            // happens.
            if (ctx == null || ctx.getServerHandler() == null) return null;
            // The player is taken from the connection that sent the message, not from the payload.
            ModernSwimmingController.update(ctx.getServerHandler().field_147369_b, message.inWater, message.forward, message.sprint);
            return null;
        }
    }
}
