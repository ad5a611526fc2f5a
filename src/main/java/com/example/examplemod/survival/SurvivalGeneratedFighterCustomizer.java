/*
 * Gives Survival opponents whose roster id starts with "generated_" a randomized look and an armor
 * set, working only through reflection against classes that may be absent. apply seeds one Random
 * from the entity and definition, looks up a script wrapper and then a display object from it,
 * runs a fixed sequence of display calls around randomizeAppearance, then equips armor and asks
 * the wrapper to update the client. Draws happen in a fixed order from one seeded Random, so the
 * same seed inputs and the same set of loadable armor classes give the same result. Each failing
 * reflective lookup or call is swallowed, so that step is just skipped.
 */
package com.example.examplemod.survival;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * Reflection-only visual applier for Survival-generated fighters.
 *
 * Randomizes DBC appearance (colors, physiques, racial flags) and equips
 * existing DBC/NB armor.  Everything goes through reflection, so missing
 * optional mods or items are silently skipped.
 */
public final class SurvivalGeneratedFighterCustomizer {
    private SurvivalGeneratedFighterCustomizer() {}

    /**
     * Does nothing for a null entity, a null definition, or any roster id without the "generated_"
     * prefix.
     */
    public static void apply(EntityLivingBase npc, SurvivalOpponentDefinition def) {
        if (npc == null || def == null) return;
        String id = def.getRosterId();
        if (id == null || !id.startsWith("generated_")) return;

        int race = def.getGeneratedRace();
        Random rng = new Random(seed(npc, def));
        Object wrapper = scriptWrapper(npc);
        // display is null when the wrapper is null or either lookup fails; then the whole
        // appearance block is skipped but armor is still equipped.
        Object display = dbcDisplay(wrapper);

        if (display != null) {
            // Set the race and defaults first, then rebuild racial extras after randomizing.
            invokeCompatible(display, "setEnabled", new Object[]{Boolean.TRUE});
            invokeCompatible(display, "setRace", new Object[]{(byte) race});
            invokeCompatible(display, "setDefaultColors", new Object[0]);
            invokeCompatible(display, "setDefaultHair", new Object[0]);
            randomizeAppearance(display, race, rng);
            invokeCompatible(display, "setRacialExtras", new Object[0]);
            setPublicBoolean(display, "useSkin", true);
        }

        // Armor is drawn from the same Random after the appearance draws, so which set is picked
        // depends on how many draws randomizeAppearance made, which varies by race and by whether
        // display was found.
        equipRandomSet(npc, race, rng);
        // The client update is requested only when a wrapper was obtained, even if no display
        // setter ran.
        if (wrapper != null) invokeCompatible(wrapper, "updateClient", new Object[0]);
    }

    /**
     * Every race gets the same first draws: body type 0 to 2, female with a 28% chance, and eye,
     * nose and mouth types 0 to 2. Races 0 to 5 then get extra branch-specific choices; any other
     * race value keeps only these common traits.
     */
    private static void randomizeAppearance(Object display, int race, Random rng) {
        if (display == null || rng == null) return;
        invokeCompatible(display, "setBodyType", new Object[]{rng.nextInt(3)});
        invokeCompatible(display, "setFemale", new Object[]{rng.nextDouble() < 0.28D});
        setPublicInt(display, "eyeType", rng.nextInt(3));
        setPublicInt(display, "noseType", rng.nextInt(3));
        setPublicInt(display, "mouthType", rng.nextInt(3));

        if (race == 0 || race == 1 || race == 2) {
            // "base" appears three times, so it is chosen with 3-in-4 odds against one other hair
            // type.
            String[] hair = {"base", "base", "base", "raditz"};
            invokeCompatible(display, "setHairType", new Object[]{hair[rng.nextInt(hair.length)]});
            setPublicInt(display, "hairColor", pick(rng, 592137, 2168079, 3416084, 1512223));
            setPublicInt(display, "eyeColor", pick(rng, 1381653, 2835567, 5058336, 3365693));
            // Races 1 and 2 draw a tail state 0 to 2 and have eyebrows with an 88% chance; race 0
            // always gets tail state 0.
            if (race == 1 || race == 2) {
                invokeCompatible(display, "setTailState", new Object[]{(byte) rng.nextInt(3)});
                invokeCompatible(display, "setHasEyebrows", new Object[]{rng.nextDouble() > 0.12D});
            } else {
                invokeCompatible(display, "setTailState", new Object[]{(byte) 0});
            }
        } else if (race == 3) {
            invokeCompatible(display, "setHairType", new Object[]{""});
            setPublicInt(display, "bodyCM", pick(rng, 4955461, 6203979, 4162618, 7517786));
            setPublicInt(display, "bodyC1", pick(rng, 14136682, 14862200, 13081186, 11105878));
            setPublicInt(display, "bodyC2", pick(rng, 11947093, 13068904, 9322578, 14322281));
            setPublicInt(display, "bodyC3", pick(rng, 2505250, 3361322, 1584410));
            setPublicInt(display, "eyeColor", pick(rng, 1118481, 5644842, 2636127));
        } else if (race == 4) {
            invokeCompatible(display, "setHairType", new Object[]{""});
            setPublicInt(display, "bodyCM", pick(rng, 15131109, 12103881, 13420501, 8089995));
            setPublicInt(display, "bodyC1", pick(rng, 8143528, 6172049, 11030696, 4534638));
            setPublicInt(display, "bodyC2", pick(rng, 15723249, 12568532, 14275803));
            setPublicInt(display, "bodyC3", pick(rng, 4924778, 2169138, 7289469));
            setPublicInt(display, "eyeColor", pick(rng, 13840453, 11013414, 4397671));
            invokeCompatible(display, "setHasCoolerMask", new Object[]{rng.nextDouble() < 0.22D});
            setPublicInt(display, "arcoState", rng.nextInt(5));
        } else if (race == 5) {
            setPublicInt(display, "bodyCM", pick(rng, 15309236, 14183578, 12740507, 10182322));
            setPublicInt(display, "bodyC1", pick(rng, 7026007, 5056845, 9126749));
            setPublicInt(display, "bodyC2", pick(rng, 15971529, 14521011, 12155044));
            setPublicInt(display, "bodyC3", pick(rng, 2758704, 4398141, 5512771));
            setPublicInt(display, "eyeColor", pick(rng, 1447446, 6036258, 3425886));
        }
    }

