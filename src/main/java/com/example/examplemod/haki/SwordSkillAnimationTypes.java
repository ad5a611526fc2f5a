package com.example.examplemod.haki;

/**
 * Ids of the Sword Skill animations that PacketSwordSkillAnimationRequest/Sync carry.
 * Phases: 0 cancel, 1 charge, 2 cast, 3 impact. Types: 0 none, 1..14 the native Haki sword skills,
 * 20..23 the Dragon Fist attacks (normal, rush, loop, blast).
 */
public final class SwordSkillAnimationTypes {
    public static final int PHASE_CANCEL = 0;
    public static final int PHASE_CHARGE = 1;
    public static final int PHASE_CAST = 2;
    public static final int PHASE_IMPACT = 3;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_SWORD_SLASH = 1;
    public static final int TYPE_MULTI_SLASH = 2;
    public static final int TYPE_PHOENIX_REND = 3;
    public static final int TYPE_POUND_PHOENIX = 4;
    public static final int TYPE_DRAGON_RISING = 5;
    public static final int TYPE_TIGER_HUNT = 6;
    public static final int TYPE_DRAGON_TWISTER = 7;
    public static final int TYPE_RIFTBREAKER_CRESCENT = 8;
    public static final int TYPE_LIONS_REQUIEM = 9;
    public static final int TYPE_SIX_PATHS_SEVERANCE = 10;
    public static final int TYPE_TRICHILIOCOSM = 11;
    public static final int TYPE_ASURA_SILVER_MIST = 12;
    public static final int TYPE_ASURA_DEAD_MANS_GAME = 13;
    public static final int TYPE_ASURA_MODE = 14;
    public static final int TYPE_DRAGON_FIST = 20;
    public static final int TYPE_DRAGON_FIST_RUSH = 21;
    public static final int TYPE_DRAGON_FIST_LOOP = 22;
    public static final int TYPE_DRAGON_FIST_BLAST = 23;

    private SwordSkillAnimationTypes() {
    }

    public static int sanitizePhase(int phase) {
        // Out-of-range phases become cancel rather than being clamped to the nearest phase.
        return phase < PHASE_CANCEL || phase > PHASE_IMPACT ? PHASE_CANCEL : phase;
    }

    /** A known type, or TYPE_NONE. */
    public static int sanitizeType(int type) {
        // The gap 15..19 and anything above 23 become TYPE_NONE.
        return isNativeSwordType(type) || (type >= TYPE_DRAGON_FIST && type <= TYPE_DRAGON_FIST_BLAST) ? type : TYPE_NONE;
    }

    public static boolean isNativeSwordType(int type) {
        // Both the client and server sanitize with these ranges, so new types must be added inside
        // them or the ranges widened.
        return type >= TYPE_SWORD_SLASH && type <= TYPE_ASURA_MODE;
    }

    /** Dragon Fist attack 0 normal, 1 rush, 2 loop, 3 blast. */
    public static int dragonFistTypeForAttack(int attack) {
        // The attack is clamped, so -1 gives 20 (normal) and 7 gives 23 (blast).
        return TYPE_DRAGON_FIST + Math.max(0, Math.min(3, attack));
    }
}
