/** Stand-in for Forge 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads and writes a config file in Forge's format: categories of "T:name=value" lines and "T:name <" lists. */
public class Configuration {
    private final File file;
    private final Map<String, Map<String, Property>> categories = new LinkedHashMap<String, Map<String, Property>>();
    private final Map<String, List<String>> read = new LinkedHashMap<String, List<String>>();
    private boolean changed;

    public Configuration(File file) { this.file = file; }

    public void load() {
        read.clear();
        if (file == null || !file.isFile()) return;
        List<String> lines;
        try { lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8); } catch (IOException e) { return; }
        String category = null;
        String listKey = null;
        List<String> list = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (list != null) {
                if (line.equals(">")) { read.put(listKey, list); list = null; } else list.add(line);
            } else if (line.endsWith("{")) {
                category = line.substring(0, line.length() - 1).trim();
            } else if (line.equals("}")) {
                // A closing brace goes back to no category rather than to an enclosing one, so
                // nested categories, which Forge supports, are not tracked here.
                category = null;
            } else if (line.length() > 2 && line.charAt(1) == ':') {
                if (line.endsWith("<")) {
                    // This stub takes names exactly as written, without Forge's handling of quoted
                    // names.
                    listKey = category + "." + line.substring(2, line.length() - 1).trim();
                    list = new ArrayList<String>();
                } else {
                    int eq = line.indexOf('=');
                    if (eq > 2) {
                        List<String> one = new ArrayList<String>();
                        one.add(line.substring(eq + 1).trim());
                        read.put(category + "." + line.substring(2, eq).trim(), one);
                    }
                }
            }
        }
    }

    private Property get(String category, String key, char type, String[] defaults, boolean isList, String comment) {
        Map<String, Property> cat = categories.get(category);
        if (cat == null) { cat = new LinkedHashMap<String, Property>(); categories.put(category, cat); }
        Property p = cat.get(key);
        if (p == null) {
            List<String> values = read.get(category + "." + key);
            if (values == null) { changed = true; values = java.util.Arrays.asList(defaults); }
            p = new Property(type, values.toArray(new String[0]), defaults, isList, comment);
            cat.put(key, p);
        }
        return p;
    }

    public Property get(String category, String key, boolean def, String comment) { return get(category, key, 'B', new String[] { String.valueOf(def) }, false, comment); }
    public Property get(String category, String key, int def, String comment) { return get(category, key, 'I', new String[] { String.valueOf(def) }, false, comment); }
    public Property get(String category, String key, double def, String comment) { return get(category, key, 'D', new String[] { String.valueOf(def) }, false, comment); }

    public Property get(String category, String key, double[] defs, String comment) {
        String[] s = new String[defs.length];
        for (int i = 0; i < defs.length; i++) s[i] = String.valueOf(defs[i]);
        return get(category, key, 'D', s, true, comment);
    }

    public boolean hasChanged() { return changed; }

    public void save() {
        if (file == null) return;
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            out.println("# Configuration file");
            for (Map.Entry<String, Map<String, Property>> cat : categories.entrySet()) {
                out.println();
                out.println(cat.getKey() + " {");
                for (Map.Entry<String, Property> e : cat.getValue().entrySet()) {
                    Property p = e.getValue();
                    if (p.comment != null) out.println("    # " + p.comment);
                    if (p.isList) {
                        out.println("    " + p.type + ":" + e.getKey() + " <");
                        for (String v : p.values) out.println("        " + v);
                        out.println("     >");
                    } else {
                        out.println("    " + p.type + ":" + e.getKey() + "=" + p.values[0]);
                    }
                }
                out.println("}");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        changed = false;
    }
}
