/*
 * Reads a tab-separated index of bundled aura JSON resources, builds an NPCDBC Aura object for
 * each entry by reflection, and puts it under the index ID into both the controller's customAuras
 * and customAurasSync maps. ensureLoaded is the only entry point. It finds the controller through
 * getInstance or a static Instance field. It skips the work when a previous load succeeded and IDs
 * 13 and 48 are still in both maps; otherwise it reinstalls every entry. JSON values are pulled
 * out with one regular expression per key, and a default is used when a key is absent. A
 * reflective failure is swallowed per field or per entry, so one bad entry does not stop the rest.
 */
package com.example.examplemod.survival;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Load bundled aura definitions directly into NPCDBC's in-memory aura maps.
 */
public final class SurvivalBundledAuraBootstrap {
    /**
     * Each index line is id, fallback name and resource file name, separated by tabs. Blank lines
     * and lines starting with # are skipped.
     */
    private static final String INDEX = "/assets/hexcolortext/survival/npcdbc/auras.tsv";
    /**
     * Index file names are resolved against this classpath folder.
     */
    private static final String ROOT = "/assets/hexcolortext/survival/npcdbc/customauras/";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Set true when a load installs at least one aura, or when the controller class cannot be
     * found. It gates the fast-path return.
     */
    private static volatile boolean loaded;
    /**
     * Volatile because getInstalledCount reads it without taking the class lock.
     */
    private static volatile int installedCount;

    private SurvivalBundledAuraBootstrap() {
    }

