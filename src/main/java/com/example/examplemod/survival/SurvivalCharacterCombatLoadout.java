/*
 * Maps a normalised roster id to a fixed combat kit: a pool of super moves, a pool of ultimate
 * moves, two special slots, and minimum and maximum cooldowns for ultimates and specials.
 * forRoster picks a branch and builds the moves through the shape helpers, which all end in the
 * KiMove constructor. It then passes them through load to the private constructor, which
 * normalises nulls and cooldown bounds. After construction a loadout never changes. Callers read
 * cooldowns and specials through getters and ask chooseSuper or chooseUltimate for a move, which
 * picks uniformly among the moves whose stage and distance windows contain the current values, or
 * returns null when none do.
 */
package com.example.examplemod.survival;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Instances come only from forRoster, since both the constructor and load are private.
 */
public final class SurvivalCharacterCombatLoadout {
    /**
     * Values held in the two special slots; a null passed for a slot becomes NONE, so getSpecialA
     * and getSpecialB never return null.
     */
    public enum Special {
        NONE,
        WILD_SENSE,
        POWER_BOOST,
        TIME_SKIP_SPIKE,
        TIME_BIND
    }

    /**
     * Every move built through move() is NATIVE_KI and is described by its byte fields; the other
     * kinds come only from custom(), which fills the byte fields with fixed values. This is a
     * separate enum from Special even where constant names match, so the two are not
     * interchangeable.
     */
    public enum MoveKind {
        NATIVE_KI,
        TRI_BEAM,
        DRAGON_FIST_RUSH,
        TIME_SKIP_MOLOTOV,
        TIME_SKIP_SPIKE,
        TIME_BIND
    }

    /**
     * Immutable description of one move: byte fields, a melee ratio, and the inclusive distance
     * and stage windows that available checks.
     */
    public static final class KiMove {
        public final String name;
        public final MoveKind kind;
        /**
         * Narrowed from int in the constructor with a plain cast, so only -128..127 keeps its
         * value; the shown factory arguments range from 0 to 118. type is the code fixed by the
         * helper that built the move: 0 for wave, 1 for blast, 2 for disk, 3 for laser, 4 for
         * spiral, 5 for big, 6 for barrage, 8 for explosion, and 1 for custom.
         */
        public final byte type;
        public final byte speed;
        public final byte density;
        public final byte charge;
        public final byte color;
        /**
         * Always within 0.02..4.0 after construction.
         */
        public final double meleeRatio;
        /**
         * Distance window. maxRange is raised to minRange when given lower, so the window is never
         * inverted, though it may be a single point.
         */
        public final double minRange;
        public final double maxRange;
        /**
         * Inclusive stage window; a minStage above 0 keeps the move out of choose() until the
         * stage reaches it.
         */
        public final int minStage;
        public final int maxStage;

        /**
         * Normalises every argument so the public fields can be read without checks: a null name
         * or kind gets a default, ranges and stages are floored at 0, and each max is ordered
         * after its min.
         */
        private KiMove(String name, MoveKind kind, int type, int speed, int density, int charge, int color,
                double meleeRatio, double minRange, double maxRange, int minStage, int maxStage) {
            this.name = name == null ? "Ki Technique" : name;
            this.kind = kind == null ? MoveKind.NATIVE_KI : kind;
            this.type = (byte) type;
            this.speed = (byte) speed;
            this.density = (byte) density;
            this.charge = (byte) charge;
            this.color = (byte) color;
            // A ratio of 4.5 is stored as 4.0 and 0.01 as 0.02; NaN or infinity becomes 0.02
            // through clamp.
            this.meleeRatio = clamp(meleeRatio, 0.02D, 4.0D);
            this.minRange = Math.max(0.0D, minRange);
            // Relies on minRange being assigned first. For example, minRange 10 with maxRange 5
            // gives the window 10..10.
            this.maxRange = Math.max(this.minRange, maxRange);
            this.minStage = Math.max(0, minStage);
            // Same ordering rule as the range: minStage -3 becomes 0, and maxStage is then at
            // least 0.
            this.maxStage = Math.max(this.minStage, maxStage);
        }

        /**
         * Both windows are inclusive at both ends. For a move with stages 2..99 and range 0..7,
         * stage 2 at distance 7.0 qualifies, while stage 1, or distance 7.01, does not.
         */
        public boolean available(int stage, double distance) {
            return stage >= this.minStage && stage <= this.maxStage
                    && distance >= this.minRange && distance <= this.maxRange;
        }
    }

    /**
     * Neither pool is null after construction; a pool may still hold null entries, which choose
     * skips.
     */
    private final KiMove[] supers;
    private final KiMove[] ultimates;
    /**
     * No method in this class acts on the special slots beyond returning them.
     */
    private final Special specialA;
    private final Special specialB;
    /**
     * Ultimate cooldown bounds: at least 80, with the max never below the min. Every shown roster
     * passes values above this floor.
     */
    private final int ultimateMinCooldown;
    private final int ultimateMaxCooldown;
    /**
     * Special cooldown bounds with a floor of 60; the lowest value any shown roster passes is 76.
     */
    private final int specialMinCooldown;
    private final int specialMaxCooldown;

    /**
     * Order matters here: each max is computed from the already-floored min, so ultimate bounds of
     * 50 and 40 become 80 and 80.
     */
    private SurvivalCharacterCombatLoadout(KiMove[] supers, KiMove[] ultimates, Special specialA, Special specialB,
            int ultimateMinCooldown, int ultimateMaxCooldown, int specialMinCooldown, int specialMaxCooldown) {
        // The arrays are kept as passed, not copied; forRoster always passes fresh array literals,
        // so no other code holds them.
        this.supers = supers == null ? new KiMove[0] : supers;
        this.ultimates = ultimates == null ? new KiMove[0] : ultimates;
        this.specialA = specialA == null ? Special.NONE : specialA;
        this.specialB = specialB == null ? Special.NONE : specialB;
        this.ultimateMinCooldown = Math.max(80, ultimateMinCooldown);
        this.ultimateMaxCooldown = Math.max(this.ultimateMinCooldown, ultimateMaxCooldown);
        this.specialMinCooldown = Math.max(60, specialMinCooldown);
        this.specialMaxCooldown = Math.max(this.specialMinCooldown, specialMaxCooldown);
    }

