/*
 * Carries one particle burst from server to client: the constructor normalises the fields, toBytes
 * and fromBytes move them in one fixed order, and the client handler schedules a task that calls
 * the renderer's spawn by reflection. runOnClient is shared with other packets in this package,
 * which hand it their own client tasks. Any lookup or invocation failure is printed and the burst
 * is dropped.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/** Server to client: a burst of modern particles at a point (HexModernParticleRenderer.spawn). */
public final class PacketHexModernParticleFX implements IMessage {
    /**
     * Starts as the empty string so toBytes always has a string to write, even on an instance
     * built by the no-argument constructor.
     */
    private String id = "";
    private double x, y, z;
    private int count;
    private float spread, speed, size, alpha;
    private int rgb, life;
    private boolean additive;

    public PacketHexModernParticleFX() {}

    public PacketHexModernParticleFX(String id, double x, double y, double z, int count, float spread, float speed,
                                     float size, float alpha, int rgb, int life, boolean additive) {
        // A null id becomes "" for the same reason the field starts empty.
        this.id = id == null ? "" : id; this.x = x; this.y = y; this.z = z; this.count = count;
        this.spread = spread; this.speed = speed; this.size = size; this.alpha = alpha;
        // Only the low 24 bits are kept, so 0x12345678 is stored as 0x345678.
        this.rgb = rgb & 0xFFFFFF; this.life = life; this.additive = additive;
    }

    @Override public void fromBytes(ByteBuf b) {
        // Fields must be read in exactly the order toBytes writes them. count and life travel as
        // shorts, so a count of 40000 comes back as 40000 - 65536 = -25536.
        id = ByteBufUtils.readUTF8String(b); x = b.readDouble(); y = b.readDouble(); z = b.readDouble(); count = b.readShort();
        spread = b.readFloat(); speed = b.readFloat(); size = b.readFloat(); alpha = b.readFloat();
        rgb = b.readInt(); life = b.readShort(); additive = b.readBoolean();
    }

    @Override public void toBytes(ByteBuf b) {
        ByteBufUtils.writeUTF8String(b, id); b.writeDouble(x); b.writeDouble(y); b.writeDouble(z); b.writeShort(count);
        b.writeFloat(spread); b.writeFloat(speed); b.writeFloat(size); b.writeFloat(alpha);
        b.writeInt(rgb); b.writeShort(life); b.writeBoolean(additive);
    }

    /** Runs a client task on the client thread. */
    static void runOnClient(Runnable task) {
        // Every client class is reached by name, so this class never refers to client-only types
        // directly.
        try {
            Class<?> fml = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object mc = fml.getMethod("getClient").invoke(fml.getMethod("instance").invoke(null));
            // Hands the task to the client's Minecraft instance, which the javadoc says runs it on
            // the client thread.
            mc.getClass().getMethod("func_152344_a", Runnable.class).invoke(mc, task);
        } catch (Throwable t) {
            // If any step of the lookup or call throws, the task runs at once on the current
            // thread instead of being lost.
            task.run();
        }
    }

    public static final class Handler implements IMessageHandler<PacketHexModernParticleFX, IMessage> {
        @Override public IMessage onMessage(final PacketHexModernParticleFX m, MessageContext ctx) {
            // The message is dropped unless it arrived on the client side.
            if (m == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            runOnClient(new Runnable() { @Override public void run() {
                try {
                    // spawn is found by its full parameter list; a renderer without that exact
                    // signature makes getMethod throw, and the catch prints it.
                    Class.forName("com.example.examplemod.client.fxrender.HexModernParticleRenderer")
                        .getMethod("spawn", String.class, double.class, double.class, double.class, int.class, float.class, float.class,
                                float.class, float.class, int.class, int.class, boolean.class)
                        .invoke(null, m.id, m.x, m.y, m.z, m.count, m.spread, m.speed, m.size, m.alpha, m.rgb, m.life, m.additive);
                } catch (Throwable t) { System.out.println("[HexColorText] Modern particle FX failed: " + t); }
            } });
            return null;
        }
    }
}
