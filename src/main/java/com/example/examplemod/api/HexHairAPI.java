package com.example.examplemod.api;

/**
 * Public API for Hex Hair profiles.
 *
 *   HexHairAPI.normalizeMode("Replace")  // "replace"
 */
public final class HexHairAPI {
    private HexHairAPI(){}

    /** The hair mode a profile names: "tweak", "replace" or "off" (unset is off). */
    public static String normalizeMode(String mode){
        // Only null gives "off" this way; an empty or unknown string becomes "tweak".
        String v = mode == null ? "off" : mode.trim().toLowerCase();
        if("replace".equals(v) || "off".equals(v)) return v;
        return "tweak";
    }
}
