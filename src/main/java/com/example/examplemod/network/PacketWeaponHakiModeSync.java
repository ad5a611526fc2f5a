/*
 * Syncs a player's held-weapon Haki coating from server to nearby clients. send reads the mode
 * from the held item, clamps it with clampModeForPlayer, adds the player's Haki level and
 * hardening state, and sends it within 96 blocks. On the client the handler calls
 * HakiCoatingVisuals.applySync by reflection through the shared runOnClient helper.
 * PacketWeaponHakiToggle calls send after every mode change.
 */
package com.example.examplemod.network;

import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayer;

/** Server to client: a player's held-weapon Haki mode, Haki level and hardening, for HakiCoatingVisuals. */
public final class PacketWeaponHakiModeSync implements IMessage {
    /**
     * Network id of the player whose coating this describes.
     */
    private int entityId;
    private byte mode, level;
    private boolean hardening;

    public PacketWeaponHakiModeSync() {}

    public PacketWeaponHakiModeSync(int entityId, int mode, int level, boolean hardening) {
        // mode and level are narrowed to bytes with no clamping here; send supplies a mode already
        // clamped.
        this.entityId = entityId; this.mode = (byte) mode; this.level = (byte) level; this.hardening = hardening;
    }

    /** Sends the player's current coating to the clients around the player (the player's own included). */
    public static void send(EntityPlayer player) {
        // Sends nothing from a client world, for a missing player or world, or before the channel
        // exists.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K || HexFracNet.CHANNEL == null) return;
        // Clamping means clients never see a mode above what the player is allowed.
        int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(player.func_70694_bm()));
        PacketWeaponHakiModeSync packet = new PacketWeaponHakiModeSync(player.func_145782_y(), mode,
                WeaponHakiHelper.getPlayerHakiLevel(player), WeaponHakiHelper.isHardeningActive(player, mode));
        // The target point uses the player's dimension and position with a 96-block range.
        HexFracNet.CHANNEL.sendToAllAround(packet, new NetworkRegistry.TargetPoint(player.field_71093_bK,
                player.field_70165_t, player.field_70163_u, player.field_70161_v, 96.0D));
    }

    @Override public void fromBytes(ByteBuf b) {
        // The read order matches toBytes: id, mode, level, hardening.
        entityId = b.readInt(); mode = b.readByte(); level = b.readByte(); hardening = b.readBoolean();
    }

    @Override public void toBytes(ByteBuf b) {
        b.writeInt(entityId); b.writeByte(mode); b.writeByte(level); b.writeBoolean(hardening);
    }

    public static final class Handler implements IMessageHandler<PacketWeaponHakiModeSync, IMessage> {
        @Override public IMessage onMessage(final PacketWeaponHakiModeSync m, MessageContext ctx) {
            // The update is applied only on the client side.
            if (m == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            // The visuals call is scheduled through the shared helper, which falls back to running
            // it inline.
            PacketHexModernParticleFX.runOnClient(new Runnable() { @Override public void run() {
                try {
                    Class.forName("com.example.examplemod.client.haki.HakiCoatingVisuals")
                        .getMethod("applySync", int.class, int.class, int.class, boolean.class)
                        .invoke(null, m.entityId, (int) m.mode, (int) m.level, m.hardening);
                } catch (Throwable t) { System.out.println("[HexColorText] Weapon Haki mode sync failed: " + t); }
            } });
            return null;
        }
    }
}
