/*
 * Tells the client the outcome of an equipment enhancement attempt, passing success, the old and
 * new levels and the chance to GemUpgradeCraftingOverlay.showEquipmentResult.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketEquipmentEnhancementResult implements IMessage {
    public boolean success;
    public int oldLevel;
    public int newLevel;
    public double chance;

    public PacketEquipmentEnhancementResult() {}

    /**
     * Clamps before sending: levels to 0..15 and chance to 0..100, so a new level of 20 becomes 15
     * and a level of -3 becomes 0.
     */
    public PacketEquipmentEnhancementResult(boolean success, int oldLevel, int newLevel, double chance) {
        this.success = success;
        this.oldLevel = clamp(oldLevel, 0, 15);
        this.newLevel = clamp(newLevel, 0, 15);
        this.chance = clamp(chance, 0.0D, 100.0D);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // The field order (boolean, int, int, double) must match toBytes exactly.
        success = buf.readBoolean();
        oldLevel = buf.readInt();
        newLevel = buf.readInt();
        chance = buf.readDouble();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(success);
        buf.writeInt(oldLevel);
        buf.writeInt(newLevel);
        buf.writeDouble(chance);
    }

    public static class Handler implements IMessageHandler<PacketEquipmentEnhancementResult, IMessage> {
        @Override
        public IMessage onMessage(PacketEquipmentEnhancementResult msg, MessageContext ctx) {
            try {
                // Ignored unless handled on the client side; any reflective failure is logged, and
                // the handler still returns null.
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                // The client overlay is looked up reflectively.
                Class<?> overlay = Class.forName("com.example.examplemod.client.inventory.GemUpgradeCraftingOverlay");
                overlay.getMethod("showEquipmentResult", boolean.class, int.class, int.class, double.class)
                        .invoke(null, msg.success, msg.oldLevel, msg.newLevel, msg.chance);
            } catch (Throwable t) {
                System.out.println("[HexColorText] Equipment enhancement result failed: " + t);
            }
            return null;
        }
    }

    private static int clamp(int value, int min, int max) { return value < min ? min : value > max ? max : value; }
    /**
     * NaN and both infinities fall to min, so +Infinity gives 0.0 rather than 100.0.
     */
    private static double clamp(double value, double min, double max) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return min;
        return value < min ? min : value > max ? max : value;
    }
}
