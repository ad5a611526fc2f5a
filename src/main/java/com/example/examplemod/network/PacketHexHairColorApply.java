/*
 * Carries six flags, four mode strings and eight integers describing hair settings from client to
 * server. Unless clear is set, the Handler reads the player's current profile to decide the
 * multi-colour seed and builds a new profile with HexNpcHairData.createProfile. It then stores the
 * result, or null on clear, and broadcasts it keyed by the player's field_110124_au string.
 */
package com.example.examplemod.network;

import com.example.examplemod.npc.hair.HexNpcHairData;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.Random;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Client to server: the customiser's Apply (or Clear All). The server stores the player's profile and
 * syncs it to every client (PacketHexHairSync).
 */
public class PacketHexHairColorApply implements IMessage {
    /**
     * A single shared generator supplies a new seed whenever the stored one is not reused.
     */
    private static final Random RANDOM = new Random();

    private boolean clear, enabled, persist, reroll, ssj4FurEnabled, ssj4FurAnimEnabled;
    private String mode = "off", overlayMode = "off", overlayAxis = "back", animMode = "off";
    /**
     * Defaults are -1 for the colours, 50 for split, 6 for gradient steps and 100 for animation
     * speed; the single-colour constructor keeps every default except color.
     */
    private int color = -1, color2 = -1, color3 = -1, color4 = -1, splitPct = 50, gradientSteps = 6, animSpeedPct = 100, ssj4FurColor = -1;

    public PacketHexHairColorApply() {}

    /** The single-colour form: one colour in tweak mode. */
    public PacketHexHairColorApply(boolean clear, int color, boolean persist) {
        this.clear = clear;
        // A negative colour disables the profile, so (false, -1, true) sends a disabled tweak
        // profile with persist set.
        this.enabled = color >= 0;
        this.persist = persist;
        this.mode = "tweak";
        this.color = color;
    }

    public PacketHexHairColorApply(boolean clear, boolean enabled, boolean persist, String mode, int color, int color2, int color3, int color4,
                                   String overlayMode, String overlayAxis, int splitPct, int gradientSteps, String animMode, int animSpeedPct,
                                   boolean reroll, boolean ssj4FurEnabled, int ssj4FurColor, boolean ssj4FurAnimEnabled) {
        this.clear = clear; this.enabled = enabled; this.persist = persist; this.mode = mode;
        this.color = color; this.color2 = color2; this.color3 = color3; this.color4 = color4;
        this.overlayMode = overlayMode; this.overlayAxis = overlayAxis; this.splitPct = splitPct; this.gradientSteps = gradientSteps;
        this.animMode = animMode; this.animSpeedPct = animSpeedPct; this.reroll = reroll;
        this.ssj4FurEnabled = ssj4FurEnabled; this.ssj4FurColor = ssj4FurColor; this.ssj4FurAnimEnabled = ssj4FurAnimEnabled;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Wire order is six booleans, four UTF-8 strings, then eight ints; toBytes lists them in
        // the same sequence, and both methods must change together.
        clear = buf.readBoolean(); enabled = buf.readBoolean(); persist = buf.readBoolean(); reroll = buf.readBoolean();
        ssj4FurEnabled = buf.readBoolean(); ssj4FurAnimEnabled = buf.readBoolean();
        mode = ByteBufUtils.readUTF8String(buf); overlayMode = ByteBufUtils.readUTF8String(buf);
        overlayAxis = ByteBufUtils.readUTF8String(buf); animMode = ByteBufUtils.readUTF8String(buf);
        color = buf.readInt(); color2 = buf.readInt(); color3 = buf.readInt(); color4 = buf.readInt();
        splitPct = buf.readInt(); gradientSteps = buf.readInt(); animSpeedPct = buf.readInt(); ssj4FurColor = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(clear); buf.writeBoolean(enabled); buf.writeBoolean(persist); buf.writeBoolean(reroll);
        buf.writeBoolean(ssj4FurEnabled); buf.writeBoolean(ssj4FurAnimEnabled);
        // Null strings are written as their field defaults, so a mode left null arrives as "off"
        // and an axis left null arrives as "back".
        ByteBufUtils.writeUTF8String(buf, mode == null ? "off" : mode); ByteBufUtils.writeUTF8String(buf, overlayMode == null ? "off" : overlayMode);
        ByteBufUtils.writeUTF8String(buf, overlayAxis == null ? "back" : overlayAxis); ByteBufUtils.writeUTF8String(buf, animMode == null ? "off" : animMode);
        buf.writeInt(color); buf.writeInt(color2); buf.writeInt(color3); buf.writeInt(color4);
        buf.writeInt(splitPct); buf.writeInt(gradientSteps); buf.writeInt(animSpeedPct); buf.writeInt(ssj4FurColor);
    }

    public static class Handler implements IMessageHandler<PacketHexHairColorApply, IMessage> {
        @Override
        public IMessage onMessage(PacketHexHairColorApply m, MessageContext ctx) {
            // Only a context with a server handler and a non-null field_147369_b continues;
            // anything else is dropped without a reply.
            if (ctx == null || ctx.getServerHandler() == null) return null;
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            if (player == null) return null;
            NBTTagCompound profile = null;
            if (!m.clear) {
                // The multi-colour seed stays until the customiser rerolls it.
                NBTTagCompound old = HexNpcHairData.copyFromPlayer(player);
                // A fresh seed is drawn when reroll is set or the old profile has no MultiSeed
                // key, as on a first Apply; otherwise the stored seed is reused.
                int seed = !m.reroll && old.func_74764_b("MultiSeed") ? old.func_74762_e("MultiSeed") : RANDOM.nextInt();
                // This handler always passes an empty string as the override code.
                profile = HexNpcHairData.createProfile(m.enabled, m.mode, m.color, m.color2, m.color3, m.color4, m.overlayMode, m.overlayAxis,
                        m.splitPct, m.gradientSteps, m.animMode, m.animSpeedPct, seed, "", m.ssj4FurEnabled, m.ssj4FurColor, m.ssj4FurAnimEnabled);
                // Persist is written onto the profile after it is built, because createProfile
                // takes no persist argument.
                profile.func_74757_a("Persist", m.persist);
            }
            // On clear, profile is still null here, and null is what gets stored.
            HexNpcHairData.storePlayerProfile(player, profile);
            // Every client receives the update, the sender included; a cleared profile is
            // broadcast as an empty compound.
            HexFracNet.requireChannel().sendToAll(new PacketHexHairSync(player.func_110124_au().toString(),
                    profile == null ? new NBTTagCompound() : profile));
            return null;
        }
    }
}
