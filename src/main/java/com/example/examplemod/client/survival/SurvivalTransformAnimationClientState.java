/*
 * Keeps per-entity client state for a server-driven transform effect and forces a charge animation
 * onto that entity's animation data while the effect lasts. Packets enter through apply, which
 * records the logical stage and then either opens a timed window or closes it. The client ticker
 * calls tickActiveEntities each tick to re-apply the animation and expire lapsed windows. Five
 * maps keyed by entity id hold the shared state: window start and end times, hold ticks, stage,
 * and a flag for entities whose animation this class switched on, so that only those are later
 * disabled. All animation access goes through reflection, so a missing class, field or method
 * yields null and nothing is applied.
 */
package com.example.examplemod.client.survival;

import com.example.examplemod.network.PacketSurvivalTransformVisual;
import com.example.examplemod.survival.SurvivalChargeAnimationBootstrap;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

@SideOnly(Side.CLIENT)
public final class SurvivalTransformAnimationClientState {
   /**
    * Expiry time in epoch milliseconds per entity id. A key being present is what marks the window
    * as open, and the start and hold-tick entries are cleared together with it.
    */
   private static final Map<Integer, Long> ACTIVE_UNTIL_MS = new HashMap<Integer, Long>();
   /**
    * Window start time, from which forceAuthoritativeFrame computes the elapsed ticks.
    */
   private static final Map<Integer, Long> ACTIVE_START_MS = new HashMap<Integer, Long>();
   private static final Map<Integer, Integer> ACTIVE_HOLD_TICKS = new HashMap<Integer, Integer>();
   /**
    * Last logical stage per entity. It is kept after the window ends, and nothing in this class
    * removes it.
    */
   private static final Map<Integer, Integer> CURRENT_LOGICAL_STAGE = new HashMap<Integer, Integer>();
   /**
    * Marks entities whose animation this class enabled. stopOwnedClientCharge acts only on entries
    * present here, so animations started by other code are left alone.
    */
   private static final Map<Integer, Boolean> CLIENT_CHARGE_OWNED = new HashMap<Integer, Boolean>();

   private SurvivalTransformAnimationClientState() {
   }

   /**
    * Ignores null messages and negative ids and stores the stage clamped to at least zero. It then
    * either closes the window and disables an owned charge animation, or opens a fresh window and
    * applies the animation at once if the entity is already loaded.
    */
   public static synchronized void apply(PacketSurvivalTransformVisual msg) {
      if (msg != null && msg.entityId >= 0) {
         CURRENT_LOGICAL_STAGE.put(msg.entityId, Math.max(0, msg.logicalStage));
         if (!msg.active) {
            Integer key = msg.entityId;
            ACTIVE_UNTIL_MS.remove(key);
            ACTIVE_START_MS.remove(key);
            ACTIVE_HOLD_TICKS.remove(key);
            stopOwnedClientCharge(msg.entityId);
         } else {
            // A non-positive hold falls back to 125 ticks. Lifetime is the hold at 50 ms per tick
            // plus 1500 ms, never below one second; for 125 ticks that is 6250 + 1500 = 7750 ms. A
            // repeated active packet restarts the window from now.
            int ticks = msg.holdTicks <= 0 ? 125 : msg.holdTicks;
            long now = System.currentTimeMillis();
            long lifetime = Math.max(1000L, ticks * 50L + 1500L);
            Integer key = msg.entityId;
            ACTIVE_START_MS.put(key, now);
            ACTIVE_HOLD_TICKS.put(key, ticks);
            ACTIVE_UNTIL_MS.put(key, now + lifetime);
            // Other entities' windows may have lapsed between ticks, and pruning here also
            // disables their owned animations.
            pruneExpired();
            EntityLivingBase living = findClientLiving(msg.entityId);
            if (living != null) {
               ensureClientChargeAnimation(living);
            }

         }
      }
   }

   /**
    * Unknown ids report stage 0.
    */
   public static synchronized int getLogicalStage(int entityId) {
      Integer stage = CURRENT_LOGICAL_STAGE.get(entityId);
      return stage == null ? 0 : Math.max(0, stage);
   }

   /**
    * Drops all three window entries once the window has lapsed, but leaves the owned flag alone. A
    * caller that sees false must do the stopping itself, as ensureClientChargeAnimation does.
    */
   public static synchronized boolean isTransforming(int entityId) {
      Long until = ACTIVE_UNTIL_MS.get(entityId);
      if (until == null) {
         return false;
      } else if (System.currentTimeMillis() <= until) {
         return true;
      } else {
         Integer key = entityId;
         ACTIVE_UNTIL_MS.remove(key);
         ACTIVE_START_MS.remove(key);
         ACTIVE_HOLD_TICKS.remove(key);
         return false;
      }
   }

