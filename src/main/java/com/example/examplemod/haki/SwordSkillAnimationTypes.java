package com.example.examplemod.haki;

// PLACEHOLDER so HexFracNet builds: issue 3 writes this class.
public final class SwordSkillAnimationTypes {
    private SwordSkillAnimationTypes() {}

    public static int sanitizePhase(int phase) { return phase; }

    public static int sanitizeType(int type) { return type; }

    public static boolean isNativeSwordType(int type) { return false; }

    public static int dragonFistTypeForAttack(int attack) { return 0; }
}
