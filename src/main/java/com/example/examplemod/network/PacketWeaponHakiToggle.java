/*
 * Takes a client's Haki mode request and applies it on the server to the held item. The handler
 * checks the player, then the item with canApply, then the unlocked maximum from
 * getMaxModeForPlayer. It turns CYCLE or an explicit mode into the next mode, writes it to the
 * item, tells the player the result in chat, and broadcasts it with PacketWeaponHakiModeSync.send.
 */
package com.example.examplemod.network;

import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

/**
 * Client to server: set the held weapon's Haki mode, or (mode -1) step to the next mode, wrapping to Off
 * after the highest mode the player has unlocked. The server keeps the mode within clampModeForPlayer and
 * syncs it back (PacketWeaponHakiModeSync).
 */
public final class PacketWeaponHakiToggle implements IMessage {
    /**
     * This sentinel asks the server to step to the next mode rather than set one.
     */
    public static final int CYCLE = -1;
    /**
     * A message built with no arguments asks for a cycle.
     */
    private byte mode = CYCLE;

    public PacketWeaponHakiToggle() {}

    public PacketWeaponHakiToggle(int mode) {
        // The requested mode is clamped to CYCLE..MODE_CONQUEROR before the byte cast, so -3
        // becomes CYCLE.
        this.mode = (byte) Math.max(CYCLE, Math.min(WeaponHakiHelper.MODE_CONQUEROR, mode));
    }

    @Override public void fromBytes(ByteBuf b) { mode = b.readByte(); }

    @Override public void toBytes(ByteBuf b) { b.writeByte(mode); }

    public static final class Handler implements IMessageHandler<PacketWeaponHakiToggle, IMessage> {
        @Override public IMessage onMessage(PacketWeaponHakiToggle m, MessageContext ctx) {
            // Only messages received by the server, which carry a server handler, are processed.
            if (m == null || ctx == null || ctx.getServerHandler() == null) return null;
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            // Also ignored when the player's field_70128_L flag is set.
            if (player == null || player.field_70128_L) return null;
            ItemStack held = player.func_70694_bm();
            if (!WeaponHakiHelper.canApply(held)) {
                player.func_145747_a(new ChatComponentText("\u00a77[Haki] \u00a7cHold a sword, scythe or axe to coat it."));
                return null;
            }
            // A maximum of zero or less means no mode can be chosen, so the player gets a message
            // instead.
            int max = WeaponHakiHelper.getMaxModeForPlayer(player);
            if (max <= 0) {
                player.func_145747_a(new ChatComponentText("\u00a77[Haki] \u00a7cYour Armament Haki has not awakened yet."));
                return null;
            }
            // The stored mode is clamped first, so cycling starts from a mode the player can
            // actually use.
            int current = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(held));
            // With max 2, cycling from current 2 gives MODE_OFF and from current 1 gives 2. An
            // explicit mode is clamped again against this player, not just against MODE_CONQUEROR.
            int next = m.mode == CYCLE ? (current >= max ? WeaponHakiHelper.MODE_OFF : current + 1) : WeaponHakiHelper.clampModeForPlayer(player, m.mode);
            // The mode is written into the held stack itself.
            WeaponHakiHelper.setMode(held, next);
            player.func_145747_a(new ChatComponentText("\u00a77[Haki] Coating: " + WeaponHakiHelper.getStyledModeName(player, next)));
            // The sync is sent after the stack is updated, so send reads the new mode.
            PacketWeaponHakiModeSync.send(player);
            return null;
        }
    }
}
