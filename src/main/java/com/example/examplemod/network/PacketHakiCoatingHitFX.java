/*
 * Carries a hit position, a mode byte, hardening and sweep flags, damage and a width from server
 * to client, where they become a particle burst. The static send fills the message from the target
 * and broadcasts it within 64 blocks of the hit point. The client Handler defers drawing to
 * PacketHexModernParticleFX.runOnClient. play then resolves HexModernParticleRenderer.spawn by
 * reflection and issues a flash, sparks, and extras chosen by the flags and mode.
 */
package com.example.examplemod.network;

import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

/** Server to client: the flash of a Haki-coated hit (or sweep hit) on a target, drawn with modern particles. */
public final class PacketHakiCoatingHitFX implements IMessage {
    /** Accent colors by mode 1..3, and the dark hardening tone. */
    private static final int[] MODE_RGB = new int[] { 0xFFFFFF, 0x7A5CFF, 0xB8FFF0, 0xFF245F };
    private static final int HARDENING_RGB = 0x2A2B33;

    /**
     * Position, mode, flags, damage and width are written on the server and read back on the
     * client in exactly the order listed in toBytes.
     */
    private double x, y, z;
    private byte mode;
    private boolean hardening, sweep;
    private float damage, width;

    public PacketHakiCoatingHitFX() {}

    public PacketHakiCoatingHitFX(double x, double y, double z, int mode, boolean hardening, float damage, boolean sweep, float width) {
        // The mode is clamped to MODE_ARMAMENT..MODE_CONQUEROR before narrowing to a byte, so a
        // value outside that range takes the nearest end; play later uses it as an index into
        // MODE_RGB.
        this.x = x; this.y = y; this.z = z; this.mode = (byte) Math.max(WeaponHakiHelper.MODE_ARMAMENT, Math.min(WeaponHakiHelper.MODE_CONQUEROR, mode));
        this.hardening = hardening; this.damage = damage; this.sweep = sweep; this.width = width;
    }

    /** Sends the hit flash to the clients near the target; false when it could not be sent. */
    public static boolean send(World world, EntityPlayer player, EntityLivingBase target, int mode, boolean hardening, float damage, boolean sweep) {
        // No packet is sent when world.field_72995_K is true, the target is null, the mode is 0 or
        // less, or HexFracNet.CHANNEL is still null.
        if (world == null || world.field_72995_K || target == null || mode <= 0 || HexFracNet.CHANNEL == null) return false;
        // The effect height is field_70163_u plus 0.62 times field_70131_O, and the same y is used
        // for both the packet and the TargetPoint centre.
        double y = target.field_70163_u + target.field_70131_O * 0.62D;
        try {
            // The target's field_70130_N travels as the width. Any exception from the broadcast is
            // caught, so callers see a failure only as the false return.
            HexFracNet.CHANNEL.sendToAllAround(new PacketHakiCoatingHitFX(target.field_70165_t, y, target.field_70161_v, mode, hardening, damage, sweep, target.field_70130_N),
                    new NetworkRegistry.TargetPoint(world.field_73011_w.field_76574_g, target.field_70165_t, y, target.field_70161_v, 64.0D));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override public void fromBytes(ByteBuf b) {
        // The order must match toBytes: three doubles, a byte, a boolean, a float, a boolean, then
        // a float, 35 bytes in all.
        x = b.readDouble(); y = b.readDouble(); z = b.readDouble(); mode = b.readByte();
        hardening = b.readBoolean(); damage = b.readFloat(); sweep = b.readBoolean(); width = b.readFloat();
    }

    @Override public void toBytes(ByteBuf b) {
        b.writeDouble(x); b.writeDouble(y); b.writeDouble(z); b.writeByte(mode);
        b.writeBoolean(hardening); b.writeFloat(damage); b.writeBoolean(sweep); b.writeFloat(width);
    }

    public static final class Handler implements IMessageHandler<PacketHakiCoatingHitFX, IMessage> {
        @Override public IMessage onMessage(final PacketHakiCoatingHitFX m, MessageContext ctx) {
            // Only a client-side context with a non-null message proceeds; the effect itself is
            // queued through runOnClient rather than drawn in this call.
            if (m == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            PacketHexModernParticleFX.runOnClient(new Runnable() { @Override public void run() { play(m); } });
            return null;
        }

        private static void play(PacketHakiCoatingHitFX m) {
            try {
                // The renderer class and its twelve-parameter spawn are looked up again on every
                // play; any failure in lookup or invoke is printed by the catch below.
                Method spawn = Class.forName("com.example.examplemod.client.fxrender.HexModernParticleRenderer").getMethod("spawn",
                        String.class, double.class, double.class, double.class, int.class, float.class, float.class,
                        float.class, float.class, int.class, int.class, boolean.class);
                int rgb = MODE_RGB[m.mode];
                // Size is width plus 0.3 with a floor of 0.6, scaled to 70% for sweeps: width 0.6
                // gives 0.9, or 0.63 on a sweep.
                float size = Math.max(0.6F, m.width + 0.3F) * (m.sweep ? 0.7F : 1.0F);
                spawn.invoke(null, "flash", m.x, m.y, m.z, 1, 0.0F, 0.0F, size, 0.0F, rgb, 8, true);
                // Spark count is 3 for sweeps, or 4 plus twice the mode otherwise, plus damage/10
                // capped at 6: mode 2 with 35 damage gives 8 + 3 = 11.
                spawn.invoke(null, "spark", m.x, m.y, m.z, (m.sweep ? 3 : 4 + 2 * m.mode) + Math.min(6, (int) (m.damage / 10.0F)), 0.35F, 0.02F, 0.18F, 0.0F, rgb, 14, true);
                // Hardening adds two pops that always use HARDENING_RGB instead of the mode
                // colour.
                if (m.hardening) spawn.invoke(null, "sculk_charge_pop", m.x, m.y, m.z, 2, 0.25F, 0.01F, 0.3F, 0.0F, HARDENING_RGB, 12, false);
                // Only the top mode adds this last burst, sized at 1.2 times the flash.
                if (m.mode >= WeaponHakiHelper.MODE_CONQUEROR) spawn.invoke(null, "sonic_boom", m.x, m.y, m.z, 1, 0.0F, 0.0F, size * 1.2F, 0.0F, rgb, 12, true);
            } catch (Throwable t) { System.out.println("[HexColorText] Haki coating hit FX failed: " + t); }
        }
    }
}
