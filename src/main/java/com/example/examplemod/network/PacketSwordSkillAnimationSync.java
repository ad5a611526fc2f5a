/*
 * Carries a sword skill animation (entity id, phase, type, power, finisher) from the server to
 * clients. send builds the packet from a server-side living entity and sends it. On the client,
 * the handler passes it to SwordSkillAnimationController.applyRemote through reflection, on the
 * client thread. Phase, type and power are sanitized both when the packet is built and when it is
 * decoded, so the client gets the same ranges the server produces.
 */
package com.example.examplemod.network;

import com.example.examplemod.haki.SwordSkillAnimationTypes;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Server to client synchronization of native Sword Skill animations, sent to
 * the animated player and to clients within 96 blocks of the entity.
 */
public final class PacketSwordSkillAnimationSync implements IMessage {
    /**
     * entityId is the only field sent without sanitizing.
     */
    private int entityId;
    private byte phase;
    private byte type;
    private byte power;
    private boolean finisher;

    public PacketSwordSkillAnimationSync() {}
    public PacketSwordSkillAnimationSync(int entityId, int phase, int type, int power, boolean finisher) {
        this.entityId = entityId;
        this.phase = (byte) SwordSkillAnimationTypes.sanitizePhase(phase);
        this.type = (byte) SwordSkillAnimationTypes.sanitizeType(type);
        this.power = (byte) clamp(power, 0, 100);
        this.finisher = finisher;
    }

    @Override public void fromBytes(ByteBuf buf) {
        if (buf == null) return;
        entityId = buf.readInt();
        // Unsigned reads give 0..255, which is sanitized again on receipt.
        phase = (byte) SwordSkillAnimationTypes.sanitizePhase(buf.readUnsignedByte());
        type = (byte) SwordSkillAnimationTypes.sanitizeType(buf.readUnsignedByte());
        power = (byte) clamp(buf.readUnsignedByte(), 0, 100);
        finisher = buf.readBoolean();
    }

    /**
     * Field order here must match fromBytes: int id, three bytes, then a boolean.
     */
    @Override public void toBytes(ByteBuf buf) {
        if (buf == null) return;
        buf.writeInt(entityId);
        buf.writeByte(phase & 0xFF);
        buf.writeByte(type & 0xFF);
        buf.writeByte(power & 0xFF);
        buf.writeBoolean(finisher);
    }

    public static void send(EntityPlayerMP source, int phase, int type, int power, boolean finisher) {
        // The cast selects the EntityLivingBase overload; without it the call would resolve to
        // this method and recurse.
        send((EntityLivingBase) source, phase, type, power, finisher);
    }
    public static void send(EntityLivingBase source, int phase, int type, int power, boolean finisher) {
        // Returns without sending if the source or its world is null, if the world's field_72995_K
        // is set, or if HexFracNet.CHANNEL is not set up yet.
        if (source == null || source.field_70170_p == null || source.field_70170_p.field_72995_K || HexFracNet.CHANNEL == null) return;
        PacketSwordSkillAnimationSync packet = new PacketSwordSkillAnimationSync(source.func_145782_y(), phase, type, power, finisher);
        // A player source is sent its own copy directly; sendToAllAround then reaches players
        // within 96 blocks in the source's dimension, so a player source can receive it from both
        // calls.
        if (source instanceof EntityPlayerMP) HexFracNet.CHANNEL.sendTo(packet, (EntityPlayerMP) source);
        HexFracNet.CHANNEL.sendToAllAround(packet, new NetworkRegistry.TargetPoint(source.field_71093_bK, source.field_70165_t, source.field_70163_u, source.field_70161_v, 96.0D));
    }

    private static int clamp(int value, int min, int max) { return value < min ? min : value > max ? max : value; }

    public static final class Handler implements IMessageHandler<PacketSwordSkillAnimationSync, IMessage> {
        @Override public IMessage onMessage(final PacketSwordSkillAnimationSync msg, MessageContext ctx) {
            try {
                // Only client-side deliveries of non-null messages go on; the catch covers
                // failures while reading the side.
                if (msg == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) { return null; }
            try {
                final Object mc = getClientMinecraft();
                // Without a client instance the message is dropped rather than run inline.
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() { @Override public void run() {
                    try {
                        Class<?> controller = Class.forName("com.example.examplemod.client.haki.SwordSkillAnimationController");
                        // The bytes are masked back to 0..255 and boxed to match applyRemote's int
                        // and boolean parameters.
                        controller.getMethod("applyRemote", int.class, int.class, int.class, int.class, boolean.class)
                                .invoke(null, Integer.valueOf(msg.entityId), Integer.valueOf(msg.phase & 0xFF), Integer.valueOf(msg.type & 0xFF),
                                        Integer.valueOf(msg.power & 0xFF), Boolean.valueOf(msg.finisher));
                    } catch (Throwable t) { System.out.println("[HexColorText] Combat animation packet apply failed: " + t); t.printStackTrace(); }
                }});
            } catch (Throwable t) { System.out.println("[HexColorText] Combat animation packet scheduling failed: " + t); t.printStackTrace(); }
            return null;
        }
        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object instance = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(instance);
        }
        /**
         * The caller has already rejected a null mc. Each successful attempt returns at once, and
         * the task runs inline only when both scheduling calls fail.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcClass = mc.getClass();
            try { mcClass.getMethod("func_152344_a", Runnable.class).invoke(mc, task); return; } catch (Throwable ignored) {}
            try { mcClass.getMethod("addScheduledTask", Runnable.class).invoke(mc, task); return; } catch (Throwable ignored) {}
            task.run();
        }
    }
}