    /**
     * Returns a new array on each call, so callers cannot reorder or replace pool entries. The
     * KiMove objects themselves are shared, and all their fields are final.
     */
    public KiMove[] getSupers() {
        return this.supers.clone();
    }

    public KiMove[] getUltimates() {
        return this.ultimates.clone();
    }

    public Special getSpecialA() {
        return this.specialA;
    }

    public Special getSpecialB() {
        return this.specialB;
    }

    public int getUltimateMinCooldown() {
        return this.ultimateMinCooldown;
    }

    public int getUltimateMaxCooldown() {
        return this.ultimateMaxCooldown;
    }

    public int getSpecialMinCooldown() {
        return this.specialMinCooldown;
    }

    public int getSpecialMaxCooldown() {
        return this.specialMaxCooldown;
    }

    /**
     * Delegates to choose with the super pool. A null result means no super fits this stage and
     * distance, and callers must handle it.
     */
    public KiMove chooseSuper(Random rng, int stage, double distance) {
        return choose(rng, this.supers, stage, distance);
    }

    /**
     * Same as chooseSuper but over the ultimate pool. Several rosters gate every ultimate behind a
     * stage above 0, so this returns null at early stages for them.
     */
    public KiMove chooseUltimate(Random rng, int stage, double distance) {
        return choose(rng, this.ultimates, stage, distance);
    }

    /**
     * Filters the pool into a fresh list, then picks one entry uniformly. Example with the
     * fallback ultimates at stage 0 and distance 6.5: the two entries with minRange 7 fail, while
     * those with ranges 5..66, 2..42 and 6..68 pass, so nextInt(3) picks among three.
     */
    private static KiMove choose(Random rng, KiMove[] pool, int stage, double distance) {
        if (pool == null || pool.length == 0) {
            return null;
        }
        List<KiMove> valid = new ArrayList<KiMove>();
        for (int i = 0; i < pool.length; i++) {
            KiMove move = pool[i];
            // Null entries are skipped instead of failing. A move listed twice in a pool would
            // count twice, doubling its chance.
            if (move != null && move.available(stage, distance)) {
                valid.add(move);
            }
        }
        if (valid.isEmpty()) {
            return null;
        }
        // A null rng gets a new unseeded Random on every call, so picks cannot be reproduced; pass
        // one shared Random for repeatable results.
        Random random = rng != null ? rng : new Random();
        // Reached only with at least one valid move, so nextInt always gets a positive bound.
        return valid.get(random.nextInt(valid.size()));
    }

