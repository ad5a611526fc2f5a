/*
 * Lets a client ask the server to cast Conqueror's Haki for the sending player, handing the cast
 * to ConquerorHakiController through the server's task queue when one can be found reflectively.
 */
package com.example.examplemod.network;

import com.example.examplemod.server.ConquerorHakiController;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;

/** Client request to cast Conqueror's Haki; the cast is scheduled on the server thread when possible. */
public final class PacketConquerorHakiCast implements IMessage {
    public PacketConquerorHakiCast() {}
    /**
     * No payload: both methods read and write zero bytes, so the arrival of the message is the
     * whole request.
     */
    @Override public void fromBytes(ByteBuf buf) {}
    @Override public void toBytes(ByteBuf buf) {}

    public static final class Handler implements IMessageHandler<PacketConquerorHakiCast, IMessage> {
        @Override public IMessage onMessage(PacketConquerorHakiCast msg, MessageContext ctx) {
            // Without a server handler there is no player to act for, so the message is dropped.
            final EntityPlayerMP player = ctx != null && ctx.getServerHandler() != null ? ctx.getServerHandler().field_147369_b : null;
            if (player == null) return null;
            Runnable task = new Runnable() { @Override public void run() { ConquerorHakiController.cast(player); } };
            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server != null) {
                    Method m = null;
                    try { m = server.getClass().getMethod("func_152344_a", Runnable.class); } catch (Throwable ignored) {}
                    if (m == null) try { m = server.getClass().getMethod("addScheduledTask", Runnable.class); } catch (Throwable ignored) {}
                    // The handler tries func_152344_a, then addScheduledTask(Runnable), then
                    // addScheduledTask(Callable); it invokes the first one it finds and returns
                    // without running the cast itself.
                    if (m != null) { m.invoke(server, task); return null; }
                    try { m = server.getClass().getMethod("addScheduledTask", Callable.class); } catch (Throwable ignored) {}
                    if (m != null) {
                        m.invoke(server, new Callable<Object>() { @Override public Object call() { task.run(); return null; } });
                        return null;
                    }
                }
            } catch (Throwable ignored) {}
            // Reached when there is no server instance, no matching method, or a reflective call
            // threw; the cast then runs on the thread that called onMessage.
            task.run();
            return null;
        }
    }
}
