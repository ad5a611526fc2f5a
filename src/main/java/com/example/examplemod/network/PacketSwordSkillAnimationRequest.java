/*
 * All four fields are sanitized on construction and again on decode. The handler then checks the
 * context and the player, claims from a per-player, per-tick budget, rejects impact-phase and
 * non-native types, and calls PacketSwordSkillAnimationSync.send with finisher forced to false.
 * The budget map is static, shared by all handler calls and guarded by synchronizing on it. Its
 * weak keys let entries disappear once a player object is garbage-collected.
 */
package com.example.examplemod.network;

import com.example.examplemod.haki.SwordSkillAnimationTypes;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Client to server request for Sword Skill cast animations.  The server
 * re-sanitizes the request, limits each player to a few requests per world
 * tick, and relays native sword types to the player and nearby clients.
 */
public final class PacketSwordSkillAnimationRequest implements IMessage {
    /**
     * Maps each player to the tick of their last request and how many requests were claimed in
     * that tick.
     */
    private static final Map<EntityPlayerMP, Budget> BUDGETS = new WeakHashMap<EntityPlayerMP, Budget>();
    private byte phase;
    private byte type;
    private byte power;
    private boolean finisher;

    public PacketSwordSkillAnimationRequest() {}
    public PacketSwordSkillAnimationRequest(int phase, int type, int power, boolean finisher) {
        // The sanitized ints are stored as signed bytes, and the & 0xFF masks used elsewhere turn
        // them back into 0..255.
        this.phase = (byte) SwordSkillAnimationTypes.sanitizePhase(phase);
        this.type = (byte) SwordSkillAnimationTypes.sanitizeType(type);
        // Power is held in 0..100; e.g. 250 becomes 100 and -3 becomes 0.
        this.power = (byte) clamp(power, 0, 100);
        this.finisher = finisher;
    }

    @Override public void fromBytes(ByteBuf buf) {
        if (buf == null) return;
        // readUnsignedByte yields 0..255 and that value is sanitized before storing, so raw client
        // bytes never sit in the fields.
        phase = (byte) SwordSkillAnimationTypes.sanitizePhase(buf.readUnsignedByte());
        type = (byte) SwordSkillAnimationTypes.sanitizeType(buf.readUnsignedByte());
        power = (byte) clamp(buf.readUnsignedByte(), 0, 100);
        // finisher is decoded but the handler does not forward it.
        finisher = buf.readBoolean();
    }

    @Override public void toBytes(ByteBuf buf) {
        if (buf == null) return;
        buf.writeByte(phase & 0xFF);
        buf.writeByte(type & 0xFF);
        buf.writeByte(power & 0xFF);
        buf.writeBoolean(finisher);
    }

    /**
     * Allows up to four claims per player for each value of func_82737_E on the player's world.
     * When the tick changes, the count resets to 0. For example, a fifth request in one tick
     * returns false, and the first request in the next tick returns true with count 1. A null
     * player or world returns false.
     */
    private static boolean claim(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return false;
        long tick = player.field_70170_p.func_82737_E();
        synchronized (BUDGETS) {
            Budget budget = BUDGETS.get(player);
            if (budget == null) { budget = new Budget(); BUDGETS.put(player, budget); }
            if (budget.tick != tick) { budget.tick = tick; budget.count = 0; }
            if (budget.count >= 4) return false;
            budget.count++; return true;
        }
    }
    private static int clamp(int value, int min, int max) { return value < min ? min : value > max ? max : value; }
    /**
     * tick starts at Long.MIN_VALUE, so a new budget's first claim sees a different tick and
     * resets the count.
     */
    private static final class Budget { long tick = Long.MIN_VALUE; int count; }

    public static final class Handler implements IMessageHandler<PacketSwordSkillAnimationRequest, IMessage> {
        @Override public IMessage onMessage(PacketSwordSkillAnimationRequest msg, MessageContext ctx) {
            if (msg == null || ctx == null || ctx.getServerHandler() == null) return null;
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // Players without a world or with field_70128_L set are ignored.
            if (player == null || player.field_70170_p == null || player.field_70128_L) return null;
            // The budget is claimed before the phase and type checks, so rejected requests still
            // use up the player's four per tick.
            if (!claim(player)) return null;
            int phase = SwordSkillAnimationTypes.sanitizePhase(msg.phase & 0xFF);
            // Impact-phase requests from clients are dropped and never relayed.
            if (phase == SwordSkillAnimationTypes.PHASE_IMPACT) return null;
            int type = SwordSkillAnimationTypes.sanitizeType(msg.type & 0xFF);
            if (!SwordSkillAnimationTypes.isNativeSwordType(type)) return null;
            int power = clamp(msg.power & 0xFF, 0, 100);
            // The relayed packet always has finisher false, whatever the client sent.
            PacketSwordSkillAnimationSync.send(player, phase, type, power, false);
            return null;
        }
    }
}
