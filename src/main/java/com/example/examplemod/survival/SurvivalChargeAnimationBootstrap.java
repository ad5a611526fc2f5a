/*
 * Loads a named built-in animation into an animation controller class reached by reflection, then
 * picks a charge animation by trying candidate names in order. The controller singleton comes from
 * a static Instance field or, failing that, a getInstance method. register loads the animation
 * from the resource path, with ExampleMod as the anchor class, only when the name does not already
 * resolve. resolveAnimation calls register first and returns the first non-null lookup, or null
 * when the controller cannot be reached.
 */
package com.example.examplemod.survival;

import com.example.examplemod.ExampleMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Compatible resolver for the stock Charge built-in animation. */
public final class SurvivalChargeAnimationBootstrap {
    public static final String ANIMATION_NAME = "HexSurvival_Charge";
    public static final String RESOURCE_PATH = "/assets/hexcolortext/cnpc_animations";
    private static volatile boolean registered;

    private SurvivalChargeAnimationBootstrap() { }

    public static void register() {
        if (registered) return;
        try {
            Class<?> cls = Class.forName("noppes.npcs.controllers.AnimationController");
            Object instance = null;
            try {
                Field f = cls.getField("Instance");
                instance = f.get(null);
            } catch (Throwable ignored) { }
            if (instance == null) {
                try { instance = cls.getMethod("getInstance").invoke(null); } catch (Throwable ignored) { }
            }
            // Without an instance nothing can load, and registered stays false, so a later call
            // tries again.
            if (instance == null) return;

            Object existing = null;
            try {
                Method get = cls.getMethod("getBuiltInAnimation", String.class);
                existing = get.invoke(instance, ANIMATION_NAME);
            } catch (Throwable ignored) { }
            if (existing != null) {
                registered = true;
                return;
            }

            // Unlike the lookups, a missing load method or a failing load is not caught here; it
            // drops to the outer catch and leaves registered false.
            Method load = cls.getMethod("loadBuiltInAnimation", Class.class, String.class, String.class);
            load.invoke(instance, ExampleMod.class, RESOURCE_PATH, ANIMATION_NAME);

            try {
                Method get = cls.getMethod("getBuiltInAnimation", String.class);
                registered = get.invoke(instance, ANIMATION_NAME) != null;
            } catch (Throwable ignored) {
                // If the recheck lookup cannot be called at all, the load is taken as done so
                // later calls do not repeat it.
                registered = true;
            }
        } catch (Throwable ignored) {
            // CustomNPCs is optional.
        }
    }

    public static Object resolveAnimation() {
        register();
        try {
            Class<?> cls = Class.forName("noppes.npcs.controllers.AnimationController");
            Object instance = null;
            try { instance = cls.getField("Instance").get(null); } catch (Throwable ignored) { }
            if (instance == null) instance = cls.getMethod("getInstance").invoke(null);
            if (instance == null) return null;

            // Order sets priority: earlier names win, so the animation registered above is used
            // only when none of the four longer charge names resolves.
            String[] names = new String[] {
                "EnergyGeneric_Charge", "charge_longer", "Charge_Longer", "ChargeLonger",
                ANIMATION_NAME, "Charge2", "Charge"
            };
            for (int i = 0; i < names.length; i++) {
                try {
                    Method get = cls.getMethod("getBuiltInAnimation", String.class);
                    Object anim = get.invoke(instance, names[i]);
                    if (anim != null) return anim;
                } catch (Throwable ignored) { }
                try {
                    // Second lookup path, get(String, boolean), tried for each name when the
                    // built-in lookup is absent, throws or returns null.
                    Method get = cls.getMethod("get", String.class, boolean.class);
                    Object anim = get.invoke(instance, names[i], Boolean.TRUE);
                    if (anim != null) return anim;
                } catch (Throwable ignored) { }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
