/*
 * Applies movement help to a survival opponent: at spawn it can switch on flight through a
 * scripting API reached by reflection, and each tick it adjusts velocity toward the player.
 * onSpawn acts only when the definition's mobility profile enables flight. tick, given the chased
 * player, uses swim help in water and a loose pull on land, then points the entity's target and
 * navigation at the player. Reflection and entity calls swallow every error, so a missing API or
 * method leaves the entity unchanged without error.
 */
package com.example.examplemod.survival;

import java.lang.reflect.Method;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;

public final class SurvivalOpponentMobilityController {

    private SurvivalOpponentMobilityController() {}

    public static void onSpawn(EntityLivingBase npc, SurvivalOpponentDefinition def) {
        if (npc == null || def == null) return;
        SurvivalOpponentMobilityProfile profile = def.getMobilityProfile();
        if (profile == null || !profile.isFlightEnabled()) return;

        // Null when the API class or lookup is unavailable, and flight setup is then skipped.
        Object wrapper = scriptWrapper(npc);
        if (wrapper == null) return;

        // Arguments are autoboxed; compatible accepts a method only when each boxed argument is an
        // instance of the parameter's wrapped type. A Double therefore does not match a float
        // parameter, and a mismatched setter is silently skipped.
        invokeCompatible(wrapper, "setFly", new Object[]{Integer.valueOf(1)});
        invokeCompatible(wrapper, "setFlySpeed", new Object[]{profile.getFlySpeed()});
        invokeCompatible(wrapper, "setFlyGravity", new Object[]{profile.getFlyGravity()});
        invokeCompatible(wrapper, "setFlyHeightLimit", new Object[]{profile.getFlyHeightLimit()});
        invokeCompatible(wrapper, "limitFlyHeight", new Object[]{profile.isFlyHeightLimited()});
        // These two run after all the setters so the new flight values are already applied.
        invokeCompatible(wrapper, "updateAI", new Object[0]);
        invokeCompatible(wrapper, "updateClient", new Object[0]);
    }

