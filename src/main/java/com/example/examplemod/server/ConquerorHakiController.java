/*
 * Runs a server-side area cast. It first refuses players whose unlocked coating mode is below
 * Conqueror, then answers an active cooldown by resending its remaining time. Only after Ki is
 * paid does it start the cooldown and pulse the area. The cooldown is kept as an absolute
 * world-time end in the player's entity data. Each living entity inside the sphere either clashes
 * (bosses and players who could cast it themselves) or is overwhelmed with potion effects.
 * syncCooldown sends remaining and total ticks to the client's Haki Slash cooldown HUD.
 */
package com.example.examplemod.server;

import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketConquerorHakiFX;
import com.example.examplemod.network.PacketHakiSlashCooldownSync;
import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

/**
 * Conqueror's Haki cast (packet 60): a burst of will around the caster for Ki, then a cooldown on the Haki Slash
 * HUD. Bosses and other Conqueror users clash with it; every other living entity it reaches is overwhelmed.
 */
public final class ConquerorHakiController {
    /**
     * Holds the world time at which the next cast is allowed. When it has never been written it
     * reads as 0, so left is negative and the cast proceeds.
     */
    private static final String TAG_COOLDOWN_END = "HexConquerorHakiCooldownEnd";
    /**
     * At 20 ticks per second, this is 30 seconds.
     */
    private static final int COOLDOWN_TICKS = 600;
    private static final double RADIUS = 12.0D;
    private static final int KI_COST_PERCENT = 15;
    private static final int KI_MIN_COST = 150;
    private static final int OVERWHELM_TICKS = 60;
    private static final int COLOR_A = 0x7A1CFF;
    private static final int COLOR_B = 0xFF2A3A;

    private ConquerorHakiController() {}

    public static void cast(EntityPlayerMP player) {
        if (player == null || player.field_70128_L || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        if (!mayUse(player)) {
            player.func_145747_a(new net.minecraft.util.ChatComponentText("§7[Haki] §cYou have not awakened Conqueror's Haki."));
            return;
        }
        World world = player.field_70170_p;
        long now = world.func_82737_E();
        NBTTagCompound data = HexUnifiedNBT.entityData(player);
        // Example: a cast at world time 1000 stores 1600. A retry at 1450 gives left = 150, so
        // only the 150 is resent and nothing else happens.
        long left = data.func_74763_f(TAG_COOLDOWN_END) - now;
        if (left > 0L) {
            // The clamp keeps the HUD from ever showing more than the full duration.
            syncCooldown(player, (int) Math.min(left, COOLDOWN_TICKS));
            return;
        }
        // Ki is charged before the cooldown is written, so a failed payment leaves the player free
        // to try again at once.
        if (!HexDBCPlayerEnergy.consumeKi(player, KI_COST_PERCENT, KI_MIN_COST, true, "Conqueror's Haki")) return;
        data.func_74772_a(TAG_COOLDOWN_END, now + COOLDOWN_TICKS);
        syncCooldown(player, COOLDOWN_TICKS);

        // The burst is centred at 60% of the caster's height, and clash lines use the same offset
        // on the target.
        double x = player.field_70165_t, y = player.field_70163_u + player.field_70131_O * 0.6D, z = player.field_70161_v;
        PacketConquerorHakiFX.sendBurst(world, x, y, z, COLOR_A, COLOR_B, (float) RADIUS, 30);
        // The query box is the caster's bounding box grown by RADIUS on each side. The
        // squared-distance test below trims it to a sphere: a target 10 blocks east and 8 north
        // gives 164 > 144 and is skipped.
        for (Object o : world.func_72872_a(EntityLivingBase.class, player.field_70121_D.func_72314_b(RADIUS, RADIUS, RADIUS))) {
            EntityLivingBase target = (EntityLivingBase) o;
            if (target == player || target.field_70128_L || target.func_70068_e(player) > RADIUS * RADIUS) continue;
            if (HexHunterAttributes.isBoss(target) || (target instanceof EntityPlayer && mayUse((EntityPlayer) target))) {
                PacketConquerorHakiFX.sendClash(world, x, y, z, target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.6D, target.field_70161_v, COLOR_A, COLOR_B, 30);
            } else {
                // Amplifiers 4 and 1 are effect levels V and II, and both last OVERWHELM_TICKS (3
                // seconds).
                target.func_70690_d(new PotionEffect(Potion.field_76421_d.field_76415_H, OVERWHELM_TICKS, 4));
                target.func_70690_d(new PotionEffect(Potion.field_76437_t.field_76415_H, OVERWHELM_TICKS, 1));
                PacketConquerorHakiFX.sendOverwhelmed(world, target, COLOR_A, COLOR_B, OVERWHELM_TICKS);
            }
        }
    }

    /** Conqueror is the third coating mode: a player may cast it once that mode is unlocked for them. */
    private static boolean mayUse(EntityPlayer player) {
        // This relies on coating modes being numbered in ascending order. The same test also
        // decides whether another player clashes instead of being overwhelmed.
        return WeaponHakiHelper.getMaxModeForPlayer(player) >= WeaponHakiHelper.MODE_CONQUEROR;
    }

    private static void syncCooldown(EntityPlayerMP player, int remainingTicks) {
        // Without a channel the cooldown still applies on the server; only the HUD update is
        // skipped.
        if (HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendTo(new PacketHakiSlashCooldownSync(remainingTicks, COOLDOWN_TICKS, PacketHakiSlashCooldownSync.TYPE_CONQUEROR_HAKI), player);
    }
}
