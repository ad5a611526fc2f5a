/*
 * Carries one player's swimming mode and sprint flag from server to client. The handler passes
 * them straight to ModernSwimmingClientState.set, keyed by entity id, for the client to use.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.swim.ModernSwimmingClientState;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

/** Server to client: a player's swimming state (mode 0 none, 1 treading, 2 swimming, 3 crawling; sprint swim). */
public class PacketModernSwimmingState implements IMessage {
    /**
     * Network id of the player whose state this is.
     */
    private int entityId;
    private byte mode;
    private boolean sprint;

    public PacketModernSwimmingState() {}
    public PacketModernSwimmingState(int entityId, int mode, boolean sprint) {
        this.entityId = entityId;
        // The mode is narrowed to a byte; the documented modes 0 to 3 fit without change.
        this.mode = (byte) mode;
        this.sprint = sprint;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        // Read back as a signed byte, so any value the constructor truncated arrives as that byte.
        mode = buf.readByte();
        sprint = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeByte(mode);
        buf.writeBoolean(sprint);
    }

    public static class Handler implements IMessageHandler<PacketModernSwimmingState, IMessage> {
        @Override
        public IMessage onMessage(PacketModernSwimmingState message, MessageContext ctx) {
            // There is no side check here; the id, mode and flag go to the client state as
            // received.
            ModernSwimmingClientState.set(message.entityId, message.mode, message.sprint);
            return null;
        }
    }
}
