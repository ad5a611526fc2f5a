/*
 * Carries one NBT profile compound from server to client. On receipt, the Handler hands it to
 * HexHairHooks.openCustomiser. Construction with null and decoding a missing tag both give an
 * empty compound instead.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.HexHairHooks;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

/** Server to client: opens the Hex Hair customiser on the player's stored profile. */
public class PacketHexHairGuiOpen implements IMessage {
    private NBTTagCompound profile = new NBTTagCompound();

    public PacketHexHairGuiOpen() {}
    public PacketHexHairGuiOpen(NBTTagCompound profile) {
        this.profile = profile == null ? new NBTTagCompound() : profile;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        profile = ByteBufUtils.readTag(buf);
        // Replacing a null read with an empty compound means openCustomiser always receives a
        // compound.
        if (profile == null) profile = new NBTTagCompound();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeTag(buf, profile);
    }

    public static class Handler implements IMessageHandler<PacketHexHairGuiOpen, IMessage> {
        @Override
        public IMessage onMessage(PacketHexHairGuiOpen m, MessageContext ctx) {
            // No side check is made, and the compound is passed exactly as decoded, so any missing
            // keys are left for the customiser to handle.
            HexHairHooks.openCustomiser(m.profile);
            return null;
        }
    }
}
