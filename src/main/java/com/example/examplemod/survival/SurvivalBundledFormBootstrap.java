/*
 * Installs bundled NPCDBC custom forms in the same way as the aura bootstrap: it reads a
 * tab-separated index, builds one Form per line from a JSON resource by reflection, and puts each
 * into both the customForms and customFormsSync maps under its index ID. ensureLoaded skips the
 * work only when a previous load succeeded and three sample IDs still carry their exact expected
 * names in both maps. Differences from the aura path: the form name is taken from the last "name"
 * key, race is set through a setRace method, and body colors go into a nested bodyColors object.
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
 * Installs the bundled custom form definitions into NPCDBC's in-memory
 * {@code customForms} and {@code customFormsSync} maps.
 */
public final class SurvivalBundledFormBootstrap {
    /**
     * Index lines are id, fallback name and file name, separated by tabs. Blank lines and lines
     * starting with # are ignored.
     */
    private static final String INDEX = "/assets/hexcolortext/survival/npcdbc/forms.tsv";
    private static final String ROOT = "/assets/hexcolortext/survival/npcdbc/customforms/";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * True after a load installed at least one form, or after the controller class was not found.
     */
    private static volatile boolean loaded;
    /**
     * Volatile because getInstalledCount reads it without the class lock.
     */
    private static volatile int installedCount;

    private SurvivalBundledFormBootstrap() {
    }

