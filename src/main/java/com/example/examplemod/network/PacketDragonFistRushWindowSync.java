/*
 * Carries a method name and a window length in ticks from server to client. On the client side,
 * the Handler reflectively calls the static syncRushWindow of DragonFistCooldownOverlay with both
 * values. It uses the same overlay class as the cooldown message, but a different method with two
 * parameters.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/** Server to client: an armed Dragon Fist strike's window (ticks left; 0 closes it) for the Dragon Fist HUD. */
public class PacketDragonFistRushWindowSync implements IMessage {
    public String method;
    public int windowTicks;

    public PacketDragonFistRushWindowSync() {}

    public PacketDragonFistRushWindowSync(String method, int windowTicks) {
        // A null method defaults to "rush", so toBytes always has a string to write for messages
        // built here.
        this.method = method == null ? "rush" : method;
        // Negative lengths are raised to 0, so a caller passing -3 sends the closing value.
        this.windowTicks = Math.max(0, windowTicks);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        method = ByteBufUtils.readUTF8String(buf);
        // Fields are read in the order toBytes writes them: the UTF-8 string, then one int.
        windowTicks = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, method);
        buf.writeInt(windowTicks);
    }

    public static class Handler implements IMessageHandler<PacketDragonFistRushWindowSync, IMessage> {
        @Override
        public IMessage onMessage(PacketDragonFistRushWindowSync msg, MessageContext ctx) {
            // Only a non-null context with a client side goes on to the reflective call.
            if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            try {
                Class.forName("com.example.examplemod.client.hud.DragonFistCooldownOverlay")
                        .getMethod("syncRushWindow", String.class, int.class)
                        .invoke(null, msg.method, msg.windowTicks);
            } catch (Throwable t) {
                // Lookup and invoke failures are printed and swallowed rather than thrown, and
                // null is returned either way.
                System.out.println("[HexColorText] Dragon Fist rush window HUD packet failed: " + t);
            }
            return null;
        }
    }
}