    /**
     * Each call builds a new loadout with new KiMove objects. The ids checked are all distinct, so
     * branch order does not change results; an id that matches no branch, including null or blank,
     * gets the general loadout at the end.
     */
    public static SurvivalCharacterCombatLoadout forRoster(String rosterId) {
        // Trimming and lower-casing with Locale.ROOT makes matching ignore surrounding spaces and
        // case, whatever the default locale is. A null id becomes the empty string, which matches
        // no branch.
        String id = rosterId == null ? "" : rosterId.trim().toLowerCase(Locale.ROOT);

        // Every move here spans stages 0..99, so only distance decides availability. The supers
        // start at ranges 4 and 3, so at distance 2 chooseSuper returns null; the single ultimate
        // needs at least 7.
        if ("db_kid_goku".equals(id)) {
            return load(new KiMove[] {
                    wave("Kamehameha", 78, 76, 78, 2, 0.66D, 4.0D, 56.0D, 0, 99),
                    blast("Orange Ki Shot", 94, 58, 54, 8, 0.42D, 3.0D, 50.0D, 0, 99)
            }, new KiMove[] {
                    wave("Full-Power Kamehameha", 62, 92, 96, 2, 1.04D, 7.0D, 62.0D, 0, 99)
            }, Special.NONE, Special.NONE, 285, 370, 145, 210);
        }
        if ("db_kid_krillin".equals(id)) {
            return load(new KiMove[] {
                    wave("Kamehameha", 82, 72, 74, 2, 0.60D, 4.0D, 54.0D, 0, 99),
                    barrage("Yellow Ki Scatter", 96, 44, 46, 7, 0.13D, 4.0D, 48.0D, 0, 99)
            }, new KiMove[] {
                    disk("Destructo Disc", 82, 92, 92, 7, 1.02D, 7.0D, 62.0D, 0, 99)
            }, Special.NONE, Special.NONE, 290, 380, 150, 215);
        }
        if ("db_yamcha".equals(id)) {
            return load(new KiMove[] {
                    blast("Spirit Ball", 90, 82, 82, 8, 0.72D, 4.0D, 58.0D, 0, 99),
                    wave("Kamehameha", 80, 74, 76, 2, 0.60D, 5.0D, 58.0D, 0, 99)
            }, new KiMove[] {
                    big("Super Spirit Ball", 54, 96, 96, 8, 1.20D, 7.0D, 66.0D, 0, 99)
            }, Special.NONE, Special.NONE, 265, 350, 140, 205);
        }
        // Two ids share this kit, and unlike most of the nearby branches it sets specialB to
        // POWER_BOOST.
        if ("db_master_roshi".equals(id) || "db_jackie_chun".equals(id)) {
            return load(new KiMove[] {
                    wave("Kamehameha", 76, 84, 88, 2, 0.72D, 5.0D, 60.0D, 0, 99),
                    laser("Thunder Shock Surprise", 92, 82, 86, 7, 0.72D, 4.0D, 56.0D, 0, 99),
                    blast("Turtle School Ki Blast", 92, 64, 62, 7, 0.46D, 3.0D, 52.0D, 0, 99)
            }, new KiMove[] {
                    wave("MAX Power Kamehameha", 52, 100, 100, 2, 1.32D, 8.0D, 68.0D, 0, 99),
                    laser("20,000 Volt Thunder Shock", 70, 100, 100, 7, 1.18D, 5.0D, 62.0D, 0, 99)
            }, Special.NONE, Special.POWER_BOOST, 245, 330, 125, 180);
        }
        if ("db_grandpa_gohan".equals(id)) {
            return load(new KiMove[] {
                    wave("Kamehameha", 80, 78, 82, 2, 0.66D, 5.0D, 58.0D, 0, 99),
                    blast("Yellow Ki Palm", 94, 66, 62, 7, 0.50D, 3.0D, 52.0D, 0, 99)
            }, new KiMove[] {
                    wave("Full-Power Kamehameha", 58, 96, 100, 2, 1.16D, 7.0D, 66.0D, 0, 99)
            }, Special.NONE, Special.NONE, 260, 350, 135, 195);
        }
        if ("db_general_blue".equals(id)) {
            return load(new KiMove[] {
                    laser("Psychic Eye Ray", 108, 70, 66, 12, 0.50D, 4.0D, 58.0D, 0, 99),
                    blast("Telekinetic Burst", 92, 76, 74, 3, 0.58D, 3.0D, 54.0D, 0, 99)
            }, new KiMove[] {
                    laser("Psychic Paralysis Ray", 86, 96, 96, 12, 1.02D, 5.0D, 62.0D, 0, 99)
            }, Special.NONE, Special.NONE, 275, 365, 140, 205);
        }
        if ("db_launch".equals(id)) {
            return load(new KiMove[] {
                    laser("Machine-Gun Burst", 116, 42, 40, 7, 0.20D, 3.0D, 46.0D, 0, 99),
                    barrage("Rapid Gunfire", 110, 38, 38, 8, 0.11D, 3.0D, 46.0D, 0, 99)
            }, new KiMove[] {
                    barrage("Full Magazine", 96, 68, 70, 8, 0.78D, 4.0D, 50.0D, 0, 99)
            }, Special.NONE, Special.NONE, 300, 390, 155, 220);
        }
        // Mixes native moves with TRI_BEAM moves from custom(), whose range caps of 30 and 34 are
        // shorter than the native ones. Beyond 34, only the native ultimate can be chosen.
        if ("db_tien".equals(id)) {
            return load(new KiMove[] {
                    laser("Dodon Ray", 112, 78, 72, 8, 0.68D, 4.0D, 64.0D, 0, 99),
                    custom("Tri-Beam", MoveKind.TRI_BEAM, 0.92D, 3.0D, 30.0D, 0, 99),
                    wave("Kamehameha", 80, 76, 80, 2, 0.66D, 5.0D, 60.0D, 0, 99)
            }, new KiMove[] {
                    custom("Full-Power Tri-Beam", MoveKind.TRI_BEAM, 1.26D, 4.0D, 34.0D, 0, 99),
                    laser("Super Dodon Ray", 94, 100, 100, 7, 1.16D, 6.0D, 68.0D, 0, 99)
            }, Special.NONE, Special.NONE, 235, 320, 120, 180);
        }
        if ("db_chiaotzu".equals(id)) {
            return load(new KiMove[] {
                    laser("Dodon Ray", 116, 70, 64, 8, 0.58D, 4.0D, 60.0D, 0, 99),
                    barrage("Dodon Barrage", 108, 44, 44, 7, 0.14D, 4.0D, 54.0D, 0, 99),
                    blast("Psychic Ki Burst", 94, 70, 68, 7, 0.52D, 3.0D, 52.0D, 0, 99)
            }, new KiMove[] {
                    laser("Super Dodon Blast", 92, 100, 100, 8, 1.08D, 6.0D, 64.0D, 0, 99)
            }, Special.NONE, Special.NONE, 270, 360, 140, 205);
        }
        if ("db_devilman".equals(id)) {
            return load(new KiMove[] {
                    laser("Devilmite Beam", 110, 82, 78, 10, 0.76D, 4.0D, 62.0D, 0, 99),
                    blast("Devil Ki", 92, 72, 68, 4, 0.54D, 3.0D, 54.0D, 0, 99)
            }, new KiMove[] {
                    laser("Devilmite Ray", 86, 100, 100, 10, 1.18D, 5.0D, 66.0D, 0, 99)
            }, Special.NONE, Special.NONE, 265, 350, 135, 200);
        }
        // Two ids share this kit.
        if ("db_officer_black_mecha".equals(id) || "db_pilaf_mecha".equals(id)) {
            return load(new KiMove[] {
                    blast("Mecha Cannon", 92, 84, 80, 8, 0.70D, 4.0D, 58.0D, 0, 99),
                    barrage("Mecha Missile Volley", 94, 56, 54, 8, 0.18D, 5.0D, 62.0D, 0, 99)
            }, new KiMove[] {
                    big("Heavy Mecha Missile", 58, 98, 98, 8, 1.22D, 7.0D, 66.0D, 0, 99)
            }, Special.NONE, Special.NONE, 250, 340, 130, 190);
        }
        if ("db_master_shen".equals(id)) {
            return load(new KiMove[] {
                    laser("Dodon Ray", 110, 78, 72, 8, 0.66D, 4.0D, 62.0D, 0, 99),
                    laser("Crane School Finger Beam", 104, 74, 70, 7, 0.60D, 4.0D, 60.0D, 0, 99)
            }, new KiMove[] {
                    laser("Full-Power Dodon Ray", 88, 100, 100, 8, 1.12D, 6.0D, 66.0D, 0, 99)
            }, Special.NONE, Special.NONE, 255, 345, 130, 195);
        }
        // Two ids share this kit.
        if ("db_mercenary_tao".equals(id) || "db_cyborg_tao".equals(id)) {
            return load(new KiMove[] {
                    laser("Dodon Ray", 116, 80, 74, 8, 0.72D, 4.0D, 64.0D, 0, 99),
                    blast("Assassin Ki Shot", 100, 72, 68, 7, 0.54D, 3.0D, 56.0D, 0, 99)
            }, new KiMove[] {
                    laser("Super Dodon Ray", 92, 100, 100, 8, 1.20D, 6.0D, 68.0D, 0, 99)
            }, Special.NONE, Special.NONE, 245, 330, 125, 185);
        }
        // These four ids go through demonLoadout and differ only in names, colors and ratios.
        if ("db_cymbal".equals(id)) {
            return demonLoadout("Cymbal Mouth Beam", 6, 0.60D, "Cymbal Burst", 6, 1.04D);
        }
        if ("db_piano".equals(id)) {
            return demonLoadout("Piano Demon Beam", 3, 0.58D, "Piano Demon Wave", 3, 1.02D);
        }
        if ("db_drum".equals(id)) {
            return demonLoadout("Drum Mouth Blast", 8, 0.68D, "Drum Demon Cannon", 4, 1.14D);
        }
        if ("db_tambourine".equals(id)) {
            return demonLoadout("Tambourine Energy Wave", 4, 0.66D, "Tambourine Demon Blast", 4, 1.12D);
        }

        if ("db_teen_goku".equals(id)) {
            return load(new KiMove[] {
                    wave("Kamehameha", 78, 82, 84, 2, 0.76D, 5.0D, 62.0D, 0, 99),
                    blast("Meteor Ki Shot", 96, 68, 66, 7, 0.52D, 3.0D, 54.0D, 0, 99)
            }, new KiMove[] {
                    wave("Super Kamehameha", 58, 100, 100, 2, 1.24D, 8.0D, 68.0D, 0, 99)
            }, Special.NONE, Special.NONE, 245, 335, 125, 185);
        }
        if ("db_demon_king_piccolo".equals(id)) {
            return load(new KiMove[] {
                    laser("Eye Laser", 118, 78, 68, 4, 0.70D, 3.0D, 64.0D, 0, 99),
                    wave("Mouth Energy Wave", 82, 86, 88, 8, 0.78D, 4.0D, 62.0D, 0, 99),
                    blast("Explosive Demon Wave", 86, 80, 82, 4, 0.76D, 3.0D, 58.0D, 0, 99)
            }, new KiMove[] {
                    laser("Demon King Eye Barrage", 98, 100, 100, 4, 1.16D, 5.0D, 68.0D, 0, 99),
                    big("Demon King Mouth Cannon", 56, 100, 100, 8, 1.30D, 7.0D, 70.0D, 0, 99)
            }, Special.NONE, Special.POWER_BOOST, 230, 315, 118, 175);
        }
        if ("db_piccolo_jr".equals(id)) {
            return load(new KiMove[] {
                    wave("Explosive Demon Wave", 84, 82, 84, 8, 0.76D, 4.0D, 60.0D, 0, 99),
                    laser("Demon Finger Beam", 110, 74, 68, 7, 0.64D, 4.0D, 62.0D, 0, 99),
                    blast("Yellow Demon Blast", 94, 76, 74, 7, 0.62D, 3.0D, 56.0D, 0, 99)
            }, new KiMove[] {
                    explosion("Super Explosive Wave", 62, 100, 100, 8, 1.24D, 2.0D, 44.0D, 0, 99)
            }, Special.NONE, Special.POWER_BOOST, 240, 325, 120, 180);
        }
        // The first branch with stage gates. At stage 0 and distance 20, only one ultimate is
        // available: the one with stages 0..99 and range 8..72, since the others need stage 1, 2
        // or 3. The super limited to stages 0..0 drops out from stage 1 on.
        if ("goku_z".equals(id)) {
            return load(new KiMove[] {
                    wave("Kamehameha", 78, 78, 78, 2, 0.72D, 5.0D, 62.0D, 0, 99),
                    barrage("Rapid Ki Volley", 96, 44, 48, 2, 0.15D, 4.0D, 54.0D, 0, 99),
                    blast("Twin Dragon Shot", 94, 62, 66, 2, 0.50D, 4.0D, 58.0D, 0, 99),
                    wave("Kaioken Kamehameha", 82, 86, 88, 4, 0.86D, 6.0D, 64.0D, 0, 0),
                    blast("Ki Burst Sphere", 72, 76, 78, 7, 0.64D, 4.0D, 58.0D, 0, 99)
            }, new KiMove[] {
                    wave("Super Kamehameha", 64, 96, 100, 2, 1.18D, 8.0D, 68.0D, 1, 99),
                    big("Spirit Bomb", 42, 100, 100, 2, 1.34D, 8.0D, 72.0D, 0, 99),
                    big("Super Spirit Bomb", 36, 100, 100, 18, 1.52D, 10.0D, 76.0D, 2, 99),
                    wave("MAX Power Kamehameha", 58, 100, 100, 2, 1.42D, 8.0D, 70.0D, 3, 99),
                    custom("Dragon Fist", MoveKind.DRAGON_FIST_RUSH, 1.44D, 0.0D, 7.0D, 2, 99)
            }, Special.WILD_SENSE, Special.POWER_BOOST, 250, 340, 125, 185);
        }
        // Every move here spans stages 0..99, so the whole kit is open from stage 0. The supers
        // start at range 3 or more and the ultimates other than the DRAGON_FIST_RUSH one at 4 or
        // more. So below 3, chooseSuper returns null and chooseUltimate can return only the rush.
        if ("goku_ssj4".equals(id)) {
            return load(new KiMove[] {
                    wave("10x Kamehameha", 78, 94, 96, 4, 0.98D, 6.0D, 68.0D, 0, 99),
                    wave("Kamehameha", 84, 80, 82, 2, 0.74D, 5.0D, 64.0D, 0, 99),
                    barrage("Dragon Ki Volley", 98, 48, 52, 4, 0.18D, 4.0D, 58.0D, 0, 99),
                    blast("Dragon Thunder", 90, 76, 78, 27, 0.72D, 4.0D, 60.0D, 0, 99),
                    blast("Meteor Blast", 96, 68, 70, 4, 0.62D, 3.0D, 56.0D, 0, 99)
            }, new KiMove[] {
                    custom("Dragon Fist", MoveKind.DRAGON_FIST_RUSH, 1.55D, 0.0D, 7.0D, 0, 99),
                    wave("Super 10x Kamehameha", 56, 100, 100, 4, 1.48D, 8.0D, 74.0D, 0, 99),
                    big("Spirit Bomb", 40, 100, 100, 2, 1.38D, 8.0D, 74.0D, 0, 99),
                    wave("Dragon Hammer", 64, 100, 100, 4, 1.42D, 4.0D, 66.0D, 0, 99),
                    big("Universal Spirit Bomb", 34, 100, 100, 18, 1.62D, 10.0D, 78.0D, 0, 99)
            }, Special.WILD_SENSE, Special.POWER_BOOST, 225, 315, 110, 165);
        }
        // Ultimates need stages 0, 3, 1, 2 and 3. Stage 0 offers one ultimate (at distances
        // 9..70), and stage 3 offers all five.
        if ("vegeta_forms".equals(id)) {
            return load(new KiMove[] {
                    wave("Galick Gun", 76, 80, 82, 3, 0.76D, 5.0D, 62.0D, 0, 99),
                    blast("Big Bang Attack", 86, 84, 86, 2, 0.82D, 5.0D, 62.0D, 0, 99),
                    barrage("Prince's Barrage", 98, 46, 50, 7, 0.16D, 4.0D, 56.0D, 0, 99),
                    wave("Final Burst Cannon", 72, 90, 92, 3, 0.92D, 6.0D, 64.0D, 1, 99),
                    wave("God Heat Flash", 82, 92, 94, 8, 0.98D, 5.0D, 66.0D, 3, 99)
            }, new KiMove[] {
                    wave("Final Flash", 54, 100, 100, 7, 1.34D, 9.0D, 70.0D, 0, 99),
                    wave("Gamma Burst Flash", 58, 100, 100, 26, 1.46D, 8.0D, 70.0D, 3, 99),
                    blast("Big Bang Storm", 50, 100, 100, 2, 1.34D, 7.0D, 68.0D, 1, 99),
                    wave("Final Shine Attack", 58, 98, 100, 6, 1.40D, 8.0D, 70.0D, 2, 99),
                    big("Full Power Energy Ball", 42, 100, 100, 4, 1.52D, 8.0D, 72.0D, 3, 99)
            }, Special.WILD_SENSE, Special.POWER_BOOST, 240, 330, 118, 172);
        }
        if ("piccolo_forms".equals(id)) {
            return load(new KiMove[] {
                    wave("Explosive Demon Wave", 82, 72, 76, 8, 0.62D, 4.0D, 58.0D, 0, 99),
                    blast("Light Grenade", 76, 84, 88, 7, 0.78D, 5.0D, 60.0D, 0, 99),
                    barrage("Hellzone Grenade", 92, 54, 58, 7, 0.19D, 5.0D, 60.0D, 0, 99),
                    spiral("Special Beam Cannon", 92, 100, 100, 7, 1.06D, 7.0D, 68.0D, 0, 99),
                    barrage("Rapid-Fire Ki Wave", 96, 46, 48, 8, 0.16D, 4.0D, 56.0D, 0, 99)
            }, new KiMove[] {
                    spiral("Super Special Beam Cannon", 82, 100, 100, 7, 1.42D, 8.0D, 72.0D, 0, 99),
                    barrage("Full-Power Hellzone Grenade", 86, 78, 86, 7, 1.16D, 6.0D, 68.0D, 0, 99),
                    blast("Full-Power Light Grenade", 58, 100, 100, 7, 1.30D, 7.0D, 70.0D, 0, 99),
                    spiral("Limit Breaker Special Beam Cannon", 70, 100, 100, 27, 1.56D, 9.0D, 74.0D, 0, 99),
                    explosion("Super Explosive Wave", 64, 100, 100, 8, 1.36D, 2.0D, 42.0D, 0, 99)
            }, Special.WILD_SENSE, Special.POWER_BOOST, 245, 340, 125, 185);
        }
        // No ultimate has a minStage below 2, so chooseUltimate returns null at stages 0 and 1.
        // The supers with minStage 1, 2 and 3 join as the stage rises.
        if ("frieza_forms".equals(id)) {
            return load(new KiMove[] {
                    laser("Death Beam", 108, 72, 64, 9, 0.58D, 4.0D, 66.0D, 0, 99),
                    barrage("Barrage Death Beam", 104, 48, 52, 9, 0.17D, 4.0D, 62.0D, 1, 99),
                    disk("Death Saucer", 82, 74, 78, 4, 0.74D, 5.0D, 62.0D, 2, 99),
                    big("Death Ball", 64, 90, 92, 3, 0.94D, 6.0D, 64.0D, 0, 99),
                    blast("Emperor's Edge", 92, 80, 82, 8, 0.82D, 5.0D, 60.0D, 3, 99)
            }, new KiMove[] {
                    big("Supernova", 48, 100, 100, 8, 1.42D, 9.0D, 74.0D, 2, 99),
                    barrage("Emperor's Death Beam", 94, 92, 100, 4, 1.34D, 6.0D, 70.0D, 3, 99),
                    disk("Double Death Saucer", 76, 100, 100, 4, 1.22D, 6.0D, 68.0D, 3, 99),
                    big("Full Power Death Ball", 42, 100, 100, 19, 1.50D, 8.0D, 72.0D, 4, 99),
                    big("Full Power Supernova", 38, 100, 100, 8, 1.58D, 10.0D, 76.0D, 4, 99)
            }, Special.WILD_SENSE, Special.POWER_BOOST, 235, 325, 118, 176);
        }
        if ("cell_perfect".equals(id)) {
            return load(new KiMove[] {
                    wave("Kamehameha", 80, 82, 84, 2, 0.76D, 5.0D, 64.0D, 0, 99),
                    blast("Perfect Shot", 94, 76, 78, 2, 0.68D, 4.0D, 60.0D, 0, 99),
                    spiral("Special Beam Cannon", 90, 96, 98, 8, 0.94D, 6.0D, 66.0D, 0, 99),
                    laser("Death Beam", 106, 68, 62, 9, 0.60D, 4.0D, 64.0D, 0, 99),
                    disk("Destructo Disc", 82, 78, 82, 7, 0.72D, 5.0D, 62.0D, 0, 99)
            }, new KiMove[] {
                    wave("Perfect Kamehameha", 58, 100, 100, 2, 1.38D, 8.0D, 72.0D, 0, 99),
                    wave("Solar Kamehameha", 50, 100, 100, 18, 1.54D, 9.0D, 76.0D, 0, 99),
                    wave("Earth-Destroying Kamehameha", 44, 100, 100, 2, 1.60D, 10.0D, 78.0D, 0, 99),
                    big("Supernova", 44, 100, 100, 8, 1.42D, 8.0D, 72.0D, 0, 99),
                    big("Spirit Bomb", 40, 100, 100, 2, 1.46D, 9.0D, 74.0D, 0, 99)
            }, Special.WILD_SENSE, Special.POWER_BOOST, 235, 325, 115, 172);
        }
        // Includes a super with range 0..24; it is the only super here usable at distances below
        // 3.
        if ("kid_buu".equals(id)) {
            return load(new KiMove[] {
                    blast("Vanishing Ball", 94, 72, 74, 9, 0.66D, 3.0D, 60.0D, 0, 99),
                    wave("Majin Kamehameha", 82, 82, 84, 9, 0.78D, 5.0D, 64.0D, 0, 99),
                    barrage("Majin Barrage", 100, 48, 50, 10, 0.17D, 3.0D, 56.0D, 0, 99),
                    blast("Mystic Shoot", 102, 66, 66, 9, 0.58D, 3.0D, 58.0D, 0, 99),
                    explosion("Angry Shout", 72, 72, 72, 10, 0.64D, 0.0D, 24.0D, 0, 99)
            }, new KiMove[] {
                    big("Planet Burst", 42, 100, 100, 10, 1.52D, 8.0D, 74.0D, 0, 99),
                    big("Super Vanishing Ball", 48, 100, 100, 9, 1.42D, 7.0D, 70.0D, 0, 99),
                    big("Teleporting Vanishing Ball", 58, 100, 100, 9, 1.38D, 3.0D, 60.0D, 0, 99),
                    wave("Full Power Majin Wave", 54, 100, 100, 10, 1.36D, 7.0D, 68.0D, 0, 99),
                    explosion("Majin Planet Breaker", 44, 100, 100, 10, 1.46D, 2.0D, 44.0D, 0, 99)
            }, Special.WILD_SENSE, Special.POWER_BOOST, 220, 305, 100, 155);
        }
        if ("beerus".equals(id)) {
            return load(new KiMove[] {
                    blast("Destroyer Ki Sphere", 98, 82, 78, 3, 0.72D, 4.0D, 66.0D, 0, 99),
                    laser("Wrath of the God of Destruction", 108, 90, 84, 7, 0.78D, 5.0D, 70.0D, 0, 99),
                    blast("Cataclysmic Orb", 92, 90, 88, 19, 0.88D, 4.0D, 66.0D, 0, 99),
                    barrage("Continuous Destruction Bullets", 102, 56, 58, 3, 0.20D, 4.0D, 62.0D, 0, 99),
                    explosion("Hakai Burst", 72, 98, 96, 19, 1.02D, 2.0D, 46.0D, 0, 99)
            }, new KiMove[] {
                    big("Sphere of Destruction", 42, 100, 100, 19, 1.58D, 9.0D, 76.0D, 0, 99),
                    big("Beerus' Judgement", 38, 100, 100, 8, 1.62D, 10.0D, 78.0D, 0, 99),
                    big("Super Sphere of Destruction", 34, 100, 100, 3, 1.68D, 10.0D, 80.0D, 0, 99),
                    barrage("Multi Sphere of Destruction", 84, 100, 100, 19, 1.40D, 6.0D, 72.0D, 0, 99),
                    explosion("Hakai", 52, 100, 100, 19, 1.54D, 2.0D, 48.0D, 0, 99)
            }, Special.WILD_SENSE, Special.POWER_BOOST, 205, 285, 92, 142);
        }
        // The most gated kit shown. Ultimates need stages 2, 4, 5, 6 and 5, so chooseUltimate
        // returns null below stage 2, offers one ultimate at stages 2 and 3, and all five only at
        // stage 6. Its special slots are in the reverse order of the neighbouring kits.
        if ("broly_super_forms".equals(id)) {
            return load(new KiMove[] {
                    blast("Gigantic Shot", 92, 76, 74, 6, 0.72D, 3.0D, 62.0D, 0, 99),
                    blast("Eraser Cannon", 78, 94, 90, 6, 0.94D, 5.0D, 66.0D, 0, 99),
                    barrage("Eraser Shot Volley", 96, 56, 58, 24, 0.20D, 4.0D, 62.0D, 1, 99),
                    blast("Blaster Shell", 88, 88, 84, 24, 0.86D, 4.0D, 64.0D, 2, 99),
                    explosion("Blaster Meteor", 70, 92, 90, 24, 1.02D, 2.0D, 50.0D, 3, 99)
            }, new KiMove[] {
                    big("Eraser Cannon Full Power", 48, 100, 100, 6, 1.40D, 7.0D, 72.0D, 2, 99),
                    big("Gigantic Meteor", 40, 100, 100, 24, 1.58D, 8.0D, 76.0D, 4, 99),
                    wave("Gigantic Roar", 54, 100, 100, 24, 1.48D, 5.0D, 72.0D, 5, 99),
                    big("Omega Blaster", 36, 100, 100, 24, 1.66D, 9.0D, 78.0D, 6, 99),
                    explosion("Legendary Ki Explosion", 42, 100, 100, 6, 1.52D, 2.0D, 48.0D, 5, 99)
            }, Special.POWER_BOOST, Special.WILD_SENSE, 205, 285, 90, 138);
        }
        // All ultimates and two of the supers come from custom() with non-native kinds, and the
        // special slots hold TIME_SKIP_SPIKE and TIME_BIND. At stage 0 only one ultimate is open.
        // Its special cooldown of 76..126 is the shortest shown but stays above the floor of 60.
        if ("hit".equals(id)) {
            return load(new KiMove[] {
                    laser("Assassin Ki Shot", 110, 68, 60, 19, 0.54D, 4.0D, 62.0D, 0, 99),
                    blast("Precision Ki Burst", 88, 80, 76, 3, 0.76D, 5.0D, 60.0D, 0, 99),
                    custom("Time-Skip Spike", MoveKind.TIME_SKIP_SPIKE, 0.58D, 0.0D, 18.0D, 0, 99),
                    custom("Time Bind", MoveKind.TIME_BIND, 0.42D, 0.0D, 28.0D, 0, 99),
                    barrage("Assassin Barrage", 104, 50, 50, 19, 0.17D, 4.0D, 60.0D, 1, 99)
            }, new KiMove[] {
                    custom("Time-Skip/Molotov", MoveKind.TIME_SKIP_MOLOTOV, 1.00D, 0.0D, 34.0D, 0, 99),
                    custom("Improved Time-Skip/Molotov", MoveKind.TIME_SKIP_MOLOTOV, 1.14D, 0.0D, 36.0D, 1, 99),
                    custom("Pure Progression Spike", MoveKind.TIME_SKIP_SPIKE, 0.82D, 0.0D, 20.0D, 1, 99),
                    custom("Time Cage", MoveKind.TIME_BIND, 0.78D, 0.0D, 30.0D, 1, 99),
                    custom("Pure Progression Molotov", MoveKind.TIME_SKIP_MOLOTOV, 1.28D, 0.0D, 38.0D, 2, 99)
            }, Special.TIME_SKIP_SPIKE, Special.TIME_BIND, 215, 300, 76, 126);
        }
        // Both pools open gradually. Supers are gated at stages 1 and 2, and ultimates at stages
        // 1, 2, 3 and 2, so stage 0 offers three supers and one ultimate.
        if ("starter_clone".equals(id)) {
            return load(new KiMove[] {
                    wave("Saiyan Ki Wave", 80, 78, 80, 2, 0.72D, 5.0D, 60.0D, 0, 99),
                    barrage("Saiyan Ki Volley", 96, 46, 48, 2, 0.16D, 4.0D, 56.0D, 0, 99),
                    blast("Impact Sphere", 88, 76, 78, 7, 0.68D, 4.0D, 58.0D, 0, 99),
                    wave("Super Saiyan Wave", 76, 88, 90, 2, 0.86D, 5.0D, 64.0D, 1, 99),
                    blast("Ascended Ki Burst", 84, 92, 94, 7, 0.92D, 4.0D, 62.0D, 2, 99)
            }, new KiMove[] {
                    wave("Full Power Wave", 58, 98, 100, 2, 1.28D, 8.0D, 68.0D, 0, 99),
                    big("Full Power Sphere", 48, 100, 100, 7, 1.38D, 7.0D, 70.0D, 1, 99),
                    wave("Super Saiyan 2 Burst", 54, 100, 100, 2, 1.44D, 7.0D, 70.0D, 2, 99),
                    big("Super Saiyan 3 Bomb", 42, 100, 100, 7, 1.52D, 8.0D, 72.0D, 3, 99),
                    barrage("Maximum Ki Barrage", 84, 100, 100, 2, 1.30D, 5.0D, 68.0D, 2, 99)
            }, Special.WILD_SENSE, Special.POWER_BOOST, 235, 325, 108, 168);
        }

        // Fallback for roster ids without a dedicated loadout.
        return load(new KiMove[] {
                blast("Ki Blast", 90, 62, 60, 2, 0.46D, 3.0D, 56.0D, 0, 99),
                wave("Ki Wave", 80, 76, 78, 2, 0.68D, 4.0D, 60.0D, 0, 99),
                barrage("Ki Volley", 96, 44, 46, 2, 0.15D, 4.0D, 54.0D, 0, 99),
                blast("Heavy Ki Blast", 72, 86, 88, 7, 0.82D, 5.0D, 60.0D, 0, 99),
                laser("Precision Beam", 104, 72, 68, 7, 0.64D, 5.0D, 62.0D, 0, 99)
        }, new KiMove[] {
                wave("Full Power Wave", 58, 96, 100, 2, 1.20D, 7.0D, 66.0D, 0, 99),
                big("Full Power Blast", 48, 100, 100, 7, 1.30D, 7.0D, 68.0D, 0, 99),
                barrage("Maximum Barrage", 84, 100, 100, 2, 1.20D, 5.0D, 66.0D, 0, 99),
                explosion("Ki Explosion", 58, 100, 100, 7, 1.24D, 2.0D, 42.0D, 0, 99),
                laser("Finishing Beam", 86, 100, 100, 7, 1.28D, 6.0D, 68.0D, 0, 99)
        }, Special.WILD_SENSE, Special.POWER_BOOST, 255, 350, 125, 190);
    }

