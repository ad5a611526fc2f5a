/*
 * Carries a line of particles from server to client, between a start and an end point. Its fields
 * follow the same normalise, write and read path as the single-burst packet. The client handler
 * reuses PacketHexModernParticleFX.runOnClient to schedule a reflective call to the renderer's
 * spawnLine, and it prints any failure instead of throwing it.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/** Server to client: modern particles spaced along a line (HexModernParticleRenderer.spawnLine). */
public final class PacketHexModernParticleLineFX implements IMessage {
    /**
     * Kept non-null from the start so toBytes can always write it.
     */
    private String id = "";
    /**
     * Start point (x1, y1, z1) and end point (x2, y2, z2); the renderer receives both in that
     * order.
     */
    private double x1, y1, z1, x2, y2, z2;
    private int points;
    private float spread, speed, size, alpha;
    private int rgb, life;
    private boolean additive;

    public PacketHexModernParticleLineFX() {}

    public PacketHexModernParticleLineFX(String id, double x1, double y1, double z1, double x2, double y2, double z2, int points,
                                         float spread, float speed, float size, float alpha, int rgb, int life, boolean additive) {
        // A null id is stored as "".
        this.id = id == null ? "" : id; this.x1 = x1; this.y1 = y1; this.z1 = z1; this.x2 = x2; this.y2 = y2; this.z2 = z2;
        this.points = points; this.spread = spread; this.speed = speed; this.size = size; this.alpha = alpha;
        // Masking to 24 bits drops any alpha byte, so 0xFF00FF00 is stored as 0x00FF00.
        this.rgb = rgb & 0xFFFFFF; this.life = life; this.additive = additive;
    }

    @Override public void fromBytes(ByteBuf b) {
        id = ByteBufUtils.readUTF8String(b);
        x1 = b.readDouble(); y1 = b.readDouble(); z1 = b.readDouble(); x2 = b.readDouble(); y2 = b.readDouble(); z2 = b.readDouble();
        // points and life are sent as shorts, so values above 32767 wrap to negatives on arrival;
        // for example, 32768 becomes -32768.
        points = b.readShort(); spread = b.readFloat(); speed = b.readFloat(); size = b.readFloat(); alpha = b.readFloat();
        rgb = b.readInt(); life = b.readShort(); additive = b.readBoolean();
    }

    @Override public void toBytes(ByteBuf b) {
        ByteBufUtils.writeUTF8String(b, id);
        b.writeDouble(x1); b.writeDouble(y1); b.writeDouble(z1); b.writeDouble(x2); b.writeDouble(y2); b.writeDouble(z2);
        b.writeShort(points); b.writeFloat(spread); b.writeFloat(speed); b.writeFloat(size); b.writeFloat(alpha);
        b.writeInt(rgb); b.writeShort(life); b.writeBoolean(additive);
    }

    public static final class Handler implements IMessageHandler<PacketHexModernParticleLineFX, IMessage> {
        @Override public IMessage onMessage(final PacketHexModernParticleLineFX m, MessageContext ctx) {
            // Only messages received on the client go on; anything else returns null at once.
            if (m == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            // The renderer call is scheduled through the shared helper, so if client scheduling
            // cannot be reached it still runs inline.
            PacketHexModernParticleFX.runOnClient(new Runnable() { @Override public void run() {
                try {
                    // spawnLine is looked up by name and its fifteen parameter types; a mismatch
                    // is caught and printed.
                    Class.forName("com.example.examplemod.client.fxrender.HexModernParticleRenderer")
                        .getMethod("spawnLine", String.class, double.class, double.class, double.class, double.class, double.class, double.class,
                                int.class, float.class, float.class, float.class, float.class, int.class, int.class, boolean.class)
                        .invoke(null, m.id, m.x1, m.y1, m.z1, m.x2, m.y2, m.z2, m.points, m.spread, m.speed, m.size, m.alpha, m.rgb, m.life, m.additive);
                } catch (Throwable t) { System.out.println("[HexColorText] Modern particle line FX failed: " + t); }
            } });
            return null;
        }
    }
}
