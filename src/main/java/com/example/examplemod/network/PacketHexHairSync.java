/*
 * Carries a UUID string and a profile compound from server to client. The Handler unpacks the
 * compound key by key into the long argument list of HexHairHooks.applyClientSync. Integer and
 * string keys that are absent fall back to defaults coded in the handler, so the empty compound
 * broadcast for a cleared profile still yields well-defined arguments.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.HexHairHooks;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

/** Server to client: one player's Hex Hair profile (by UUID), kept by the client's HexHairHooks. */
public class PacketHexHairSync implements IMessage {
    private String uuid = "";
    private NBTTagCompound profile = new NBTTagCompound();

    public PacketHexHairSync() {}
    public PacketHexHairSync(String uuid, NBTTagCompound profile) {
        // A null UUID becomes an empty string, so toBytes always has a string to write.
        this.uuid = uuid == null ? "" : uuid;
        this.profile = profile == null ? new NBTTagCompound() : profile;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        uuid = ByteBufUtils.readUTF8String(buf);
        // The string comes first and the tag second, matching toBytes; a missing tag is replaced
        // by an empty compound.
        profile = ByteBufUtils.readTag(buf);
        if (profile == null) profile = new NBTTagCompound();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, uuid);
        ByteBufUtils.writeTag(buf, profile);
    }

    public static class Handler implements IMessageHandler<PacketHexHairSync, IMessage> {
        @Override
        public IMessage onMessage(PacketHexHairSync m, MessageContext ctx) {
            NBTTagCompound p = m.profile;
            // Missing Mode, AnimMode and OverlayMode become "off", OverlayAxis becomes "back",
            // SplitPct 50, GradientSteps 6 and AnimSpeedPct 100, matching the defaults in
            // PacketHexHairColorApply. The two -1 arguments are fixed and never taken from the
            // profile. MultiSeed, OverrideCode and the three boolean keys are read with no
            // presence check.
            HexHairHooks.applyClientSync(m.uuid, p.func_74767_n("Enabled"), p.func_74764_b("Mode") ? p.func_74779_i("Mode") : "off", -1, -1,
                    HexHairHooks.color(p, "Color"), HexHairHooks.color(p, "Color2"), HexHairHooks.color(p, "Color3"), HexHairHooks.color(p, "Color4"), p.func_74762_e("MultiSeed"),
                    p.func_74764_b("AnimMode") ? p.func_74779_i("AnimMode") : "off", p.func_74764_b("AnimSpeedPct") ? p.func_74762_e("AnimSpeedPct") : 100,
                    p.func_74764_b("OverlayMode") ? p.func_74779_i("OverlayMode") : "off", p.func_74764_b("OverlayAxis") ? p.func_74779_i("OverlayAxis") : "back",
                    p.func_74764_b("SplitPct") ? p.func_74762_e("SplitPct") : 50, p.func_74764_b("GradientSteps") ? p.func_74762_e("GradientSteps") : 6,
                    p.func_74779_i("OverrideCode"), p.func_74767_n("Ssj4Fur"), HexHairHooks.color(p, "Ssj4FurColor"), p.func_74767_n("Ssj4FurAnim"));
            return null;
        }
    }
}
