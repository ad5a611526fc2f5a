/*
 * Loads a named JSON clip from this mod's own resources, turns it into an NBT tag and then into a
 * CustomNPC+ Animation, and hands that Animation to the AnimationData of a server-side entity.
 * Stop only switches that data off. Every CustomNPC+ and Minecraft type is reached by reflection,
 * so the class needs no compile-time reference to either. Callers may pass a wrapper object, and
 * unwrapEntity follows it to a raw entity first. Play and stop share three pieces of static state:
 * the JSON text cache, the unavailable flag, and the logged flag.
 */
package com.example.examplemod.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/** Plays bundled CustomNPC+ animation JSON clips on entities through CustomNPC+'s AnimationData. */
public final class CustomNpcPlayerAnimationBridge {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Clips are looked up on this class's classpath as ROOT + name + ".json", so the name "wave"
     * maps to /assets/hexcolortext/cnpc_animations/wave.json.
     */
    private static final String ROOT = "/assets/hexcolortext/cnpc_animations/";
    /**
     * Keyed by animation name and guarded by synchronized blocks. It holds only texts that were
     * read without error, so a missing resource is looked up again on every call.
     */
    private static final Map<String, String> JSON_CACHE = new HashMap<String, String>();
    
    /**
     * Set the first time a needed class is not found. From then on, play and stop return false at
     * once for the life of the class, with no retry.
     */
    private static boolean unavailable = false;
    /**
     * Shared by play and stop, so only the first failure of either operation ever reaches standard
     * output.
     */
    private static boolean logged = false;

    private CustomNpcPlayerAnimationBridge() {}

    /**
     * Returns true only if every reflective step succeeds. False covers a bad argument, a
     * client-side entity, a missing or empty clip, a missing method and any thrown error.
     */
    public static boolean play(Object entity, String animationName) {
        if (unavailable || entity == null || animationName == null || animationName.length() == 0) {
            return false;
        }

        Object raw = unwrapEntity(entity);
        if (raw == null || !isServerEntity(raw)) {
            return false;
        }

        try {
            String json = loadJson(animationName);
            if (json == null || json.length() == 0) {
                return false;
            }

            // 1. Parse the JSON string into an NBT Tag
            Class<?> jsonToNbt = Class.forName("net.minecraft.nbt.JsonToNBT");
            // The two names are tried in order. A parse error inside the chosen method comes back
            // as InvocationTargetException and ends up in logOnce below.
            Object tag = invokeStaticOneOf(jsonToNbt, new String[] { "func_150315_a", "getTagFromJson" }, json);
            if (tag == null) return false;

            // 2. Instantiate a new Animation object
            Class<?> animationClass = Class.forName("noppes.npcs.controllers.data.Animation");
            Object animation = animationClass.newInstance();

            // 3. Deserialize the NBT into the Animation object
            Method read = findCompatibleMethod(animationClass, "readFromNBT", tag.getClass());
            // The readFromNBT overload is chosen against the runtime tag class, so a method
            // declared to take any supertype of that class also matches.
            if (read == null) return false;
            read.invoke(animation, tag);

            Object data = getAnimationData(raw);
            if (data == null) return false;

            // 4. Feed the Animation object into the entity's AnimationData
            Method enabled = findMethod(data.getClass(), "setEnabled", 1);
            Method setAnimation = findMethod(data.getClass(), "setAnimation", 1);
            Method update = findMethod(data.getClass(), "updateClient", 0);
            // All three methods are looked up before any is invoked, so a missing one returns
            // false without having changed the data.
            if (enabled == null || setAnimation == null || update == null) return false;

            // The two setters run before updateClient, so that call runs with the new flag and
            // animation already in place.
            enabled.invoke(data, Boolean.TRUE);
            setAnimation.invoke(data, animation);
            update.invoke(data);

            return true;
        } catch (ClassNotFoundException ex) {
            // This case is not logged; instead the bridge switches itself off for every later
            // call.
            unavailable = true;
        } catch (Throwable t) {
            logOnce("play", t);
        }

        return false;
    }

    /**
     * Needs no clip name. Returns true only when both the disable call and updateClient ran.
     */
    public static boolean stop(Object entity) {
        if (unavailable || entity == null) {
            return false;
        }

        Object raw = unwrapEntity(entity);
        if (raw == null || !isServerEntity(raw)) {
            return false;
        }

        try {
            Object data = getAnimationData(raw);
            if (data == null) {
                return false;
            }

            // Disable the data and update (leaves the loaded animation object intact)
            Method enabled = findMethod(data.getClass(), "setEnabled", 1);
            Method update = findMethod(data.getClass(), "updateClient", 0);
            if (enabled == null || update == null) {
                return false;
            }

            enabled.invoke(data, Boolean.FALSE);
            update.invoke(data);

            return true;
        } catch (ClassNotFoundException ex) {
            unavailable = true;
        } catch (Throwable t) {
            logOnce("stop", t);
        }

        return false;
    }

