/*
 * Applies an NPC hair state received from the server on the client. The handler finds the entity
 * by id in the client world and applies the profile and the base hair. It then calls
 * invalidateNpcHairLayouts so hair layouts are recomputed from the new data. A message for an
 * entity the client has not loaded is dropped.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.HexNpcHairHooks;
import com.example.examplemod.npc.hair.HexNpcHairData;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;

/** Server to client: an NPC's Hex Hair profile (empty when cleared) and its copied base hair. */
public class PacketHexNpcHairSync implements IMessage {
    /**
     * Id of the NPC entity in the client world.
     */
    private int entityId;
    private NBTTagCompound profile = new NBTTagCompound();
    private String hairCode = "";
    private String hairType = "";

    public PacketHexNpcHairSync() {}

    public PacketHexNpcHairSync(int entityId, NBTTagCompound profile, String hairCode, String hairType) {
        this.entityId = entityId;
        // Null values are replaced with empty ones so serialisation always has something to write.
        this.profile = profile == null ? new NBTTagCompound() : profile;
        this.hairCode = hairCode == null ? "" : hairCode;
        this.hairType = hairType == null ? "" : hairType;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        profile = ByteBufUtils.readTag(buf);
        // A missing tag is read as an empty compound, which apply receives on a clear.
        if (profile == null) profile = new NBTTagCompound();
        hairCode = ByteBufUtils.readUTF8String(buf);
        hairType = ByteBufUtils.readUTF8String(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        ByteBufUtils.writeTag(buf, profile);
        ByteBufUtils.writeUTF8String(buf, hairCode);
        ByteBufUtils.writeUTF8String(buf, hairType);
    }

    public static class Handler implements IMessageHandler<PacketHexNpcHairSync, IMessage> {
        @Override
        public IMessage onMessage(PacketHexNpcHairSync m, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            // With no client or no loaded world, npc stays null.
            Entity npc = mc == null || mc.field_71441_e == null ? null : mc.field_71441_e.func_73045_a(m.entityId);
            // An unknown id drops the update; nothing is kept for later.
            if (npc == null) return null;
            // A cleared profile arrives as an empty compound and is applied like any other.
            HexNpcHairData.apply(npc, m.profile);
            HexNpcHairData.applyBaseHairSetup(npc, null, m.hairCode, m.hairType);
            // Runs after both applies, so any layout rebuilt later sees the new hair.
            HexNpcHairHooks.invalidateNpcHairLayouts();
            return null;
        }
    }
}
