/*
 * Keeps per-player state in two weak maps: HELD for the grabbed target, and THROWN for the thrown
 * target with its slam deadline. tryStartGrapple fills HELD, and onPlayerTick pins the held target
 * in front of the player at the end of each server tick. tryThrowGrapple moves the target from
 * HELD to THROWN, and trySlamAttack uses up THROWN inside the window. Each step first checks the
 * matching skill through HexSkillNBT. Damage scales with the player's effective strength.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexScriptEntity;
import com.example.examplemod.api.HexSkillNBT;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.Vec3;

/**
 * Grapple: Hold grabs the look target within reach and keeps it in front of the player, Throw hurls it away
 * with a hit, and Slam follows a thrown target up with a second, heavier hit inside a short window.
 */
public final class HexGrappleController {
    private static final double REACH = 4.0D;
    private static final int SLAM_WINDOW_TICKS = 40;
    /**
     * Keys are held weakly, so entries for players who are no longer referenced can be reclaimed.
     * The held targets themselves are strong values.
     */
    private static final Map<EntityPlayer, EntityLivingBase> HELD = new WeakHashMap<EntityPlayer, EntityLivingBase>();
    /**
     * Each value is { target, deadline as a Long world time }.
     */
    private static final Map<EntityPlayer, Object[]> THROWN = new WeakHashMap<EntityPlayer, Object[]>();

    public static boolean isScriptGrappling(EntityPlayerMP player) {
        EntityLivingBase held = HELD.get(player);
        // A dead held target counts as not grappling, so a new grab may start.
        return held != null && !held.field_70128_L;
    }

    public static boolean tryStartGrapple(EntityPlayerMP player) {
        if (player == null || isScriptGrappling(player) || !HexSkillNBT.requireGrappleHold(player, true)) return false;
        // The target is the one the player looks at within REACH (4 blocks). No target means no
        // grab.
        EntityLivingBase target = HexScriptEntity.findLookTarget(player, REACH);
        if (target == null) return false;
        HELD.put(player, target);
        hold(player, target);
        return true;
    }

    public static boolean tryThrowGrapple(EntityPlayerMP player) {
        if (!isScriptGrappling(player) || !HexSkillNBT.requireGrappleThrow(player, true)) return false;
        // The target is removed from HELD first, so onPlayerTick stops pinning it and the launch
        // velocity below takes effect.
        EntityLivingBase target = HELD.remove(player);
        Vec3 look = player.func_70040_Z();
        // Horizontal speed is 1.8 times the look direction. Vertical speed is a fixed 0.6,
        // whatever the pitch.
        target.field_70159_w = look.field_72450_a * 1.8D;
        target.field_70181_x = 0.6D;
        target.field_70179_y = look.field_72449_c * 1.8D;
        target.func_70097_a(new HexSkillDamageSource("hexgrapple", player, "Grapple", "Throw"), damage(player, 1.0F));
        // The slam window ends 40 ticks after the throw.
        THROWN.put(player, new Object[] { target, Long.valueOf(player.field_70170_p.func_82737_E() + SLAM_WINDOW_TICKS) });
        return true;
    }

    public static boolean trySlamAttack(EntityPlayerMP player) {
        Object[] thrown = THROWN.get(player);
        // The comparison is strict, so a slam on the deadline tick is still allowed.
        if (thrown == null || player.field_70170_p.func_82737_E() > ((Long) thrown[1]).longValue()) return false;
        EntityLivingBase target = (EntityLivingBase) thrown[0];
        // A failed skill check leaves the entry in THROWN, so the slam can be retried within the
        // window.
        if (target.field_70128_L || !HexSkillNBT.requireGrappleSlam(player, true)) return false;
        THROWN.remove(player);
        target.func_70097_a(new HexSkillDamageSource("hexgrapple", player, "Grapple", "Slam"), damage(player, 1.6F));
        return true;
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.field_70170_p.field_72995_K) return;
        EntityLivingBase held = HELD.get(event.player);
        if (held == null) return;
        // The grab also ends when the player dies.
        if (held.field_70128_L || event.player.field_70128_L) HELD.remove(event.player);
        else hold(event.player, held);
    }

    private static void hold(EntityPlayer player, EntityLivingBase target) {
        Vec3 look = player.func_70040_Z();
        // The target is placed 1.5 blocks ahead along the horizontal look direction, at the
        // player's own y.
        target.func_70107_b(player.field_70165_t + look.field_72450_a * 1.5D, player.field_70163_u, player.field_70161_v + look.field_72449_c * 1.5D);
    }

    private static float damage(EntityPlayer player, float factor) {
        HexPlayerStats.Snapshot stats = HexPlayerStats.snapshot(player);
        double strength = stats == null ? 0.0D : Math.max(0.0D, stats.getStatEffective("str"));
        // Example: an effective str of 30 gives 80 for the throw and 128 for the slam (factor
        // 1.6). Without stats, these are 20 and 32.
        return (float) ((20.0D + strength * 2.0D) * factor);
    }
}
