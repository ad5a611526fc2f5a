package com.example.examplemod.server;

import java.lang.reflect.Method;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;

/**
 * Deals damage to a DBC player's Body through JRMCore's own API (JRMCoreH.getInt/setInt "jrmcBdy"), so JRMCore's
 * view of the body stays coherent. Targets without JRMCore data are left to the caller's fallbacks.
 */
public final class HexDBCBridgeDamageApplier {
    private static final String KEY_BODY = "jrmcBdy";
    private static boolean lookupDone;
    private static Method getInt;
    private static Method setInt;

    public HexDBCBridgeDamageApplier() {
    }

    /** True when JRMCore took the damage off the target's Body. */
    public boolean deal(EntityPlayer attacker, EntityLivingBase target, float amount, DamageSource source) {
        if (!(target instanceof EntityPlayer) || amount <= 0.0F || Float.isNaN(amount)) return false;
        // The reflective lookup happens once. If JRMCore is absent, every call returns false.
        if (!lookup()) return false;
        try {
            int body = ((Integer) getInt.invoke(null, target, KEY_BODY)).intValue();
            // A Body already at 0 is left to the caller.
            if (body <= 0) return false;
            // Damage rounds up and Body never goes below 0: Body 5 with 7.5 damage becomes 0.
            int next = (int) Math.max(0.0D, body - Math.ceil(amount));
            setInt.invoke(null, Integer.valueOf(next), target, KEY_BODY);
            // True only if Body actually dropped.
            return next < body;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static synchronized boolean lookup() {
        if (!lookupDone) {
            // This is set before the lookup, so a failed lookup is never retried.
            lookupDone = true;
            try {
                Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
                getInt = h.getMethod("getInt", EntityPlayer.class, String.class);
                setInt = h.getMethod("setInt", int.class, EntityPlayer.class, String.class);
            } catch (Throwable ignored) {
                getInt = null;
                setInt = null;
            }
        }
        return getInt != null && setInt != null;
    }
}
