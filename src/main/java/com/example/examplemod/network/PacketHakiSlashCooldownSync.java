/*
 * Carries a Haki Slash cooldown (remaining ticks, maximum ticks, slash type) to the client and
 * hands it to a HUD overlay there. The three-argument constructor clamps the values, and the
 * fields travel as three ints in a fixed order. The handler acts only on the client side. It gets
 * the client instance from FMLClientHandler, queues a task on the client thread, and that task
 * calls HakiSlashCooldownOverlay.syncCooldown. Every client class is reached by name through
 * reflection, so this class refers to none of them directly.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketHakiSlashCooldownSync implements IMessage {
    /**
     * A slashType value callers may pass; the handler forwards slashType unchanged, so what it
     * selects is decided by the overlay.
     */
    public static final int TYPE_CONQUEROR_HAKI = 23;

    public int remainingTicks;
    public int maxTicks;
    public int slashType;

    public PacketHakiSlashCooldownSync() {}

    public PacketHakiSlashCooldownSync(int remainingTicks, int maxTicks) {
        this(remainingTicks, maxTicks, 0);
    }

    /**
     * maxTicks is raised to at least 1 first, then remainingTicks is clamped into 0..maxTicks;
     * e.g. (150, 100) gives 100 of 100, and (-5, 0) gives 0 of 1.
     */
    public PacketHakiSlashCooldownSync(int remainingTicks, int maxTicks, int slashType) {
        this.maxTicks = Math.max(1, maxTicks);
        this.remainingTicks = Math.max(0, Math.min(remainingTicks, this.maxTicks));
        this.slashType = slashType;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // No clamping is reapplied on decode, so the fields hold exactly what the sender wrote.
        remainingTicks = buf.readInt();
        maxTicks = buf.readInt();
        slashType = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Write order must match the read order in fromBytes.
        buf.writeInt(remainingTicks);
        buf.writeInt(maxTicks);
        buf.writeInt(slashType);
    }

    public static class Handler implements IMessageHandler<PacketHakiSlashCooldownSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketHakiSlashCooldownSync msg, MessageContext ctx) {
            try {
                // Server-side delivery or a missing context ends here with nothing done, and the
                // catch covers any failure while reading the side.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            } catch (Throwable ignored) {
                return null;
            }

            try {
                final Object mc = getClientMinecraft();
                if (mc == null) return null;
                // The overlay call is wrapped so that it can run on the client thread;
                // runOnClientThread may still run it inline if it cannot queue it.
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> overlay = Class.forName("com.example.examplemod.client.hud.HakiSlashCooldownOverlay");
                            overlay.getMethod("syncCooldown", int.class, int.class, int.class)
                                    .invoke(null, msg.remainingTicks, msg.maxTicks, msg.slashType);
                        } catch (Throwable t) {
                            // Failures are logged with a stack trace and then dropped, so a bad
                            // packet never reaches the caller as an exception.
                            System.out.println("[HexColorText] Haki Slash cooldown HUD packet failed: " + t);
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Haki Slash cooldown HUD scheduling failed: " + t);
                t.printStackTrace();
            }
            return null;
        }

        /**
         * Resolves FMLClientHandler.instance().getClient() by name; a missing class or method
         * throws, and onMessage catches and logs that.
         */
        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            // SRG name first, then the deobfuscated name, else run inline.
            Class<?> mcCls = mc.getClass();
            // Any Throwable from the lookup or the invoke moves on to the next attempt; the inline
            // fallback runs the task on whatever thread called onMessage.
            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
            } catch (Throwable ignored) {
                try {
                    mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                } catch (Throwable ignored2) {
                    task.run();
                }
            }
        }
    }
}
