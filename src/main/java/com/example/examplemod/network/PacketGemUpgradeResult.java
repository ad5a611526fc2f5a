/*
 * Sends a success flag and three integers (oldLevel, newLevel, chance) from server to client. On
 * the client side, the Handler loads GemUpgradeCraftingOverlay by its class name and invokes the
 * static showResult with the four values in that order.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

public class PacketGemUpgradeResult implements IMessage {
    public boolean success;
    public int oldLevel;
    public int newLevel;
    public int chance;

    public PacketGemUpgradeResult() {}

    public PacketGemUpgradeResult(boolean success, int oldLevel, int newLevel, int chance) {
        this.success = success;
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
        this.chance = chance;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The read order matches toBytes: one boolean, then three four-byte ints, 13 bytes in all;
        // changing the order on only one side would misread every field.
        success = buf.readBoolean();
        oldLevel = buf.readInt();
        newLevel = buf.readInt();
        chance = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(success);
        buf.writeInt(oldLevel);
        buf.writeInt(newLevel);
        buf.writeInt(chance);
    }

    public static class Handler implements IMessageHandler<PacketGemUpgradeResult, IMessage> {
        @Override
        public IMessage onMessage(PacketGemUpgradeResult msg, MessageContext ctx) {
            try {
                // The side check sits inside the try, so a null or server-side context returns
                // null before any class lookup is attempted.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                // The client overlay is looked up reflectively.
                Class<?> overlay = Class.forName("com.example.examplemod.client.inventory.GemUpgradeCraftingOverlay");
                overlay.getMethod("showResult", boolean.class, int.class, int.class, int.class)
                        .invoke(null, msg.success, msg.oldLevel, msg.newLevel, msg.chance);
            } catch (Throwable ignored) {
            }
            // Reached after a successful call or after a swallowed failure; failures here leave no
            // log line, unlike the Dragon Fist handlers.
            return null;
        }
    }
}
