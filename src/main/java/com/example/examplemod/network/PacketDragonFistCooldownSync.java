/*
 * Carries a method name and two tick counts from server to client for a cooldown display. On the
 * client side, the Handler finds DragonFistCooldownOverlay by its class name at runtime and
 * invokes its static syncCooldown with the three values. Because the lookup is reflective, this
 * class never refers to the overlay type directly.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/** Server to client: a Dragon Fist method's cooldown (ticks left of max) for the cooldown HUD. */
public class PacketDragonFistCooldownSync implements IMessage {
    public String method;
    public int remainingTicks;
    public int maxTicks;

    public PacketDragonFistCooldownSync() {}

    public PacketDragonFistCooldownSync(String method, int remainingTicks, int maxTicks) {
        // A null method falls back to "normal", so messages built with this constructor always
        // have a string for toBytes to write.
        this.method = method == null ? "normal" : method;
        // Remaining ticks below 0 become 0 and max ticks below 1 become 1, so (-5, 0) is sent as 0
        // of 1; fromBytes applies no such clamps.
        this.remainingTicks = Math.max(0, remainingTicks);
        this.maxTicks = Math.max(1, maxTicks);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        method = ByteBufUtils.readUTF8String(buf);
        remainingTicks = buf.readInt();
        maxTicks = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, method);
        buf.writeInt(remainingTicks);
        buf.writeInt(maxTicks);
    }

    public static class Handler implements IMessageHandler<PacketDragonFistCooldownSync, IMessage> {
        @Override
        public IMessage onMessage(PacketDragonFistCooldownSync msg, MessageContext ctx) {
            // A null context, a null side or a server side ends the handler before any reflection,
            // with no reply.
            if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            try {
                Class.forName("com.example.examplemod.client.hud.DragonFistCooldownOverlay")
                        .getMethod("syncCooldown", String.class, int.class, int.class)
                        .invoke(null, msg.method, msg.remainingTicks, msg.maxTicks);
            } catch (Throwable t) {
                // Any failure is printed to standard output and swallowed, and the handler still
                // returns null, for example a missing overlay class or a syncCooldown signature
                // that does not match.
                System.out.println("[HexColorText] Dragon Fist cooldown HUD packet failed: " + t);
            }
            return null;
        }
    }
}
