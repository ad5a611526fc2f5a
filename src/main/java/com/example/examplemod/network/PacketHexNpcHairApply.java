/*
 * Takes an NPC hair edit from a client, checks it on the server, applies it to the entity and
 * broadcasts the result. The handler resolves the entity by id in the sender's world. It accepts
 * only a living entity and a player who passes the creative check. It then clears or applies the
 * profile, applies the base hair, and sends every client a PacketHexNpcHairSync built from
 * HexNpcHairData.snapshot, so clients get the server's stored state rather than the raw request.
 */
package com.example.examplemod.network;

import com.example.examplemod.npc.hair.HexNpcHairData;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Client to server: an NPC's Hex Hair profile from the NPC customiser (or cleared), with the base hair
 * (DBC hair code and type) when the player's hair was copied. The server applies it to a living entity, for a player in
 * creative mode (who edits NPCs, as with the NPC editor), and syncs it (PacketHexNpcHairSync).
 */
public class PacketHexNpcHairApply implements IMessage {
    /**
     * The network id of the target entity, looked up in the sending player's world.
     */
    private int entityId;
    /**
     * When true, the profile is ignored and the entity's hair data is cleared.
     */
    private boolean clear;
    private NBTTagCompound profile = new NBTTagCompound();
    /**
     * Both base-hair strings default to "", which the three-argument constructor passes when no
     * hair was copied.
     */
    private String hairCode = "";
    private String hairType = "";

    public PacketHexNpcHairApply() {}

    public PacketHexNpcHairApply(int entityId, boolean clear, NBTTagCompound profile) {
        this(entityId, clear, profile, "", "");
    }

    public PacketHexNpcHairApply(int entityId, boolean clear, NBTTagCompound profile, String hairCode, String hairType) {
        this.entityId = entityId;
        this.clear = clear;
        // Null arguments are replaced so toBytes never writes a null tag or string.
        this.profile = profile == null ? new NBTTagCompound() : profile;
        this.hairCode = hairCode == null ? "" : hairCode;
        this.hairType = hairType == null ? "" : hairType;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        clear = buf.readBoolean();
        // readTag can yield null, so an empty compound is put in its place, keeping profile
        // non-null for apply.
        profile = ByteBufUtils.readTag(buf);
        if (profile == null) profile = new NBTTagCompound();
        hairCode = ByteBufUtils.readUTF8String(buf);
        hairType = ByteBufUtils.readUTF8String(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(clear);
        ByteBufUtils.writeTag(buf, profile);
        ByteBufUtils.writeUTF8String(buf, hairCode);
        ByteBufUtils.writeUTF8String(buf, hairType);
    }

    public static class Handler implements IMessageHandler<PacketHexNpcHairApply, IMessage> {
        @Override
        public IMessage onMessage(PacketHexNpcHairApply m, MessageContext ctx) {
            // A server handler exists only for messages a client sent to the server.
            if (ctx == null || ctx.getServerHandler() == null) return null;
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // A null player or world leaves npc null, and the instanceof test below then rejects
            // the message before player is used.
            Entity npc = player == null || player.field_70170_p == null ? null : player.field_70170_p.func_73045_a(m.entityId);
            // The player must also pass field_71075_bZ.field_75098_d, which the class comment
            // calls creative mode.
            if (!(npc instanceof EntityLivingBase) || !player.field_71075_bZ.field_75098_d) return null;
            if (m.clear) HexNpcHairData.clear(npc);
            else HexNpcHairData.apply(npc, m.profile);
            // This runs for both clear and apply, so the base hair is updated even when the
            // profile is cleared.
            HexNpcHairData.applyBaseHairSetup(npc, null, m.hairCode, m.hairType);
            // Sent to all players, not just those near the entity.
            HexFracNet.requireChannel().sendToAll(new PacketHexNpcHairSync(m.entityId, HexNpcHairData.snapshot(npc), m.hairCode, m.hairType));
            return null;
        }
    }
}
