/*
 * Pushes a snapshot of a survival combat run from the server to the client HUD: the active flag,
 * state name, round, run and fight ticks, combo, highest combo, score, three percentages and
 * opponent name. toBytes writes the fields in declaration order, with strings as UTF-8, and
 * fromBytes reads them in that same order, so the two must change together. On the client side,
 * the handler passes the whole message to SurvivalCombatHudClientState.apply through reflection,
 * on the client thread.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public class PacketSurvivalHudSync implements IMessage {
    /**
     * There is no argument constructor, so senders fill these public fields directly.
     */
    public boolean active;
    public String stateName = "";
    public int round;
    public long runTicks;
    public long fightTicks;
    public long combo;
    public long highestCombo;
    public long score;
    /**
     * Percentages default to -1.0 and are sent as they are; no range is enforced here.
     */
    public float bodyPercent = -1.0F;
    public float kiPercent = -1.0F;
    public float staminaPercent = -1.0F;
    public String opponentName = "";

    @Override
    public void fromBytes(ByteBuf buf) {
        active = buf.readBoolean();
        stateName = ByteBufUtils.readUTF8String(buf);
        round = buf.readInt();
        runTicks = buf.readLong();
        fightTicks = buf.readLong();
        combo = buf.readLong();
        highestCombo = buf.readLong();
        score = buf.readLong();
        bodyPercent = buf.readFloat();
        kiPercent = buf.readFloat();
        staminaPercent = buf.readFloat();
        opponentName = ByteBufUtils.readUTF8String(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(active);
        // A null string is sent as an empty one, so fromBytes always reads a valid string.
        ByteBufUtils.writeUTF8String(buf, stateName == null ? "" : stateName);
        buf.writeInt(round);
        buf.writeLong(runTicks);
        buf.writeLong(fightTicks);
        buf.writeLong(combo);
        buf.writeLong(highestCombo);
        buf.writeLong(score);
        buf.writeFloat(bodyPercent);
        buf.writeFloat(kiPercent);
        buf.writeFloat(staminaPercent);
        ByteBufUtils.writeUTF8String(buf, opponentName == null ? "" : opponentName);
    }

    public static class Handler implements IMessageHandler<PacketSurvivalHudSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketSurvivalHudSync msg, MessageContext ctx) {
            // Drops server-side deliveries and null messages before any reflection.
            if (ctx == null || ctx.side == null || !ctx.side.isClient() || msg == null) return null;
            try {
                Object mc = getClientMinecraft();
                // The whole message goes to the client state, which reads every field on the
                // client thread.
                Runnable task = new Runnable() {
                    @Override public void run() {
                        try {
                            Class<?> hooks = Class.forName("com.example.examplemod.client.survival.SurvivalCombatHudClientState");
                            hooks.getMethod("apply", PacketSurvivalHudSync.class).invoke(null, msg);
                        } catch (Throwable t) { System.out.println("[HexColorText] Survival HUD sync failed: " + t); }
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
            // A null client instance does not drop the update; the task runs at once on the
            // calling thread.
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
