/*
 * Sends a survival GUI button press from a client to the server, which passes the player, screen
 * type and action to HexSurvivalEncounterController.onGuiAction. The wire format is two ints,
 * screen type and then action. The handler wraps the controller call in a Runnable and tries to
 * queue it on the server's main thread through schedule. If scheduling fails, it runs the call at
 * once.
 */
package com.example.examplemod.network;

import com.example.examplemod.survival.HexSurvivalEncounterController;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;

public class PacketSurvivalGuiAction implements IMessage {
    /**
     * Action codes for the action field; the handler forwards the value without checking it
     * against these.
     */
    public static final int ACTION_PRIMARY = 0;
    public static final int ACTION_END_RUN = 1;
    public static final int ACTION_DOUBLE_OR_NOTHING = 2;

    public int screenType;
    /**
     * Stays ACTION_PRIMARY for the one-argument constructor and for the no-argument one until
     * fromBytes overwrites it.
     */
    public int action = ACTION_PRIMARY;

    public PacketSurvivalGuiAction() {}

    public PacketSurvivalGuiAction(int screenType) {
        this(screenType, ACTION_PRIMARY);
    }

    public PacketSurvivalGuiAction(int screenType, int action) {
        this.screenType = screenType;
        this.action = action;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        screenType = buf.readInt();
        action = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(screenType);
        buf.writeInt(action);
    }

    public static class Handler implements IMessageHandler<PacketSurvivalGuiAction, IMessage> {
        @Override
        public IMessage onMessage(PacketSurvivalGuiAction msg, MessageContext ctx) {
            // The player comes from the server handler's field_147369_b; if there is no context,
            // no handler or no player, the message is ignored.
            final EntityPlayerMP player = ctx != null && ctx.getServerHandler() != null ? ctx.getServerHandler().field_147369_b : null;
            if (player == null || msg == null) return null;
            // Copied into finals so the Runnable captures plain values rather than the message
            // object.
            final int screenType = msg.screenType;
            final int action = msg.action;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    HexSurvivalEncounterController.onGuiAction(player, screenType, action);
                }
            };
            // When schedule returns false, the controller runs immediately on the thread handling
            // the packet.
            if (!schedule(task)) task.run();
            return null;
        }

        /**
         * Looks up addScheduledTask(Runnable), then func_152344_a(Runnable), then
         * addScheduledTask(Callable) on the server and invokes the first one found. It returns
         * true once one is invoked, and false if there is no server, none is found, or anything
         * throws.
         */
        private static boolean schedule(Runnable task) {
            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server == null) return false;
                Method method = null;
                try { method = server.getClass().getMethod("addScheduledTask", Runnable.class); } catch (Throwable ignored) {}
                if (method == null) {
                    try { method = server.getClass().getMethod("func_152344_a", Runnable.class); } catch (Throwable ignored) {}
                }
                if (method != null) { method.invoke(server, task); return true; }
                try { method = server.getClass().getMethod("addScheduledTask", Callable.class); } catch (Throwable ignored) {}
                if (method == null) return false;
                // The Callable variant just runs the task and returns null.
                method.invoke(server, new Callable<Object>() { @Override public Object call() { task.run(); return null; } });
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }
    }
}
