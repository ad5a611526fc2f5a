package com.example.examplemod.network;

import com.example.examplemod.compat.jrmc.HexJrmcTechBridge;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

/** Client to server: the Grapple key: slam a thrown target, throw the held one, or grab the one in reach. */
public class PacketGrappleRequest implements IMessage {
    /**
     * The packet carries nothing. Which action runs is left to castHexTech.
     */
    public PacketGrappleRequest() {}

    @Override
    public void fromBytes(ByteBuf buf) {}

    @Override
    public void toBytes(ByteBuf buf) {}

    public static class Handler implements IMessageHandler<PacketGrappleRequest, IMessage> {
        @Override
        public IMessage onMessage(PacketGrappleRequest message, MessageContext ctx) {
            // Runs only where a server handler exists. The caster is the sending connection's
            // player.
            if (ctx != null && ctx.getServerHandler() != null) HexJrmcTechBridge.castHexTech(ctx.getServerHandler().field_147369_b, HexJrmcTechBridge.ID_GRAPPLE);
            return null;
        }
    }
}