    public static synchronized void ensureLoaded() {
        try {
            Class<?> controllerClass = Class.forName("kamkeel.npcdbc.controllers.FormController");
            Object controller = null;
            try {
                Method get = controllerClass.getMethod("getInstance");
                controller = get.invoke(null);
            } catch (Throwable ignored) {
            }
            // A public static Instance field is the fallback lookup. With no controller, the
            // method returns and can be called again later.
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

            Field liveField = controllerClass.getField("customForms");
            Field syncField = controllerClass.getField("customFormsSync");
            Object liveRaw = liveField.get(controller);
            Object syncRaw = syncField.get(controller);
            if (!(liveRaw instanceof Map) || !(syncRaw instanceof Map)) {
                return;
            }
            Map live = (Map) liveRaw;
            Map sync = (Map) syncRaw;

            // A map entry that is missing, or whose name is anything other than the expected text
            // (for example ID 20 with a name other than [All]Hakaishin), forces a full reinstall,
            // which overwrites every bundled ID.
            if (loaded
                    && hasExactForm(live, 20, "[All]Hakaishin") && hasExactForm(sync, 20, "[All]Hakaishin")
                    && hasExactForm(live, 25, "[Namekian]Orange") && hasExactForm(sync, 25, "[Namekian]Orange")
                    && hasExactForm(live, 27, "[Arco]Mastered Golden") && hasExactForm(sync, 27, "[Arco]Mastered Golden")) {
                return;
            }

            InputStream in = SurvivalBundledFormBootstrap.class.getResourceAsStream(INDEX);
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
                // Limit 3 keeps extra tabs inside the file-name column.
                String[] parts = line.split("\\t", 3);
                if (parts.length < 3) {
                    continue;
                }
                int id;
                try {
                    id = Integer.parseInt(parts[0].trim());
                } catch (Throwable bad) {
                    continue;
                }
                Object form = loadForm(id, parts[1], parts[2]);
                if (form == null) {
                    continue;
                }
                // One shared object goes into both maps, so they hold the same instance for each
                // bundled ID.
                live.put(id, form);
                sync.put(id, form);
                count++;
            }
            try {
                reader.close();
            } catch (Throwable ignored) {
            }

            installedCount = count;
            // Zero installed forms leaves loaded false, so the next call reads the index again.
            loaded = count > 0;
            if (loaded) {
                System.out.println("[HexSurvival] Loaded " + count
                        + " bundled NPCDBC form definitions in memory (exact IDs/names; no world files required).");
            }
        } catch (ClassNotFoundException missingNpcDbc) {
            // NPCDBC is not installed; nothing to load.
            loaded = true;
        } catch (Throwable t) {
            // loaded stays unchanged so a later call can retry.
            System.err.println("[HexSurvival] Bundled form bootstrap deferred: " + t);
        }
    }

    public static int getInstalledCount() {
        return installedCount;
    }

    /**
     * A missing map, a missing ID or a different name gives false. A null name field compares as
     * the empty string, so it never equals a non-empty expected name.
     */
    private static boolean hasExactForm(Map forms, int id, String expectedName) {
        if (forms == null || expectedName == null) {
            return false;
        }
        Object form = forms.get(id);
        if (form == null) {
            return false;
        }
        Object name = getField(form, "name");
        return expectedName.equals(name == null ? "" : String.valueOf(name));
    }

    /**
     * Returns null, which makes the caller skip the index line, when the JSON is missing or empty
     * or when building the Form throws. Only the name uses the last match; every other key uses
     * the first. So a "name" inside a nested object earlier in the text is passed over when
     * another "name" follows it.
     */
    private static Object loadForm(int id, String fallbackName, String file) {
        String json = readResource(ROOT + file);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            String name = stringValueLast(json, "name", fallbackName);
            Class<?> formClass = Class.forName("kamkeel.npcdbc.data.form.Form");
            Constructor<?> ctor = formClass.getConstructor(Integer.TYPE, String.class);
            Object form = ctor.newInstance(id, name);

            setField(form, "id", id);
            setField(form, "name", name);
            setField(form, "menuName", stringValue(json, "menuName", name));
            // Race is passed to setRace as an Integer, and is -1 when absent. invoke picks a
            // public setRace method by name and argument count.
            invoke(form, "setRace", new Object[]{intValue(json, "race", -1)});
            setField(form, "ascendSound", stringValue(json, "ascendSound", ""));
            setField(form, "descendSound", stringValue(json, "descendSound", ""));

            // Display values are written only when the Form has a non-null public display field.
            Object display = getField(form, "display");
            if (display != null) {
                applyDisplay(display, json);
            }
            return form;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Most absent keys write -1, "" or false. The exceptions are keepOriginalSize, hasPupils and
     * hasEyebrows, which default to true, formSize and formWidth, which default to 1.0, hairType,
     * which defaults to "base", and furType, which defaults to 0.
     */
    private static void applyDisplay(Object display, String json) {
        setField(display, "formSize", floatValue(json, "formSize", 1.0F));
        setField(display, "formWidth", floatValue(json, "formWidth", 1.0F));
        setField(display, "keepOriginalSize", boolValue(json, "keepOriginalSize", true));
        setField(display, "hairCode", stringValue(json, "hairCode", ""));
        setField(display, "hairType", stringValue(json, "hairType", "base"));
        setField(display, "bodyType", stringValue(json, "bodyType", ""));
        setField(display, "auraColor", intValue(json, "auraColor", -1));
        setField(display, "kiBarColor", intValue(json, "kiBarColor", -1));
        setField(display, "hasBodyFur", boolValue(json, "hasBodyFur", false));
        setField(display, "furType", intValue(json, "furType", 0));
        setField(display, "hasArcoMask", boolValue(json, "hasArcoMask", false));
        setField(display, "effectMajinHair", boolValue(json, "effectMajinHair", false));
        setField(display, "hasPupils", boolValue(json, "hasPupils", true));
        setField(display, "hasEyebrows", boolValue(json, "hasEyebrows", true));
        setField(display, "isBerserk", boolValue(json, "isBerserk", false));
        setField(display, "isCustomizable", boolValue(json, "isCustomizable", false));
        setField(display, "auraID", intValue(json, "auraID", -1));
        setField(display, "outlineID", intValue(json, "outlineID", -1));

        // Colors live in a nested bodyColors object. When it is absent, none of the color keys are
        // applied.
        Object colors = getField(display, "bodyColors");
        if (colors != null) {
            setField(colors, "bodyCM", intValue(json, "bodyCM", -1));
            setField(colors, "bodyC1", intValue(json, "bodyC1", -1));
            setField(colors, "bodyC2", intValue(json, "bodyC2", -1));
            setField(colors, "bodyC3", intValue(json, "bodyC3", -1));
            setField(colors, "furColor", intValue(json, "furColor", -1));
            setField(colors, "hairColor", intValue(json, "hairColor", -1));
            setField(colors, "eyeColor", intValue(json, "eyeColor", -1));
        }
    }

    /**
     * Returns the resource text with each line followed by '\n', or null when the resource is
     * absent or unreadable.
     */
    private static String readResource(String path) {
        InputStream in = null;
        try {
            in = SurvivalBundledFormBootstrap.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF8));
            StringBuilder b = new StringBuilder(8192);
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

    /**
     * Returns the first "key": "..." value found anywhere in the text, unescaped, or the fallback.
     */
    private static String stringValue(String json, String key, String fallback) {
        Matcher m = Pattern.compile("\\\"" + Pattern.quote(key) + "\\\"\\s*:\\s*\\\"((?:\\\\.|[^\\\"])*)\\\"").matcher(json);
        return m.find() ? unescape(m.group(1)) : fallback;
    }

    /**
     * Walks every match and keeps the last one. For example, text with "name":"Inner" followed by
     * "name":"Outer" gives Outer.
     */
    private static String stringValueLast(String json, String key, String fallback) {
        Matcher m = Pattern.compile("\\\"" + Pattern.quote(key) + "\\\"\\s*:\\s*\\\"((?:\\\\.|[^\\\"])*)\\\"").matcher(json);
        String value = null;
        while (m.find()) {
            value = unescape(m.group(1));
        }
        return value == null ? fallback : value;
    }

    private static int intValue(String json, String key, int fallback) {
        // Takes the first match. A trailing b, s or l suffix is dropped, and a number too large
        // for an int returns the fallback.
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
        // Takes the first integer or decimal, dropping any f or d suffix; for example "formSize":
        // 1.2f gives 1.2F.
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
        // The numeric 0 or 1 form is checked before true or false, so a key written as 0b reads as
        // false.
        Matcher m = Pattern.compile("\\\"" + Pattern.quote(key) + "\\\"\\s*:\\s*([01])(?:[bB])?").matcher(json);
        if (m.find()) {
            return "1".equals(m.group(1));
        }
        Matcher word = Pattern.compile("\\\"" + Pattern.quote(key) + "\\\"\\s*:\\s*(true|false)", Pattern.CASE_INSENSITIVE).matcher(json);
        return word.find() ? Boolean.parseBoolean(word.group(1)) : fallback;
    }

    private static String unescape(String s) {
        return s == null ? "" : s.replace("\\\\", "\\").replace("\\\"", "\"");
    }

    /**
     * setAccessible is called before reading, but getField still finds only public fields.
     */
    private static Object getField(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            Field f = target.getClass().getField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Boxed values are unboxed into primitive fields. Any failure, such as a missing field or a
     * mismatched type, is ignored.
     */
    private static void setField(Object target, String name, Object value) {
        if (target == null) {
            return;
        }
        try {
            Field f = target.getClass().getField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Matches on name and parameter count only, trying public methods in getMethods order until
     * one invokes without throwing. An overload with incompatible parameter types throws and the
     * next one is tried. Returns that method's result, or null when it is void or when none
     * succeeds.
     */
    private static Object invoke(Object target, String name, Object[] args) {
        if (target == null || name == null) {
            return null;
        }
        if (args == null) {
            args = new Object[0];
        }
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (!name.equals(m.getName()) || m.getParameterTypes().length != args.length) {
                continue;
            }
            try {
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
