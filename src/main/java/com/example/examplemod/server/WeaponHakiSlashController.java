package com.example.examplemod.server;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Server runtime of the Haki sword skills that outlives one packet: the Lion's Requiem counter stance
 * (the world tick until which an incoming melee hit is countered).
 */
public final class WeaponHakiSlashController {
    /**
     * Weak keys keep a stance from holding a departed player object in memory.
     */
    private static final Map<EntityPlayerMP, Long> LIONS_COUNTER_UNTIL = new WeakHashMap<EntityPlayerMP, Long>();

    private WeaponHakiSlashController() {
    }

    /** Drops the stances and windows of a player (login, logout, respawn, dimension change). */
    public static void clearTransientRuntime(EntityPlayerMP player) {
        if (player == null) return;
        synchronized (LIONS_COUNTER_UNTIL) {
            LIONS_COUNTER_UNTIL.remove(player);
        }
    }

    /** True when the defender's counter stance is up: the stance is spent and the hit is countered. */
    public static boolean tryLionsRequiemCounter(EntityPlayerMP defender, EntityLivingBase attacker) {
        if (defender == null || attacker == null || defender.field_70170_p == null) return false;
        Long until;
        synchronized (LIONS_COUNTER_UNTIL) {
            // The entry is removed before the time check, so a counter attempt spends the stance
            // even when it has already expired.
            until = LIONS_COUNTER_UNTIL.remove(defender);
        }
        // The last tick is inclusive: a hit on exactly the stored world tick is still countered.
        if (until == null || defender.field_70170_p.func_82737_E() > until.longValue()) return false;
        defender.field_70170_p.func_72908_a(defender.field_70165_t, defender.field_70163_u, defender.field_70161_v,
                "hexcolortext:haki.break", 0.8F, 1.1F);
        return true;
    }
}
