package com.example.examplemod.haki;

/** The controls of Weapon Haki as the lore page names them; the key codes live here too. */
public final class HakiControlText {
    /** LWJGL key code of the coating key (H): a press cycles Off, Armament, Ryuo, Conqueror. */
    public static final int COATING_KEY = 35;
    /**
     * Must match COATING_KEY.
     */
    public static final String COATING_KEY_NAME = "H";

    private HakiControlText() {
    }

    public static String coatingActivationDescription() {
        return "press " + COATING_KEY_NAME + " to cycle Off / Armament / Ryuo / Conqueror";
    }

    /** The key combination that fires a technique. */
    public static String comboForTechnique(String technique) {
        // Every technique gets the same combination; the argument does not change it.
        return "Sneak + " + COATING_KEY_NAME;
    }
}