    /**
     * Picks one value uniformly; returns 0 for a null generator or an empty or null list.
     */
    private static int pick(Random rng, int... values) {
        if (rng == null || values == null || values.length == 0) return 0;
        return values[rng.nextInt(values.length)];
    }

    /**
     * Two sets are always candidates, races 1 to 4 add more, then only sets whose class loads and
     * whose three required items resolve are kept before one is chosen uniformly.
     */
    private static void equipRandomSet(EntityLivingBase npc, int race, Random rng) {
        List<ArmorSet> sets = new ArrayList<ArmorSet>();
        sets.add(dbcSet("JinRyuu.DragonBC.common.Items.ItemsDBC", "GiFighter1Torso", "GiFighter1Leg", "GiFighter1Boots"));
        sets.add(dbcSet("JinRyuu.DragonBC.common.Items.ItemsDBC", "GiFighter2Torso", "GiFighter2Leg", "GiFighter2Boots"));
        if (race == 3) {
            sets.add(dbcSet("JinRyuu.DragonBC.common.Items.ItemsDBC", "GiNamekTorso", "GiNamekLeg", "GiNamekBoots"));
            sets.add(nbSet("me.NBArmors.armors.dbz", "nail_chest", "nail_legs", "nail_boots"));
        } else if (race == 4) {
            sets.add(nbSet("me.NBArmors.armors.dbz", "freeza_chest", "freeza_legs", "freeza_boots"));
            sets.add(nbSet("me.NBArmors.armors.dbz", "ginyuf0_chest", "ginyuf0_legs", "ginyuf0_boots"));
        } else if (race == 1 || race == 2) {
            sets.add(dbcSet("JinRyuu.DragonBC.common.Items.ItemsDBC", "BattleArmorChest00", "BattleArmorLegs00", "BattleArmorBoots00"));
            sets.add(dbcSet("JinRyuu.DragonBC.common.Items.ItemsDBC", "BattleArmorChest03", "BattleArmorLegs03", "BattleArmorBoots03"));
            sets.add(nbSet("me.NBArmors.armors.dbz", "bardockz_chest", "bardockz_legs", "bardockz_boots"));
            sets.add(nbSet("me.NBArmors.armors.dbs", "bardockdbs_chest", "bardockdbs_legs", "bardockdbs_boots"));
            sets.add(nbSet("me.NBArmors.armors.origin", "fsaiyan_chest", "fsaiyan_legs", "fsaiyan_boots"));
        }

        List<ArmorSet> valid = new ArrayList<ArmorSet>();
        for (int i = 0; i < sets.size(); i++) if (sets.get(i) != null && sets.get(i).isValid()) valid.add(sets.get(i));
        // With no valid set nothing is equipped, and the Random is not advanced further.
        if (valid.isEmpty()) return;
        ArmorSet pick = valid.get(rng.nextInt(valid.size()));
        // Vanilla armor slots: 1=boots, 2=legs, 3=chest, 4=helmet.
        try { npc.func_70062_b(1, new ItemStack(pick.boots)); } catch (Throwable ignored) {}
        try { npc.func_70062_b(2, new ItemStack(pick.legs)); } catch (Throwable ignored) {}
        try { npc.func_70062_b(3, new ItemStack(pick.chest)); } catch (Throwable ignored) {}
        if (pick.head != null) { try { npc.func_70062_b(4, new ItemStack(pick.head)); } catch (Throwable ignored) {} }
    }