   /**
    * Runs only when entity.field_70170_p is set and its field_72995_K flag is true. Outside a
    * window it disables an owned animation. Inside one it prefers a charge animation already live
    * on either data object, else asks SurvivalChargeAnimationBootstrap, and returns if neither
    * yields one.
    */
   public static synchronized void ensureClientChargeAnimation(EntityLivingBase entity) {
      if (entity != null && entity.field_70170_p != null && (entity.field_70170_p.field_72995_K)) {
         int entityId = entity.func_145782_y();
         if (!isTransforming(entityId)) {
            stopOwnedClientCharge(entityId, entity);
         } else {
            Object direct = directDisplayAnimationData(entity);
            Object proxy = proxyAnimationData(entity);
            Object wanted = preferredLiveAnimation(direct, proxy);
            if (wanted == null) {
               wanted = SurvivalChargeAnimationBootstrap.resolveAnimation();
            }

            if (wanted == null) {
               return;
            } else {
               // The display data and the looked-up data can be the same object, and the identity
               // checks keep it from being set or frame-forced twice.
               boolean applied = ensureOneAnimationData(direct, wanted);
               if (proxy != null && proxy != direct) {
                  applied |= ensureOneAnimationData(proxy, wanted);
               }

               forceAuthoritativeFrame(direct, entityId);
               if (proxy != null && proxy != direct) {
                  forceAuthoritativeFrame(proxy, entityId);
               }

               // Ownership is claimed whenever any data object exists, even if nothing changed, so
               // a later stop still disables the animation.
               if (applied || direct != null || proxy != null) {
                  CLIENT_CHARGE_OWNED.put(entityId, Boolean.TRUE);
               }

            }
         }
      }
   }

