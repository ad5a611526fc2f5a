package com.example.examplemod.survival;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Read-only form and aura entries are loaded once at class initialisation. The source is
 * tab-separated resources with lines of the form "id<TAB>name[<TAB>file]".
 */
public final class SurvivalNpcDbcVisualCatalog {
    public static final class Entry {
        public final int id;
        public final String name;
        public final String fileName;

        Entry(int id, String name, String fileName) {
            this.id = id;
            this.name = name == null ? "" : name;
            this.fileName = fileName == null ? "" : fileName;
        }
    }

    /**
     * A missing or unreadable resource leaves an empty or partly filled list instead of throwing.
     */
    private static final List<Entry> FORMS = load("/assets/hexcolortext/survival/npcdbc/forms.tsv");
    private static final List<Entry> AURAS = load("/assets/hexcolortext/survival/npcdbc/auras.tsv");

    private SurvivalNpcDbcVisualCatalog() {}

    /**
     * Each call returns a new array, but the Entry objects inside it are shared.
     */
    public static Entry[] forms() {
        return FORMS.toArray(new Entry[FORMS.size()]);
    }

    public static Entry[] auras() {
        return AURAS.toArray(new Entry[AURAS.size()]);
    }

    public static int formCount() {
        return FORMS.size();
    }

    public static int auraCount() {
        return AURAS.size();
    }

    public static String[] formNames() {
        return names(FORMS);
    }

    public static String[] auraNames() {
        return names(AURAS);
    }

    public static int formId(String name) {
        return id(FORMS, name);
    }

    public static int auraId(String name) {
        return id(AURAS, name);
    }

    public static String formName(int id) {
        return nameForId(FORMS, id);
    }

    public static String auraName(int id) {
        return nameForId(AURAS, id);
    }

    private static String[] names(List<Entry> entries) {
        String[] out = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            out[i] = entries.get(i).name;
        }
        return out;
    }

    /**
     * The first pass matches name or file name without ".json" exactly. The second pass trims and
     * ignores case. The first matching entry wins. Null, blank or unmatched input gives -1.
     */
    private static int id(List<Entry> entries, String name) {
        String exact = name == null ? "" : name;
        if (exact.length() == 0) {
            return -1;
        }
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (exact.equals(e.name) || exact.equals(stripJson(e.fileName))) {
                return e.id;
            }
        }
        String wanted = exact.trim();
        if (wanted.length() == 0) {
            return -1;
        }
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            String entryName = e.name == null ? "" : e.name.trim();
            String fileName = stripJson(e.fileName).trim();
            if (wanted.equalsIgnoreCase(entryName) || wanted.equalsIgnoreCase(fileName)) {
                return e.id;
            }
        }
        return -1;
    }

    /**
     * Negative ids give "". So does an id that is not found. With duplicate ids, the first entry
     * wins.
     */
    private static String nameForId(List<Entry> entries, int id) {
        if (id < 0) {
            return "";
        }
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (e != null && e.id == id) {
                return e.name == null ? "" : e.name;
            }
        }
        return "";
    }

    private static String stripJson(String file) {
        if (file == null) {
            return "";
        }
        // The suffix check ignores case, so "a.JSON" becomes "a".
        return file.toLowerCase().endsWith(".json") ? file.substring(0, file.length() - 5) : file;
    }

    private static List<Entry> load(String path) {
        ArrayList<Entry> out = new ArrayList<Entry>();
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = SurvivalNpcDbcVisualCatalog.class.getResourceAsStream(path);
            if (in == null) {
                return Collections.unmodifiableList(out);
            }
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 3 keeps any further tabs inside the file field. Lines with fewer
                // than two fields are skipped.
                String[] parts = line.split("\\t", 3);
                if (parts.length < 2) {
                    continue;
                }
                // A non-numeric id keeps the entry with id -1. nameForId never matches that id,
                // but id() can still return it.
                int id = -1;
                try {
                    id = Integer.parseInt(parts[0]);
                } catch (Throwable ignored) {
                }
                out.add(new Entry(id, parts[1], parts.length > 2 ? parts[2] : ""));
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                // Closing the reader also closes the stream, so the stream is closed directly only
                // when no reader was built.
                if (reader == null && in != null) {
                    in.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return Collections.unmodifiableList(out);
    }
}