    /**
     * Builds a kit of two supers and one ultimate, with both specials NONE and fixed cooldown
     * bounds of 255..345 and 130..195.
     */
    private static SurvivalCharacterCombatLoadout demonLoadout(String superName, int superColor, double superRatio,
            String ultimateName, int ultimateColor, double ultimateRatio) {
        // The second super reuses superColor and takes a ratio 0.12 below the first, but never
        // under 0.42: 0.60 gives 0.48, 0.58 gives 0.46, and 0.68 gives 0.56.
        return load(new KiMove[] {
                wave(superName, 84, 78, 80, superColor, superRatio, 4.0D, 60.0D, 0, 99),
                blast("Demon Ki Shot", 96, 68, 66, superColor, Math.max(0.42D, superRatio - 0.12D), 3.0D, 54.0D, 0, 99)
        }, new KiMove[] {
                big(ultimateName, 58, 100, 100, ultimateColor, ultimateRatio, 7.0D, 68.0D, 0, 99)
        }, Special.NONE, Special.NONE, 255, 345, 130, 195);
    }

    /**
     * Only shortens the call; all normalisation happens in the constructor.
     */
    private static SurvivalCharacterCombatLoadout load(KiMove[] supers, KiMove[] ultimates, Special specialA,
            Special specialB, int ultMin, int ultMax, int specialMin, int specialMax) {
        return new SurvivalCharacterCombatLoadout(supers, ultimates, specialA, specialB, ultMin, ultMax, specialMin, specialMax);
    }

