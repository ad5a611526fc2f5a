/*
 * Adds Haki wish entries, found by reflection at runtime, to the two public static wish lists
 * `wishS` and `wishP` on the `DBCH` class. Each list gets seven entries built from the same item
 * id: even meta values go to the `wishS` list and odd ones to the `wishP` list. `ensureRegistered`
 * returns true only when both lists were found and were non-empty. Entries already present are not
 * added again, so repeated calls are harmless.
 */
package com.example.examplemod.compat;

import com.example.examplemod.ExampleMod;

import java.lang.reflect.Field;
import java.util.List;

public final class DbcHakiWishIntegration {

    public static final String WISH_ITEM_ID = "hexcolortext:haki_sword_exp_wish";
    /**
     * Entries whose meta is 0 through 12 (even values), appended to the `wishS` list.
     */
    private static final String[] SHENRON_ENTRIES = {
            entry(0),
            entry(2),
            entry(4),
            entry(6),
            entry(8),
            entry(10),
            entry(12)
    };
    /**
     * Entries whose meta is 1 through 13 (odd values), appended to the `wishP` list.
     */
    private static final String[] PORUNGA_ENTRIES = {
            entry(1),
            entry(3),
            entry(5),
            entry(7),
            entry(9),
            entry(11),
            entry(13)
    };
    /**
     * Set on the first fully successful call so the success message prints only once.
     */
    private static boolean logged;

    private DbcHakiWishIntegration() {
    }

    public static boolean ensureRegistered() {
        // Without the registered item there is nothing to offer, so no list is touched and the
        // result is false.
        if (ExampleMod.HAKI_SWORD_EXP_WISH == null) {
            return false;
        }
        try {
            Class<?> dbch = Class.forName("JinRyuu.DragonBC.common.DBCH");
            // Both lists are always attempted. If the first succeeds and the second fails, the
            // first list keeps its new entries and the result is still false.
            boolean shenron = appendWishes(dbch, "wishS", SHENRON_ENTRIES);
            boolean porunga = appendWishes(dbch, "wishP", PORUNGA_ENTRIES);
            boolean ready = shenron && porunga;
            if (ready && !logged) {
                logged = true;
                System.out.println("[HexColorText] Added Haki EXP, stat, TP, gem, Black Coffin, Grapple, and Dragon Fist wishes to Shenron and Porunga (Super excluded).");
            }
            return ready;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean appendWishes(Class<?> dbch, String fieldName, String[] entries) throws Exception {
        Field field = dbch.getField(fieldName);
        Object raw = field.get(null);
        // A null field value also fails this check, so it returns false instead of throwing.
        if (!(raw instanceof List)) {
            return false;
        }
        List<Object> list = (List<Object>) raw;
        // An empty list counts as failure, so nothing is appended to it and the caller sees false.
        if (list.isEmpty()) {
            return false;
        }
        for (int e = 0; e < entries.length; e++) {
            String entry = entries[e];
            boolean present = false;
            for (int i = 0; i < list.size(); i++) {
                Object value = list.get(i);
                // Matching uses each value's string form and skips nulls, so a second call finds
                // its own earlier entries and adds no duplicates.
                if (value != null && entry.equals(String.valueOf(value))) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                list.add(entry);
            }
        }
        return true;
    }

    private static String entry(int meta) {
        // For example, `entry(4)` yields the item id followed by `;+;1;+;4`.
        return WISH_ITEM_ID + ";+;1;+;" + meta;
    }
}
