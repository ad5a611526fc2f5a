/*
 * Moves a view number and an NBT compound of quest keys from server to client. toBytes writes the
 * view as one byte followed by the tag, and fromBytes reads them back in that order. The client
 * Handler passes both straight to DailyWeeklyClientHooks.open.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.DailyWeeklyClientHooks;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

/** Server to client: opens the native Daily/Weekly GUI on a view, with the player's DWQ_* quest keys. */
public class PacketDailyWeeklyOpen implements IMessage {
    private int view;
    private NBTTagCompound quests = new NBTTagCompound();

    public PacketDailyWeeklyOpen() {}
    public PacketDailyWeeklyOpen(int view, NBTTagCompound quests) {
        this.view = view;
        this.quests = quests == null ? new NBTTagCompound() : quests;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The view travels as a single signed byte, so only -128 to 127 survive the round trip; a
        // view of 200 written here is read back as -56.
        view = buf.readByte();
        quests = ByteBufUtils.readTag(buf);
        // A missing tag is replaced by an empty compound, the same rule the constructor applies to
        // null, so open is never handed null quests.
        if (quests == null) quests = new NBTTagCompound();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(view);
        ByteBufUtils.writeTag(buf, quests);
    }

    public static class Handler implements IMessageHandler<PacketDailyWeeklyOpen, IMessage> {
        @Override
        public IMessage onMessage(PacketDailyWeeklyOpen message, MessageContext ctx) {
            DailyWeeklyClientHooks.open(message.view, message.quests);
            return null;
        }
    }
}