    /**
     * Only the kind, ratio, ranges and stages vary; the byte fields are fixed at type 1, speed 90,
     * density 80, charge 80 and color 3. The ratio comes right after the kind here, whereas the
     * shape helpers take it after the four byte values.
     */
    private static KiMove custom(String name, MoveKind kind, double ratio, double minRange, double maxRange, int minStage,
            int maxStage) {
        return new KiMove(name, kind, 1, 90, 80, 80, 3, ratio, minRange, maxRange, minStage, maxStage);
    }

    /**
     * The shape helpers share one parameter order: s speed, d density, c charge, col color, r
     * melee ratio, min and max range, st and mx stage bounds. Each helper fixes only the type
     * code, which is 0 here.
     */
    private static KiMove wave(String n, int s, int d, int c, int col, double r, double min, double max, int st, int mx) {
        return move(n, 0, s, d, c, col, r, min, max, st, mx);
    }

    private static KiMove blast(String n, int s, int d, int c, int col, double r, double min, double max, int st, int mx) {
        return move(n, 1, s, d, c, col, r, min, max, st, mx);
    }

    private static KiMove disk(String n, int s, int d, int c, int col, double r, double min, double max, int st, int mx) {
        return move(n, 2, s, d, c, col, r, min, max, st, mx);
    }