   /**
    * Returns true only when it changed something. setAnimation is skipped when the same animation
    * (by case-insensitive name) is already there and active, so it is not restarted every tick. An
    * empty wanted name never counts as the same.
    */
   private static boolean ensureOneAnimationData(Object animationData, Object wanted) {
      if (animationData != null && wanted != null) {
         Object current = invokeCompatible(animationData, "getAnimation", new Object[0]);
         String currentName = animationName(current);
         String wantedName = animationName(wanted);
         boolean sameAnimation = wantedName.length() > 0 && wantedName.equalsIgnoreCase(currentName);
         Object enabledValue = invokeCompatible(animationData, "enabled", new Object[0]);
         boolean enabled = enabledValue instanceof Boolean && (Boolean)enabledValue;
         Object activeValue = invokeCompatible(animationData, "isActive", new Object[0]);
         boolean active = activeValue instanceof Boolean && (Boolean)activeValue;
         if (sameAnimation && enabled && active) {
            return false;
         } else {
            if (!sameAnimation || !active) {
               invokeCompatible(animationData, "setAnimation", new Object[]{wanted});
            }

            if (!enabled || !active) {
               invokeCompatible(animationData, "setEnabled", new Object[]{true});
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Reuses a charge-named animation already on the direct data, then on the proxy, so the running
    * instance keeps its state instead of being replaced.
    */
   private static Object preferredLiveAnimation(Object direct, Object proxy) {
      Object animation = direct == null ? null : invokeCompatible(direct, "getAnimation", new Object[0]);
      if (isSurvivalChargeName(animationName(animation))) {
         return animation;
      } else {
         animation = proxy == null ? null : invokeCompatible(proxy, "getAnimation", new Object[0]);
         return isSurvivalChargeName(animationName(animation)) ? animation : null;
      }
   }

   /**
    * Ids are copied first because isTransforming and the stop path remove map entries, which would
    * break iteration over the live key set.
    */
   public static synchronized void tickActiveEntities() {
      pruneExpired();
      List<Integer> ids = new ArrayList<Integer>(ACTIVE_UNTIL_MS.keySet());

      for(int i = 0; i < ids.size(); ++i) {
         int id = ids.get(i);
         if (isTransforming(id)) {
            EntityLivingBase living = findClientLiving(id);
            if (living != null) {
               ensureClientChargeAnimation(living);
            }
         }
      }

   }

   /**
    * Any failure reaching the client world, or an entity that is not living, yields null.
    */
   private static EntityLivingBase findClientLiving(int entityId) {
      try {
         Minecraft mc = Minecraft.func_71410_x();
         if (mc == null || mc.field_71441_e == null) {
            return null;
         } else {
            Entity found = mc.field_71441_e.func_73045_a(entityId);
            return found instanceof EntityLivingBase ? (EntityLivingBase)found : null;
         }
      } catch (Throwable ignored) {
         return null;
      }
   }

   /**
    * Overwrites the frame fields only for a charge animation with a recorded start time, so the
    * pose follows the packet-driven window rather than the animation's own timer.
    */
   private static void forceAuthoritativeFrame(Object animationData, int entityId) {
      if (animationData != null) {
         Object animation = invokeCompatible(animationData, "getAnimation", new Object[0]);
         if (isSurvivalChargeName(animationName(animation))) {
            Long start = ACTIVE_START_MS.get(entityId);
            if (start != null) {
               long elapsedMs = Math.max(0L, System.currentTimeMillis() - start);
               long elapsedTicks = elapsedMs / 50L;
               // Derive the frame from elapsed time so every client shows the same point in the 100-unit loop.
               int cycle = (int)(elapsedTicks * 18L / 10L % 100L);
               // Units 0 to 49 are frame 0, 50 to 79 frame 1 and 80 to 99 frame 2, with frame time
               // counted from that frame's start. For example, 2000 ms is 40 ticks, and 40 * 18 /
               // 10 = 72, which gives frame 1 at time 22.
               int frame = cycle < 50 ? 0 : (cycle < 80 ? 1 : 2);
               int frameTime = frame == 0 ? cycle : (frame == 1 ? cycle - 50 : cycle - 80);
               setIntField(animation, "currentFrame", frame);
               setIntField(animation, "currentFrameTime", frameTime);
            }
         }
      }
   }

   /**
    * Does nothing if the field is missing, not an int, or inaccessible.
    */
   private static void setIntField(Object target, String fieldName, int value) {
      if (target != null) {
         try {
            Field field = findField(target.getClass(), fieldName);
            if (field != null) {
               field.setInt(target, value);
            }
         } catch (Throwable ignored) {
         }

      }
   }

   /**
    * Reads the entity's display field, then that object's animationData field, searching
    * superclasses for both. Any missing link gives null.
    */
   private static Object directDisplayAnimationData(EntityLivingBase entity) {
      if (entity == null) {
         return null;
      } else {
         try {
            Field displayField = findField(entity.getClass(), "display");
            Object display = displayField == null ? null : displayField.get(entity);
            if (display == null) {
               return null;
            } else {
               Field animationField = findField(display.getClass(), "animationData");
               return animationField == null ? null : animationField.get(display);
            }
         } catch (Throwable ignored) {
            return null;
         }
      }
   }

   /**
    * Calls the static getData(Entity) of a class looked up by name at run time. The result is null
    * if the class or method is absent or the call throws.
    */
   private static Object proxyAnimationData(EntityLivingBase entity) {
      if (entity == null) {
         return null;
      } else {
         try {
            Class<?> dataClass = Class.forName("noppes.npcs.controllers.data.AnimationData");
            Method getData = dataClass.getMethod("getData", Entity.class);
            return getData.invoke(null, entity);
         } catch (Throwable ignored) {
            return null;
         }
      }
   }

   private static Object clientAnimationData(EntityLivingBase entity) {
      Object direct = directDisplayAnimationData(entity);
      return direct != null ? direct : proxyAnimationData(entity);
   }

   /**
    * Walks up toward Object because getDeclaredField sees only one class's own fields. It returns
    * the first match, made accessible, or null.
    */
   private static Field findField(Class<?> type, String name) {
      while(type != null) {
         try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
         } catch (Throwable ignored) {
            type = type.getSuperclass();
         }
      }

      return null;
   }

   /**
    * Tries a getName() method first, then a public name field. A null result becomes the empty
    * string and other values are trimmed, so callers can compare names without null checks.
    */
   private static String animationName(Object animation) {
      if (animation == null) {
         return "";
      } else {
         Object value = invokeCompatible(animation, "getName", new Object[0]);
         if (value == null) {
            try {
               Field field = animation.getClass().getField("name");
               field.setAccessible(true);
               value = field.get(animation);
            } catch (Throwable ignored) {
            }
         }

         return value == null ? "" : String.valueOf(value).trim();
      }
   }

   /**
    * Looks the entity up so that callers holding only an id can still stop the animation. If the
    * lookup fails, the owned flag is still cleared by the two-argument form.
    */
   private static void stopOwnedClientCharge(int entityId) {
      EntityLivingBase living = null;

      try {
         Minecraft mc = Minecraft.func_71410_x();
         if (mc != null && mc.field_71441_e != null) {
            Entity found = mc.field_71441_e.func_73045_a(entityId);
            if (found instanceof EntityLivingBase) {
               living = (EntityLivingBase)found;
            }
         }
      } catch (Throwable ignored) {
      }

      stopOwnedClientCharge(entityId, living);
   }

   private static void stopOwnedClientCharge(int entityId, EntityLivingBase entity) {
      // The flag is removed even when the entity is null, so an unloaded entity's ownership is
      // dropped without touching any animation.
      if (CLIENT_CHARGE_OWNED.remove(entityId) != null) {
         if (entity != null) {
            Object direct = directDisplayAnimationData(entity);
            Object proxy = proxyAnimationData(entity);
            stopOneAnimationData(direct);
            if (proxy != null && proxy != direct) {
               stopOneAnimationData(proxy);
            }

         }
      }
   }

   /**
    * Disables only when the current animation has a charge name, so an animation that has since
    * replaced it keeps running.
    */
   private static void stopOneAnimationData(Object animationData) {
      if (animationData != null) {
         Object current = invokeCompatible(animationData, "getAnimation", new Object[0]);
         String currentName = animationName(current);
         if (isSurvivalChargeName(currentName)) {
            invokeCompatible(animationData, "setEnabled", new Object[]{false});
         }

      }
   }

   /**
    * Matching ignores case, so entries that differ only in case match the same names.
    */
   private static boolean isSurvivalChargeName(String name) {
      if (name == null) {
         return false;
      } else {
         return "HexSurvival_Charge".equalsIgnoreCase(name) || "EnergyGeneric_Charge".equalsIgnoreCase(name) || "charge_longer".equalsIgnoreCase(name) || "Charge_Longer".equalsIgnoreCase(name) || "ChargeLonger".equalsIgnoreCase(name) || "Charge2".equalsIgnoreCase(name) || "Charge".equalsIgnoreCase(name);
      }
   }

   // Calls the first public method with a matching name whose parameters accept the given arguments.
   private static Object invokeCompatible(Object target, String name, Object[] args) {
      // Returns null on a null target or name, on no match, or on a throwing call, so a void or
      // null return looks the same as a failure. A throwing candidate falls through to the next
      // matching overload.
      if (target != null && name != null) {
         if (args == null) {
            args = new Object[0];
         }

         Method[] methods = target.getClass().getMethods();

         for(int i = 0; i < methods.length; ++i) {
            Method method = methods[i];
            if (name.equals(method.getName()) && method.getParameterTypes().length == args.length && compatible(method.getParameterTypes(), args)) {
               try {
                  method.setAccessible(true);
                  return method.invoke(target, args);
               } catch (Throwable ignored) {
               }
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * A null argument fits any non-primitive parameter. Primitive parameters are checked against
    * their wrapper class, so the Boolean passed to setEnabled matches a boolean parameter.
    */
   private static boolean compatible(Class<?>[] params, Object[] args) {
      if (params != null && args != null && params.length == args.length) {
         for(int i = 0; i < params.length; ++i) {
            Object arg = args[i];
            if (arg == null) {
               if (params[i].isPrimitive()) {
                  return false;
               }
            } else {
               Class<?> p = params[i];
               if (p.isPrimitive()) {
                  p = boxed(p);
               }

               if (!p.isInstance(arg)) {
                  return false;
               }
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Maps each of the eight primitive types to its wrapper and returns any other class unchanged.
    */
   private static Class<?> boxed(Class<?> type) {
      if (type == Boolean.TYPE) {
         return Boolean.class;
      } else if (type == Byte.TYPE) {
         return Byte.class;
      } else if (type == Short.TYPE) {
         return Short.class;
      } else if (type == Integer.TYPE) {
         return Integer.class;
      } else if (type == Long.TYPE) {
         return Long.class;
      } else if (type == Float.TYPE) {
         return Float.class;
      } else if (type == Double.TYPE) {
         return Double.class;
      } else {
         return type == Character.TYPE ? Character.class : type;
      }
   }

   /**
    * Removes each window whose end time is null or earlier than now, clears its start and hold
    * entries, and disables any animation this class owns for it. An end time equal to now still
    * counts as open, as in isTransforming.
    */
   private static void pruneExpired() {
      long now = System.currentTimeMillis();
      Iterator<Map.Entry<Integer, Long>> it = ACTIVE_UNTIL_MS.entrySet().iterator();

      while(true) {
         Map.Entry<Integer, Long> entry;
         do {
            if (!it.hasNext()) {
               return;
            }

            entry = it.next();
         } while(entry.getValue() != null && entry.getValue() >= now);

         Integer key = entry.getKey();
         it.remove();
         ACTIVE_START_MS.remove(key);
         ACTIVE_HOLD_TICKS.remove(key);
         stopOwnedClientCharge(key);
      }
   }
}
