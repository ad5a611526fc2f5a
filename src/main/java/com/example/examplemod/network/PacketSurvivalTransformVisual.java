/*
 * Tells clients to show or stop a survival transformation visual on the entity with the given id,
 * along with a hold time and a stage. The wire format is int, boolean, int, int in field order. On
 * the client side, the handler calls SurvivalTransformAnimationClientState.apply with the message
 * through reflection, on the client thread. Every failure along that path is ignored silently.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketSurvivalTransformVisual implements IMessage {
    public int entityId;
    public boolean active;
    public int holdTicks;
    /**
     * Defaults to 0 through the three-argument constructor.
     */
    public int logicalStage;

    public PacketSurvivalTransformVisual() {}

    public PacketSurvivalTransformVisual(int entityId, boolean active, int holdTicks) {
        this(entityId, active, holdTicks, 0);
    }

    public PacketSurvivalTransformVisual(int entityId, boolean active, int holdTicks, int logicalStage) {
        this.entityId = entityId;
        this.active = active;
        this.holdTicks = holdTicks;
        // Negative stages are floored to 0, e.g. -2 becomes 0; holdTicks and entityId are not
        // checked, and fromBytes does not floor the decoded stage again.
        this.logicalStage = Math.max(0, logicalStage);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        active = buf.readBoolean();
        holdTicks = buf.readInt();
        logicalStage = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(active);
        buf.writeInt(holdTicks);
        buf.writeInt(logicalStage);
    }

    public static class Handler implements IMessageHandler<PacketSurvivalTransformVisual, IMessage> {
        @Override
        public IMessage onMessage(final PacketSurvivalTransformVisual msg, MessageContext ctx) {
            // Server-side deliveries and null messages are ignored.
            if (ctx == null || ctx.side == null || !ctx.side.isClient() || msg == null) return null;
            try {
                Object mc = getClientMinecraft();
                Runnable task = new Runnable() {
                    @Override public void run() {
                        try {
                            Class<?> state = Class.forName("com.example.examplemod.client.survival.SurvivalTransformAnimationClientState");
                            state.getMethod("apply", PacketSurvivalTransformVisual.class).invoke(null, msg);
                        } catch (Throwable ignored) {}
                    }
                };
                runOnClientThread(mc, task);
            } catch (Throwable ignored) {}
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            // With no client instance, the task runs immediately on the calling thread.
            if (mc == null) { task.run(); return; }
            Class<?> mcCls = mc.getClass();
            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
            } catch (Throwable ignored) {
                try { mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task); }
                catch (Throwable ignored2) { task.run(); }
            }
        }
    }
}