    private static KiMove laser(String n, int s, int d, int c, int col, double r, double min, double max, int st, int mx) {
        return move(n, 3, s, d, c, col, r, min, max, st, mx);
    }

    private static KiMove spiral(String n, int s, int d, int c, int col, double r, double min, double max, int st, int mx) {
        return move(n, 4, s, d, c, col, r, min, max, st, mx);
    }

    private static KiMove big(String n, int s, int d, int c, int col, double r, double min, double max, int st, int mx) {
        return move(n, 5, s, d, c, col, r, min, max, st, mx);
    }

    private static KiMove barrage(String n, int s, int d, int c, int col, double r, double min, double max, int st, int mx) {
        return move(n, 6, s, d, c, col, r, min, max, st, mx);
    }

    /**
     * Uses type code 8; none of these helpers produces 7.
     */
    private static KiMove explosion(String n, int s, int d, int c, int col, double r, double min, double max, int st, int mx) {
        return move(n, 8, s, d, c, col, r, min, max, st, mx);
    }

    /**
     * Every move built here is NATIVE_KI. The arguments pass unchanged to the KiMove constructor,
     * which does all clamping.
     */
    private static KiMove move(String name, int type, int speed, int density, int charge, int color, double meleeRatio,
            double minRange, double maxRange, int minStage, int maxStage) {
        return new KiMove(name, MoveKind.NATIVE_KI, type, speed, density, charge, color, meleeRatio, minRange, maxRange,
                minStage, maxStage);
    }

    // Non-finite values fall back to the lower bound.
    private static double clamp(double v, double lo, double hi) {
        // NaN fails every comparison, so without this check it would pass both bound tests below
        // and be returned unchanged.
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return lo;
        }
        // With lo 0.02 and hi 4.0, an input of 0.01 returns 0.02, 4.5 returns 4.0, and 1.2 falls
        // through unchanged.
        if (v < lo) {
            return lo;
        }
        if (v > hi) {
            return hi;
        }
        return v;
    }
}
