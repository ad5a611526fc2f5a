/*
 * Carries one Sword Skill impact from server to client: a position, three small style values, two
 * colours and a finisher flag. The handler builds a task that calls SwordSkillImpactFX.trigger by
 * reflection and schedules it on the client through FMLClientHandler. Unlike
 * PacketHexModernParticleFX.runOnClient, this handler drops the effect and prints a message when
 * the client instance itself cannot be reached. It runs the task inline only when scheduling on an
 * already-found client fails.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

/** Server to client Sword Skill impact: the client plays it through SwordSkillImpactFX.trigger. */
public class PacketSwordSkillImpactFX implements IMessage {
    private double x, y, z;
    /**
     * Stored as bytes on the wire; style and tier are cast without a range check.
     */
    private byte style, tier, strength;
    private int primaryColor, accentColor;
    private boolean finisher;

    public PacketSwordSkillImpactFX() {}

    public PacketSwordSkillImpactFX(double x, double y, double z, int style, int tier, int strength, int primaryColor, int accentColor, boolean finisher) {
        this.x = x; this.y = y; this.z = z;
        // strength is clamped to 0..100 before the cast, so 150 becomes 100 and -5 becomes 0.
        this.style = (byte) style; this.tier = (byte) tier; this.strength = (byte) Math.max(0, Math.min(100, strength));
        // Colours keep only their low 24 bits, so 0xFFAA0000 is sent as 0xAA0000.
        this.primaryColor = primaryColor & 0xFFFFFF; this.accentColor = accentColor & 0xFFFFFF; this.finisher = finisher;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        x = buf.readDouble(); y = buf.readDouble(); z = buf.readDouble();
        // The byte reads match the writeByte calls in order; they are widened back to int only
        // when trigger is invoked.
        style = buf.readByte(); tier = buf.readByte(); strength = buf.readByte();
        primaryColor = buf.readInt(); accentColor = buf.readInt(); finisher = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
        buf.writeByte(style); buf.writeByte(tier); buf.writeByte(strength);
        buf.writeInt(primaryColor); buf.writeInt(accentColor); buf.writeBoolean(finisher);
    }

    public static class Handler implements IMessageHandler<PacketSwordSkillImpactFX, IMessage> {
        @Override
        public IMessage onMessage(final PacketSwordSkillImpactFX m, MessageContext ctx) {
            // The effect runs only on the client; any other side returns null.
            if (m == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            try {
                // The client handler is reached by name, so this class holds no direct reference
                // to client classes.
                Class<?> fml = Class.forName("cpw.mods.fml.client.FMLClientHandler");
                Object mc = fml.getMethod("getClient").invoke(fml.getMethod("instance").invoke(null));
                // The task is built before scheduling so the same object can run inline if
                // scheduling fails.
                final Runnable task = new Runnable() { @Override public void run() {
                    try {
                        // trigger takes int parameters, so the stored bytes are cast to int when
                        // passed.
                        Class.forName("com.example.examplemod.client.fxrender.SwordSkillImpactFX")
                            .getMethod("trigger", double.class, double.class, double.class, int.class, int.class, int.class, int.class, int.class, boolean.class)
                            .invoke(null, m.x, m.y, m.z, (int) m.style, (int) m.tier, (int) m.strength, m.primaryColor, m.accentColor, m.finisher);
                    } catch (Throwable t) { System.out.println("[HexColorText] Sword Skill impact FX failed: " + t); }
                }};
                // If handing the task to the client fails, it runs on the current thread instead.
                try { mc.getClass().getMethod("func_152344_a", Runnable.class).invoke(mc, task); }
                catch (Throwable ignored) { task.run(); }
            } catch (Throwable t) { System.out.println("[HexColorText] Sword Skill impact FX scheduling failed: " + t); }
            return null;
        }
    }
}