    public static synchronized void ensureLoaded() {
        try {
            Class<?> controllerClass = Class.forName("kamkeel.npcdbc.controllers.AuraController");
            Object controller = null;
            try {
                Method get = controllerClass.getMethod("getInstance");
                controller = get.invoke(null);
            } catch (Throwable ignored) {
            }
            // Falls back to a public static Instance field when getInstance is missing, throws or
            // returns null. With neither, the method returns without changing state, so a later
            // call tries again.
            if (controller == null) {
                try {
                    Field f = controllerClass.getField("Instance");
                    controller = f.get(null);
                } catch (Throwable ignored) {
                }
            }
            if (controller == null) {
                return;
            }
            Field liveField = controllerClass.getField("customAuras");
            Field syncField = controllerClass.getField("customAurasSync");
            Object liveRaw = liveField.get(controller);
            Object syncRaw = syncField.get(controller);
            // Both fields must hold Maps. Raw Map types let Integer keys and reflectively built
            // values go in without NPCDBC types at compile time.
            if (!(liveRaw instanceof Map) || !(syncRaw instanceof Map)) {
                return;
            }
            Map live = (Map) liveRaw;
            Map sync = (Map) syncRaw;
            // The fast path needs the loaded flag and both IDs in both maps. If either ID is
            // missing from either map, the whole index is read again and the bundled IDs are
            // overwritten.
            if (loaded && live.containsKey(13) && sync.containsKey(13)
                    && live.containsKey(48) && sync.containsKey(48)) {
                return;
            }

            InputStream in = SurvivalBundledAuraBootstrap.class.getResourceAsStream(INDEX);
            // A missing index returns without touching loaded, so a later call retries.
            if (in == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF8));
            int count = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // The split limit of 3 keeps any further tabs inside the file column. For example,
                // "7<TAB>Blue<TAB>blue.json" gives ID 7, fallback name Blue and file blue.json.
                String[] parts = line.split("\\t", 3);
                if (parts.length < 3) {
                    continue;
                }
                int id;
                // A non-numeric ID skips only this line.
                try {
                    id = Integer.parseInt(parts[0].trim());
                } catch (Throwable bad) {
                    continue;
                }
                String fallbackName = parts[1];
                String file = parts[2];
                Object aura = loadAura(id, fallbackName, file);
                if (aura == null) {
                    continue;
                }
                // The same object goes into both maps, so a change made through one map's entry
                // shows in the other.
                live.put(id, aura);
                sync.put(id, aura);
                count++;
            }
            try {
                reader.close();
            } catch (Throwable ignored) {
            }
            installedCount = count;
            // When no entry could be built, loaded stays false and the next call reads the index
            // again.
            loaded = count > 0;
            if (loaded) {
                System.out.println("[HexSurvival] Loaded " + count + " bundled NPCDBC aura definitions in memory (no world files required).");
            }
        } catch (ClassNotFoundException missingNpcDbc) {
            loaded = true;
        } catch (Throwable t) {
            System.err.println("[HexSurvival] Bundled aura bootstrap deferred: " + t);
        }
    }

    public static int getInstalledCount() {
        return installedCount;
    }

    /**
     * Returns null, which makes the caller skip the line, when the resource is missing or empty or
     * when any step of building the Aura throws. A "name" in the JSON takes precedence over the
     * index's fallback name. The ID and name are passed to the constructor and also written
     * directly to the fields.
     */
    private static Object loadAura(int id, String fallbackName, String file) {
        String json = readResource(ROOT + file);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            String name = stringValue(json, "name", fallbackName);

            Class<?> auraClass = Class.forName("kamkeel.npcdbc.data.aura.Aura");
            Constructor<?> ctor = auraClass.getConstructor(Integer.TYPE, String.class);
            Object aura = ctor.newInstance(id, name);

            setField(aura, "id", id);
            setField(aura, "name", name);
            setField(aura, "menuName", stringValue(json, "menuName", name));
            setField(aura, "secondaryAuraID", intValue(json, "secondaryAuraID", -1));

            // Display settings are applied only if the Aura exposes a non-null public display
            // field.
            Object display = getField(aura, "display");
            if (display != null) {
                applyDisplay(display, json);
            }
            return aura;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A missing key writes its default (-1, empty string, false or 1.0) over whatever value the
     * display object already held. Some JSON keys differ from the field names: kaiokenOn sets
     * hasKaiokenAura, and kettleMode sets kettleModeEnabled.
     */
    private static void applyDisplay(Object display, String json) {
        setEnumFromName(display, "type", "kamkeel.npcdbc.constants.enums.EnumAuraTypes3D", stringValue(json, "type", "default"));
        setEnumFromName(display, "type2D", "kamkeel.npcdbc.constants.enums.EnumAuraTypes2D", stringValue(json, "type2D", "default"));

        setField(display, "texture1", stringValue(json, "texture1", ""));
        setField(display, "texture2", stringValue(json, "texture2", ""));
        setField(display, "texture3", stringValue(json, "texture3", ""));
        setField(display, "color1", intValue(json, "color1", -1));
        setField(display, "color2", intValue(json, "color2", -1));
        setField(display, "color3", intValue(json, "color3", -1));
        setField(display, "alpha", intValue(json, "alpha", -1));
        setField(display, "speed", intValue(json, "speed", -1));
        setField(display, "size", floatValue(json, "size", 1.0F));

        setField(display, "hasLightning", boolValue(json, "hasLightning", false));
        setField(display, "lightningColor", intValue(json, "lightningColor", -1));
        setField(display, "lightningAlpha", intValue(json, "lightningAlpha", -1));
        setField(display, "lightningSpeed", intValue(json, "lightningSpeed", -1));
        setField(display, "lightningIntensity", intValue(json, "lightningIntensity", -1));

        setField(display, "kaiokenColor", intValue(json, "kaiokenColor", -1));
        setField(display, "kaiokenAlpha", intValue(json, "kaiokenAlpha", -1));
        setField(display, "hasKaiokenAura", boolValue(json, "kaiokenOn", false));
        setField(display, "kaiokenOverrides", boolValue(json, "kaiokenOverrides", false));
        setField(display, "kaiokenSize", floatValue(json, "kaiokenSize", 1.0F));

        setField(display, "overrideDBCAura", boolValue(json, "overrideDBCAura", false));
        setField(display, "copyDBCSuperformColors", boolValue(json, "copyDBCSuperformColors", false));
        setField(display, "kettleModeCharging", boolValue(json, "kettleModeCharging", false));
        setField(display, "kettleModeEnabled", boolValue(json, "kettleMode", false));
        setField(display, "auraSound", stringValue(json, "auraSound", ""));
        setField(display, "kaiokenSound", stringValue(json, "kaiokenSound", ""));
        setField(display, "outlineID", intValue(json, "outlineID", -1));
        setField(display, "outlineAlwaysOn", boolValue(json, "outlineAlwaysOn", false));
    }

    /**
     * Resolves the name through the enum's static getEnumFromName. A null result or any reflective
     * failure leaves the field as it was.
     */
    private static void setEnumFromName(Object target, String field, String enumClassName, String value) {
        try {
            Class<?> c = Class.forName(enumClassName);
            Method m = c.getMethod("getEnumFromName", String.class);
            Object e = m.invoke(null, value);
            if (e != null) {
                setField(target, field, e);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Rejoins the resource's lines with '\n', so a newline always ends the text. Returns null when
     * the resource is absent or reading fails.
     */
    private static String readResource(String path) {
        InputStream in = null;
        try {
            in = SurvivalBundledAuraBootstrap.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF8));
            StringBuilder b = new StringBuilder(2048);
            String line;
            while ((line = r.readLine()) != null) {
                b.append(line).append('\n');
            }
            return b.toString();
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static String stringValue(String json, String key, String fallback) {
        // Matches "key": "..." anywhere in the text, at any nesting depth, and returns the first
        // match. The value may contain backslash escapes; for example {"name":"A \"B\""} yields A
        // "B".
        Matcher m = Pattern.compile("\\\"" + Pattern.quote(key) + "\\\"\\s*:\\s*\\\"((?:\\\\.|[^\\\"])*)\\\"").matcher(json);
        return m.find() ? unescape(m.group(1)) : fallback;
    }

    private static int intValue(String json, String key, int fallback) {
        // The surrounding quotes stop "alpha" from matching inside "lightningAlpha". An optional
        // type suffix is accepted, as in 5b or 300L. A number outside the int range makes parseInt
        // throw, and the fallback is returned.
        Matcher m = Pattern.compile("\\\"" + Pattern.quote(key) + "\\\"\\s*:\\s*(-?\\d+)(?:[bBsSlL])?").matcher(json);
        if (!m.find()) {
            return fallback;
        }
        try {
            return Integer.parseInt(m.group(1));
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static float floatValue(String json, String key, float fallback) {
        // Accepts an integer or a decimal with an optional f or d suffix; for example "size": 1.5f
        // gives 1.5F. An exponent is not matched, so 1e3 reads as 1.0.
        Matcher m = Pattern.compile("\\\"" + Pattern.quote(key) + "\\\"\\s*:\\s*(-?\\d+(?:\\.\\d+)?)(?:[fFdD])?").matcher(json);
        if (!m.find()) {
            return fallback;
        }
        try {
            return Float.parseFloat(m.group(1));
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static boolean boolValue(String json, String key, boolean fallback) {
        // Tries 0 or 1 first, with an optional b suffix, so "hasLightning": 1b gives true. Then it
        // tries true or false in any letter case. Anything else uses the fallback.
        Matcher m = Pattern.compile("\\\"" + Pattern.quote(key) + "\\\"\\s*:\\s*([01])(?:[bB])?").matcher(json);
        if (m.find()) {
            return "1".equals(m.group(1));
        }
        Matcher word = Pattern.compile("\\\"" + Pattern.quote(key) + "\\\"\\s*:\\s*(true|false)", Pattern.CASE_INSENSITIVE).matcher(json);
        return word.find() ? Boolean.parseBoolean(word.group(1)) : fallback;
    }

    /**
     * Only \\ and \" are decoded. Other escapes, such as \n, stay as written.
     */
    private static String unescape(String s) {
        return s == null ? "" : s.replace("\\\\", "\\").replace("\\\"", "\"");
    }

    /**
     * getField finds public fields only, including inherited ones. Any lookup or access failure
     * returns null.
     */
    private static Object getField(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            Field f = target.getClass().getField(name);
            return f.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Boxed Integer, Float and Boolean values are unboxed into primitive fields. A missing field,
     * a type mismatch or a final field is ignored without notice.
     */
    private static void setField(Object target, String name, Object value) {
        if (target == null) {
            return;
        }
        try {
            Field f = target.getClass().getField(name);
            f.set(target, value);
        } catch (Throwable ignored) {
        }
    }
}