    /**
     * Skips when npc or target is null, when the world reference field_70170_p is null, or when
     * either flag field_72995_K or field_70128_L is true.
     */
    public static void tick(EntityLivingBase npc, EntityPlayerMP target, SurvivalOpponentDefinition def) {
        if (npc == null || target == null || npc.field_70170_p == null || npc.field_70170_p.field_72995_K || npc.field_70128_L) return;

        double horizontalX = target.field_70165_t - npc.field_70165_t;
        double horizontalZ = target.field_70161_v - npc.field_70161_v;
        double horizontal = Math.sqrt(horizontalX * horizontalX + horizontalZ * horizontalZ);
        // Prevents division by zero when the two are stacked; nx and nz then come out near zero
        // instead of NaN.
        if (horizontal < 1.0E-5D) horizontal = 1.0D;
        double nx = horizontalX / horizontal;
        double nz = horizontalZ / horizontal;

        // If the water check throws, the NPC is treated as on land.
        boolean inWater = false;
        try {
            inWater = npc.func_70090_H();
        } catch (Throwable ignored) {
        }

        if (inWater) {
            // Swim assist: push toward the player horizontally and steer vertically
            // toward a depth around the player's body height so the NPC does not sink.
            double desiredY = target.field_70163_u + Math.max(0.55D, target.field_70131_O * 0.45D);
            double currentY = npc.field_70163_u + Math.max(0.45D, npc.field_70131_O * 0.4D);
            double yGap = desiredY - currentY;

            double swimForward = 0.052D;
            npc.field_70159_w += nx * swimForward;
            npc.field_70179_y += nz * swimForward;

            // Small buoyancy plus a bounded correction toward the desired depth.
            double targetVerticalSpeed = 0.020D + clamp(yGap * 0.022D, -0.035D, 0.075D);
            npc.field_70181_x += targetVerticalSpeed;

            double horizontalSpeed = Math.sqrt(npc.field_70159_w * npc.field_70159_w + npc.field_70179_y * npc.field_70179_y);
            double maxSwimSpeed = 0.34D;
            // Rescales both horizontal components together, so direction is kept. For example, a
            // speed of 0.5 becomes 0.34.
            if (horizontalSpeed > maxSwimSpeed && horizontalSpeed > 1.0E-6D) {
                npc.field_70159_w = npc.field_70159_w / horizontalSpeed * maxSwimSpeed;
                npc.field_70179_y = npc.field_70179_y / horizontalSpeed * maxSwimSpeed;
            }

            // Bounds the vertical speed after the additions, so repeated ticks cannot build up
            // unbounded climb or sink.
            npc.field_70181_x = clamp(npc.field_70181_x, -0.160D, 0.230D);
            npc.field_70143_R = 0.0F;
            npc.field_70133_I = true;
        } else {
            // Horizontal squared distance only; height difference is ignored on land.
            double distanceSq = horizontalX * horizontalX + horizontalZ * horizontalZ;
            double closingSpeed = npc.field_70159_w * nx + npc.field_70179_y * nz;

            // Loose grounded assist: beyond melee range it cancels velocity away from the player,
            // and at long range it adds a small pull toward them.
            if (distanceSq > 5.5D * 5.5D && closingSpeed < -0.015D) {
                // For example, closingSpeed -0.1 gives 0.09 + 0.025 = 0.115, and -0.2 gives 0.205,
                // capped at 0.120.
                double correction = Math.min(0.120D, (-closingSpeed) * 0.90D + 0.025D);
                npc.field_70159_w += nx * correction;
                npc.field_70179_y += nz * correction;
                npc.field_70133_I = true;
            }
            // Beyond 18 blocks this pull stacks with the correction above.
            if (distanceSq > 18.0D * 18.0D) {
                npc.field_70159_w += nx * 0.035D;
                npc.field_70179_y += nz * 0.035D;
                npc.field_70133_I = true;
            }
        }

        // Sets the target on every tick, but issues a path request only beyond 4.25 horizontal
        // blocks or in water, using speed 1.05 in water and 1.18 otherwise.
        if (npc instanceof EntityLiving) {
            try {
                EntityLiving living = (EntityLiving) npc;
                living.func_70624_b(target);
                living.func_70604_c(target);
                if (horizontal > 4.25D || inWater) {
                    living.func_70661_as().func_75497_a(target, inWater ? 1.05D : 1.18D);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * No NaN handling, unlike the profile classes' clamp; NaN passes through unchanged.
     */
    private static double clamp(double value, double min, double max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Looks up the API by class name, so there is no compile-time dependency; any failure returns
     * null.
     */
    private static Object scriptWrapper(EntityLivingBase npc) {
        try {
            Class<?> apiClass = Class.forName("noppes.npcs.scripted.NpcAPI");
            Object api = apiClass.getMethod("Instance").invoke(null);
            return invokeCompatible(api, "getIEntity", new Object[]{npc});
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries public methods in the order getMethods returns them and returns the first successful
     * call's result. If a match throws, the next overload is tried. Null is returned both when
     * nothing matches and when the method itself returns null.
     */
    private static Object invokeCompatible(Object target, String name, Object[] args) {
        if (target == null || name == null) return null;
        if (args == null) args = new Object[0];
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (!name.equals(method.getName())) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != args.length) continue;
            if (!compatible(params, args)) continue;
            try {
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * A null argument matches only a reference parameter, since a primitive cannot take null.
     */
    private static boolean compatible(Class<?>[] params, Object[] args) {
        if (params == null || args == null || params.length != args.length) return false;
        for (int i = 0; i < params.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                if (params[i].isPrimitive()) return false;
                continue;
            }
            Class<?> expected = wrap(params[i]);
            if (!expected.isInstance(arg)) return false;
        }
        return true;
    }

    /**
     * Reference types pass through unchanged; void is primitive but unlisted, so it is returned as
     * is.
     */
    private static Class<?> wrap(Class<?> type) {
        if (type == null || !type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
