/*
 * Carries an NBT compound from the server to the client so that a survival GUI opens there. A null
 * tag is replaced by an empty compound at construction, encoding and decoding, and again in the
 * handler. The handler acts only on the client side and queues a task on the client thread. That
 * task passes the tag to SurvivalGuiClientHooks.open through reflection.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

public class PacketSurvivalGuiOpen implements IMessage {
    /**
     * Public and assignable; toBytes and the handler treat null as an empty compound.
     */
    public NBTTagCompound data;

    public PacketSurvivalGuiOpen() {}
    public PacketSurvivalGuiOpen(NBTTagCompound data) {
        this.data = data == null ? new NBTTagCompound() : data;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // readTag can yield null, and an empty compound takes its place so later code never sees
        // null.
        data = ByteBufUtils.readTag(buf);
        if (data == null) data = new NBTTagCompound();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeTag(buf, data == null ? new NBTTagCompound() : data);
    }

    public static class Handler implements IMessageHandler<PacketSurvivalGuiOpen, IMessage> {
        @Override
        public IMessage onMessage(final PacketSurvivalGuiOpen msg, MessageContext ctx) {
            try {
                // Any exception during side checks, lookup or scheduling is swallowed by the outer
                // catch without a log line.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                Object mc = getMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Class<?> hooks = Class.forName("com.example.examplemod.client.survival.SurvivalGuiClientHooks");
                            hooks.getMethod("open", NBTTagCompound.class).invoke(null, msg.data == null ? new NBTTagCompound() : msg.data);
                        } catch (Throwable t) {
                            // Open failures print only the throwable, with no stack trace.
                            System.out.println("[HexSurvival] GUI open failed: " + t);
                        }
                    }
                });
            } catch (Throwable ignored) {}
            return null;
        }

        private static Object getMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }
        /**
         * onMessage has already rejected a null mc. Tries func_152344_a, then addScheduledTask,
         * and runs the task inline if both fail.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            try {
                mc.getClass().getMethod("func_152344_a", Runnable.class).invoke(mc, task);
            } catch (Throwable ignored) {
                try { mc.getClass().getMethod("addScheduledTask", Runnable.class).invoke(mc, task); }
                catch (Throwable ignored2) { task.run(); }
            }
        }
    }
}
