/*
 * Moves one NBT compound from server to client as the whole payload, written with
 * ByteBufUtils.writeTag. On receipt, the Handler passes it to HakiMasteryExpOverlay.sync. Both
 * construction and decoding replace a null compound with an empty one.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.hud.HakiMasteryExpOverlay;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

/** Server to client: the player's Haki progress (HakiMasteryData.exportForClient) for the EXP overlay. */
public class PacketHakiProgressSync implements IMessage {
    private NBTTagCompound progress = new NBTTagCompound();

    public PacketHakiProgressSync() {}
    public PacketHakiProgressSync(NBTTagCompound progress) {
        this.progress = progress == null ? new NBTTagCompound() : progress;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        progress = ByteBufUtils.readTag(buf);
        // An absent tag becomes an empty compound, so sync never receives null even when the
        // sender wrote no data.
        if (progress == null) progress = new NBTTagCompound();
    }

    @Override
    public void toBytes(ByteBuf buf) { ByteBufUtils.writeTag(buf, progress); }

    public static class Handler implements IMessageHandler<PacketHakiProgressSync, IMessage> {
        @Override
        public IMessage onMessage(PacketHakiProgressSync message, MessageContext ctx) {
            // No side check is made here; the overlay is updated on whichever side delivers the
            // message.
            HakiMasteryExpOverlay.sync(message.progress);
            return null;
        }
    }
}
