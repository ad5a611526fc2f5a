/*
 * Carries a Conqueror's Haki visual effect from the server to nearby clients. Each static send
 * method builds a message of one kind (BURST, CLASH or OVERWHELMED) and sends it to players within
 * a fixed range of the effect. Each send method returns without sending unless the world is a
 * WorldServer, field_72995_K is false and HexFracNet's channel is published. On the client, the
 * handler schedules the effect and hands every field to ConquerorHakiClientEffects.trigger through
 * reflection.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public final class PacketConquerorHakiFX implements IMessage {
    public static final int BURST = 0;
    public static final int CLASH = 1;
    public static final int OVERWHELMED = 2;

    private byte kind;
    private int targetEntityId;
    /**
     * Two points: BURST and OVERWHELMED repeat the same point twice, while CLASH uses them as the
     * two ends.
     */
    private double x1, y1, z1, x2, y2, z2;
    private int colorA, colorB;
    private float radius;
    private short duration;

    public PacketConquerorHakiFX() {}

    /**
     * Values are normalised before sending: colours keep only the low 24 bits, so 0xFF112233
     * becomes 0x112233, and duration is clamped to 1..200, so 0 becomes 1 and 500 becomes 200.
     */
    private PacketConquerorHakiFX(int kind, int targetEntityId, double x1, double y1, double z1, double x2, double y2, double z2, int colorA, int colorB, float radius, int duration) {
        this.kind = (byte) kind; this.targetEntityId = targetEntityId;
        this.x1 = x1; this.y1 = y1; this.z1 = z1; this.x2 = x2; this.y2 = y2; this.z2 = z2;
        this.colorA = colorA & 0xFFFFFF; this.colorB = colorB & 0xFFFFFF; this.radius = radius; this.duration = (short) Math.max(1, Math.min(200, duration));
    }

    @Override public void fromBytes(ByteBuf b) {
        // Must read in exactly toBytes's order: a byte, an int, six doubles, two ints, a float and
        // a short, 67 bytes in all.
        kind = b.readByte(); targetEntityId = b.readInt(); x1 = b.readDouble(); y1 = b.readDouble(); z1 = b.readDouble(); x2 = b.readDouble(); y2 = b.readDouble(); z2 = b.readDouble(); colorA = b.readInt(); colorB = b.readInt(); radius = b.readFloat(); duration = b.readShort();
    }
    @Override public void toBytes(ByteBuf b) {
        b.writeByte(kind); b.writeInt(targetEntityId); b.writeDouble(x1); b.writeDouble(y1); b.writeDouble(z1); b.writeDouble(x2); b.writeDouble(y2); b.writeDouble(z2); b.writeInt(colorA); b.writeInt(colorB); b.writeFloat(radius); b.writeShort(duration);
    }

    public static void sendBurst(World world, double x, double y, double z, int colorA, int colorB, float radius, int duration) {
        if (!(world instanceof WorldServer) || world.field_72995_K || HexFracNet.CHANNEL == null) return;
        // A burst passes -1 as the target id and the same point for both ends; players within 72
        // of that point receive it.
        HexFracNet.CHANNEL.sendToAllAround(new PacketConquerorHakiFX(BURST, -1, x, y, z, x, y, z, colorA, colorB, radius, duration), new NetworkRegistry.TargetPoint(world.field_73011_w.field_76574_g, x, y, z, 72.0D));
    }

    public static void sendClash(World world, double x1, double y1, double z1, double x2, double y2, double z2, int colorA, int colorB, int duration) {
        if (!(world instanceof WorldServer) || world.field_72995_K || HexFracNet.CHANNEL == null) return;
        // The range is centred on the midpoint so both ends are covered: ends (0,64,0) and
        // (10,70,4) give (5,67,2), with a range of 96 and a fixed radius of 10.
        double x = (x1 + x2) * 0.5D, y = (y1 + y2) * 0.5D, z = (z1 + z2) * 0.5D;
        HexFracNet.CHANNEL.sendToAllAround(new PacketConquerorHakiFX(CLASH, -1, x1, y1, z1, x2, y2, z2, colorA, colorB, 10.0F, duration), new NetworkRegistry.TargetPoint(world.field_73011_w.field_76574_g, x, y, z, 96.0D));
    }

    public static void sendOverwhelmed(World world, EntityLivingBase target, int colorA, int colorB, int duration) {
        if (!(world instanceof WorldServer) || world.field_72995_K || HexFracNet.CHANNEL == null || target == null) return;
        // The effect point sits at 0.72 of field_70131_O above field_70163_u, at the target's own
        // x and z.
        double x = target.field_70165_t, y = target.field_70163_u + target.field_70131_O * 0.72D, z = target.field_70161_v;
        // The radius is field_70130_N plus 0.45, but at least 0.75: 0.6 gives 1.05, while 0.2
        // gives 0.65, which is raised to 0.75.
        HexFracNet.CHANNEL.sendToAllAround(new PacketConquerorHakiFX(OVERWHELMED, target.func_145782_y(), x, y, z, x, y, z, colorA, colorB, Math.max(0.75F, target.field_70130_N + 0.45F), duration), new NetworkRegistry.TargetPoint(world.field_73011_w.field_76574_g, x, y, z, 72.0D));
    }

    public static final class Handler implements IMessageHandler<PacketConquerorHakiFX, IMessage> {
        @Override public IMessage onMessage(final PacketConquerorHakiFX m, MessageContext ctx) {
            if (m == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            try {
                // The client handler is reached by name, so this class refers to no client-only
                // type directly.
                Class<?> fml = Class.forName("cpw.mods.fml.client.FMLClientHandler");
                Object inst = fml.getMethod("instance").invoke(null);
                Object mc = fml.getMethod("getClient").invoke(inst);
                final Runnable task = new Runnable() { @Override public void run() { invokeFx(m); } };
                // Runs the effect on the client's task queue via func_152344_a or
                // addScheduledTask; if neither can be invoked, it runs at once on the current
                // thread.
                try { mc.getClass().getMethod("func_152344_a", Runnable.class).invoke(mc, task); }
                catch (Throwable ignored) { try { mc.getClass().getMethod("addScheduledTask", Runnable.class).invoke(mc, task); } catch (Throwable ignored2) { task.run(); } }
            } catch (Throwable t) { System.out.println("[HexColorText] Conqueror Haki FX scheduling failed: " + t); }
            return null;
        }

        /**
         * Any failure, including a missing effects class, is logged and not rethrown; kind and
         * duration are widened to match the int parameters of trigger.
         */
        private static void invokeFx(PacketConquerorHakiFX m) {
            try {
                Class<?> c = Class.forName("com.example.examplemod.client.haki.ConquerorHakiClientEffects");
                c.getMethod("trigger", int.class, int.class, double.class, double.class, double.class, double.class, double.class, double.class, int.class, int.class, float.class, int.class)
                    .invoke(null, Integer.valueOf(m.kind), Integer.valueOf(m.targetEntityId), Double.valueOf(m.x1), Double.valueOf(m.y1), Double.valueOf(m.z1), Double.valueOf(m.x2), Double.valueOf(m.y2), Double.valueOf(m.z2), Integer.valueOf(m.colorA), Integer.valueOf(m.colorB), Float.valueOf(m.radius), Integer.valueOf(m.duration));
            } catch (Throwable t) { System.out.println("[HexColorText] Conqueror Haki FX failed: " + t); }
        }
    }
}