    /**
     * Walks at most four hops from a wrapper toward a raw entity, asking each object for
     * getMCEntity, then getEntity, then getPlayer, and taking the first non-null answer. An object
     * counts as raw when its class name starts with net.minecraft.entity. or noppes.npcs.entity.
     * For example, a wrapper whose getMCEntity returns an EntityPlayerMP yields that player on the
     * second pass.
     */
    public static Object unwrapEntity(Object entity) {
        if (entity == null) {
            return null;
        }

        Object cur = entity;
        for (int depth = 0; depth < 4 && cur != null; depth++) {
            String name = cur.getClass().getName();
            if (name.startsWith("net.minecraft.entity.") || name.startsWith("noppes.npcs.entity.")) {
                return cur;
            }

            Object next = invokeNoArg(cur, "getMCEntity");
            if (next == null) {
                next = invokeNoArg(cur, "getEntity");
            }
            if (next == null) {
                next = invokeNoArg(cur, "getPlayer");
            }
            // Stops when no getter answers or when an object returns itself, since walking further
            // would change nothing.
            if (next == null || next == cur) {
                break;
            }
            cur = next;
        }

        // Tests the object reached after the last hop, which the loop never checks once all four
        // hops are used.
        if (cur != null) {
            String name = cur.getClass().getName();
            if (name.startsWith("net.minecraft.entity.") || name.startsWith("noppes.npcs.entity.")) {
                return cur;
            }
        }

        return null;
    }

    /**
     * Returns null when no public one-argument getData accepts the entity. getMethods lists
     * methods in no set order, so if several overloads accept it, whichever is listed first wins.
     * A missing AnimationData class throws ClassNotFoundException up to play or stop.
     */
    private static Object getAnimationData(Object raw) throws Exception {
        // Pick the static getData overload whose parameter accepts this entity.
        Class<?> dataClass = Class.forName("noppes.npcs.controllers.data.AnimationData");
        Method[] methods = dataClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];

            if (!"getData".equals(m.getName()) || m.getParameterTypes().length != 1) {
                continue;
            }

            Class<?> p = m.getParameterTypes()[0];
            if (p.isInstance(raw)) {
                return m.invoke(null, raw);
            }
        }

        return null;
    }

    /**
     * Reads the world under either field name. The entity counts as server-side unless isRemote
     * reads as Boolean true, so an unreadable isRemote passes, but an unreadable world fails.
     */
    private static boolean isServerEntity(Object raw) {
        Object world = readField(raw, "worldObj", "field_70170_p");
        if (world == null) {
            return false;
        }

        Object remote = readField(world, "isRemote", "field_72995_K");
        return !(remote instanceof Boolean) || !(Boolean) remote;
    }

    /**
     * The cache is checked and filled under its lock, but the resource is read outside the lock.
     * Two first calls for one name may therefore both read it, and the later put wins.
     */
    private static String loadJson(String animationName) {
        synchronized (JSON_CACHE) {
            if (JSON_CACHE.containsKey(animationName)) {
                return JSON_CACHE.get(animationName);
            }
        }

        InputStream in = null;
        BufferedReader reader = null;
        StringBuilder out = new StringBuilder(4096);

        try {
            in = CustomNpcPlayerAnimationBridge.class.getResourceAsStream(ROOT + animationName + ".json");
            if (in == null) {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(in, UTF8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with \n, so \r\n endings become \n and every line, the last
                // included, ends with \n.
                out.append(line).append('\n');
            }
        } catch (Throwable ignored) {
            return null;
        } finally {
            try {
                // Closing the reader also closes the stream under it, so only one of the two needs
                // closing.
                if (reader != null) {
                    reader.close();
                } else if (in != null) {
                    in.close();
                }
            } catch (Throwable ignored) {
            }
        }

        // An empty resource gives an empty string, which is cached and makes play return false.
        String json = out.toString();
        synchronized (JSON_CACHE) {
            JSON_CACHE.put(animationName, json);
        }
        return json;
    }

    /**
     * For each name in order, invokes the first public one-argument method of that name with arg
     * and returns its result. Lookup or argument-type errors are swallowed and the next name is
     * tried; null means no name worked.
     */
    private static Object invokeStaticOneOf(Class<?> owner, String[] names, Object arg) throws InvocationTargetException {
        for (int i = 0; i < names.length; i++) {
            try {
                Method[] methods = owner.getMethods();
                for (int j = 0; j < methods.length; j++) {
                    Method m = methods[j];

                    if (!names[i].equals(m.getName()) || m.getParameterTypes().length != 1) {
                        continue;
                    }

                    return m.invoke(null, arg);
                }
            } catch (InvocationTargetException ex) {
                throw ex; // the method ran and failed (a bad JSON): play logs it
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Finds only public no-argument methods. Any failure, including the method itself throwing,
     * reads as null.
     */
    private static Object invokeNoArg(Object target, String name) {
        try {
            Method m = target.getClass().getMethod(name);
            return m.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Matches by name and parameter count only, not by parameter type, and returns the first match
     * that getMethods lists.
     */
    private static Method findMethod(Class<?> owner, String name, int count) {
        Method[] methods = owner.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (name.equals(m.getName()) && m.getParameterTypes().length == count) {
                return m;
            }
        }
        return null;
    }

    private static Method findCompatibleMethod(Class<?> owner, String name, Class<?> arg) {
        Method[] methods = owner.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            Class<?>[] p = m.getParameterTypes();
            if (name.equals(m.getName()) && p.length == 1 && p[0].isAssignableFrom(arg)) {
                return m;
            }
        }
        
        return null;
    }

    /**
     * Searches declared fields, private ones included, from the runtime class up through its
     * superclasses, trying every name at each level. Null means either no such field or a field
     * holding null.
     */
    private static Object readField(Object target, String... names) {
        if (target == null) {
            return null;
        }

        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (int i = 0; i < names.length; i++) {
                try {
                    Field f = type.getDeclaredField(names[i]);
                    f.setAccessible(true);
                    return f.get(target);
                } catch (Throwable ignored) {
                }
            }
        }

        return null;
    }

    private static void logOnce(String op, Throwable t) {
        if (logged) {
            return;
        }
        
        logged = true;
        
        try {
            System.out.println("[HexColorText] CustomNPC animation bridge " + op + " failed: " + t);
        } catch (Throwable ignored) {
        }
    }
}