    /**
     * Both helpers delegate to reflectedSet with a null head name, so the sets they build carry no
     * helmet item.
     */
    private static ArmorSet dbcSet(String className, String chest, String legs, String boots) {
        return reflectedSet(className, null, chest, legs, boots);
    }

    private static ArmorSet nbSet(String className, String chest, String legs, String boots) {
        return reflectedSet(className, null, chest, legs, boots);
    }

    /**
     * Returns null when the class cannot be loaded; otherwise an ArmorSet whose items may
     * individually be null, left for isValid to filter.
     */
    private static ArmorSet reflectedSet(String className, String head, String chest, String legs, String boots) {
        try {
            Class<?> c = Class.forName(className);
            return new ArmorSet(itemField(c, head), itemField(c, chest), itemField(c, legs), itemField(c, boots));
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Reads a public static field by name and returns it only if it holds an Item; a missing,
     * non-static or other-typed field yields null.
     */
    private static Item itemField(Class<?> c, String name) {
        if (c == null || name == null || name.length() == 0) return null;
        try {
            Field f = c.getField(name);
            Object value = f.get(null);
            return value instanceof Item ? (Item) value : null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Chest, legs and boots are required for a set to count; head is optional.
     */
    private static final class ArmorSet {
        final Item head;
        final Item chest;
        final Item legs;
        final Item boots;
        ArmorSet(Item head, Item chest, Item legs, Item boots) {
            this.head = head;
            this.chest = chest;
            this.legs = legs;
            this.boots = boots;
        }
        boolean isValid() { return chest != null && legs != null && boots != null; }
    }

    /**
     * Starts from the func_145782_y value times a fixed constant, XORs in the low 64 bits from
     * func_110124_au when available, then XORs the roster id hash shifted left 32 bits, which
     * touches only the upper half of the seed.
     */
    private static long seed(EntityLivingBase npc, SurvivalOpponentDefinition def) {
        long s = ((long) npc.func_145782_y()) * 341873128712L;
        try { if (npc.func_110124_au() != null) s ^= npc.func_110124_au().getLeastSignificantBits(); } catch (Throwable ignored) {}
        if (def.getRosterId() != null) s ^= ((long) def.getRosterId().hashCode()) << 32;
        return s;
    }

    /**
     * Fetches the API singleton through its static Instance method and asks it for the entity
     * wrapper; any failure, including an absent class, returns null.
     */
    private static Object scriptWrapper(EntityLivingBase npc) {
        try {
            Class<?> apiClass = Class.forName("noppes.npcs.scripted.NpcAPI");
            Object api = apiClass.getMethod("Instance").invoke(null);
            return invokeCompatible(api, "getIEntity", new Object[]{npc});
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Same pattern as scriptWrapper against a second API, turning the wrapper into its display
     * object, or null.
     */
    private static Object dbcDisplay(Object wrapper) {
        if (wrapper == null) return null;
        try {
            Class<?> apiClass = Class.forName("kamkeel.npcdbc.scripted.DBCAPI");
            Object api = apiClass.getMethod("Instance").invoke(null);
            return invokeCompatible(api, "getDBCDisplay", new Object[]{wrapper});
        } catch (Throwable ignored) { return null; }
    }

    /**
     * getField finds only public fields, inherited ones included; a missing field or a type the
     * value cannot be set into is ignored.
     */
    private static void setPublicInt(Object target, String fieldName, int value) {
        if (target == null) return;
        try {
            Field f = target.getClass().getField(fieldName);
            f.setAccessible(true);
            f.setInt(target, value);
        } catch (Throwable ignored) {}
    }

    private static void setPublicBoolean(Object target, String fieldName, boolean value) {
        if (target == null) return;
        try {
            Field f = target.getClass().getField(fieldName);
            f.setAccessible(true);
            f.setBoolean(target, value);
        } catch (Throwable ignored) {}
    }

    /**
     * Matches methods by name and argument count only, tries them in getMethods order, and returns
     * the first call that does not throw. An overload that rejects the arguments is skipped for
     * the next one; null comes back when nothing succeeds and also from a void method that did
     * run.
     */
    private static Object invokeCompatible(Object target, String name, Object[] args) {
        if (target == null || name == null) return null;
        Object[] actual = args == null ? new Object[0] : args;
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (!name.equals(m.getName())) continue;
            if (m.getParameterTypes().length != actual.length) continue;
            try { return m.invoke(target, actual); } catch (Throwable ignored) {}
        }
        return null;
    }
}
