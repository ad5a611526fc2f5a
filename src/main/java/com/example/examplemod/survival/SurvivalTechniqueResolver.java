/*
 * Classifies damage sources and explicit script calls into a normalized technique id, an uppercase
 * category and a proc flag, and finds the player behind a damage source. resolve tests for a Hex
 * skill source first, then the Haki progression lookup, then substring and exact matches on the
 * lowercased damage type, returning the first hit or null. explicit builds the same kind of result
 * from given names and infers the category from the id when none is given. Owner lookup and Ki
 * projectile variants use reflection, where any failure reads as absent.
 */
package com.example.examplemod.survival;

import com.example.examplemod.server.HakiCombatProgression;
import com.example.examplemod.server.HexSkillDamageSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;

/**
 * Maps damage sources into stable technique ids/categories for score grading.
 */
public final class SurvivalTechniqueResolver {
    /**
     * normalizeCategory leaves these category strings unchanged, so results can be compared to
     * them with equals.
     */
    public static final String CAT_HAKI_SWORD = "HAKI_SWORD";
    public static final String CAT_DRAGON_FIST = "DRAGON_FIST";
    public static final String CAT_BLACK_COFFIN = "BLACK_COFFIN";
    public static final String CAT_JRMC_KI = "JRMC_KI";
    public static final String CAT_JRMC_SPECIAL = "JRMC_SPECIAL";
    public static final String CAT_HEX_SKILL = "HEX_SKILL";
    public static final String CAT_TIME_SKIP = "TIME_SKIP";
    public static final String CAT_GRAPPLE = "GRAPPLE";
    public static final String CAT_PROC = "PROC";
    public static final String CAT_OTHER_SPECIAL = "OTHER_SPECIAL";

    private SurvivalTechniqueResolver() {
    }

    /**
     * Immutable result whose constructor normalizes its input again. Callers may pass raw strings:
     * an empty id becomes other_special and an empty category becomes OTHER_SPECIAL.
     */
    public static final class ResolvedTechnique {
        public final String id;
        public final String category;
        public final boolean proc;

        public ResolvedTechnique(String id, String category, boolean proc) {
            this.id = normalizeId(id, "other_special");
            this.category = normalizeCategory(category);
            this.proc = proc;
        }
    }

    /**
     * Checks the source's two entity accessors for a player first, then asks each entity for an
     * owner through ownerFromEntity. Returns the first player found, or null.
     */
    public static EntityPlayerMP resolvePlayerOwner(DamageSource source) {
        if (source == null) {
            return null;
        }
        Entity direct = safeEntity(source);
        if (direct instanceof EntityPlayerMP) {
            return (EntityPlayerMP) direct;
        }
        Entity damageEntity = safeSourceEntity(source);
        if (damageEntity instanceof EntityPlayerMP) {
            return (EntityPlayerMP) damageEntity;
        }
        EntityPlayerMP fromDirect = ownerFromEntity(direct);
        if (fromDirect != null) {
            return fromDirect;
        }
        return ownerFromEntity(damageEntity);
    }

    /**
     * Among the substring branches below, the earlier one wins when a type matches several.
     * Unrecognized types give null rather than a generic category.
     */
    public static ResolvedTechnique resolve(DamageSource source) {
        if (source == null) {
            return null;
        }
        // A missing type or a failing accessor gives an empty string, which is then lowercased
        // once.
        String type = safeDamageType(source).toLowerCase(Locale.ROOT);
        // Hex skill sources are recognized by class before any type matching. The variant
        // normalizes to empty when absent.
        if (source instanceof HexSkillDamageSource) {
            HexSkillDamageSource hex = (HexSkillDamageSource) source;
            String skill = normalizeId(hex.getSkillName(), "hex_skill");
            String variant = normalizeId(hex.getVariantName(), "");
            if (skill.indexOf("dragon_fist") >= 0 || type.indexOf("dragonfist") >= 0) {
                return new ResolvedTechnique(dragonFistId(variant), CAT_DRAGON_FIST, false);
            }
            if (skill.indexOf("black_coffin") >= 0 || type.indexOf("blackcoffin") >= 0) {
                return new ResolvedTechnique(blackCoffinId(variant), CAT_BLACK_COFFIN, false);
            }
            // Other Hex skills join skill and variant, so skill fireball with variant big becomes
            // fireball_big.
            return new ResolvedTechnique(variant.length() > 0 ? skill + "_" + variant : skill,
                    CAT_HEX_SKILL, false);
        }

        // Technique names from the Haki progression take precedence over every type-string rule
        // below.
        String haki = HakiCombatProgression.techniqueFromDamageType(type);
        if (haki != null && haki.length() > 0) {
            return new ResolvedTechnique(haki, CAT_HAKI_SWORD, false);
        }
        if (type.indexOf("dragonfist") >= 0 || type.indexOf("dragon_fist") >= 0) {
            return new ResolvedTechnique("dragon_fist", CAT_DRAGON_FIST, false);
        }
        if (type.indexOf("blackcoffin") >= 0 || type.indexOf("black_coffin") >= 0) {
            return new ResolvedTechnique("black_coffin", CAT_BLACK_COFFIN, false);
        }
        if (type.indexOf("timeskip") >= 0 || type.indexOf("time_skip") >= 0
                || type.indexOf("time_stop") >= 0 || type.indexOf("flash_fist") >= 0
                || type.indexOf("molotov") >= 0) {
            // The whole normalized damage type becomes the id, so each time-skip variant keeps its
            // own id, such as flash_fist.
            return new ResolvedTechnique(normalizeId(type, "time_skip"), CAT_TIME_SKIP, false);
        }
        if (type.indexOf("grapple") >= 0) {
            return new ResolvedTechnique("grapple", CAT_GRAPPLE, false);
        }
        if (type.indexOf("stardust") >= 0 || type.indexOf("spiritbomb") >= 0
                || type.indexOf("spirit_bomb") >= 0) {
            return new ResolvedTechnique(normalizeId(type, "hex_skill"), CAT_HEX_SKILL, false);
        }
        // hexorb must match exactly, while the three proc markers may appear anywhere in the type.
        // These are the only proc results a damage source can produce.
        if ("hexorb".equals(type) || type.indexOf("hexproc") >= 0
                || type.indexOf("pillproc") >= 0 || type.indexOf("gemproc") >= 0) {
            return new ResolvedTechnique(normalizeId(type, "hex_proc"), CAT_PROC, true);
        }
        // Energy attacks are refined by inspecting the source's entity through reflection.
        if ("energyattack".equals(type)) {
            Entity projectile = safeSourceEntity(source);
            return new ResolvedTechnique(resolveJrmEnergyId(projectile), CAT_JRMC_KI, false);
        }
        if ("bulletattack".equals(type)) {
            return new ResolvedTechnique("jrmc_bullet_attack", CAT_JRMC_KI, false);
        }
        if ("uicounter".equals(type)) {
            return new ResolvedTechnique("jrmc_ui_counter", CAT_JRMC_SPECIAL, false);
        }
        // Prefixed script types drop their prefix, so hexscript_meteor becomes meteor. A bare
        // prefix leaves an empty id, which the result constructor replaces with other_special.
        if (type.startsWith("hexscript_") || type.startsWith("hexfinisher_")
                || type.startsWith("hexskill_")) {
            String id = type;
            if (id.startsWith("hexscript_")) {
                id = id.substring("hexscript_".length());
            } else if (id.startsWith("hexfinisher_")) {
                id = id.substring("hexfinisher_".length());
            } else if (id.startsWith("hexskill_")) {
                id = id.substring("hexskill_".length());
            }
            return new ResolvedTechnique(id, CAT_HEX_SKILL, false);
        }
        return null;
    }

    /**
     * Builds a result from names supplied by script. A blank id becomes script_proc or
     * script_skill, and the proc flag is forced on whenever the category ends up PROC. For
     * example, Gem Burst with no category becomes gem_burst, is inferred as PROC, and gets proc
     * true.
     */
    public static ResolvedTechnique explicit(String techniqueId, String category, boolean proc) {
        String id = normalizeId(techniqueId, proc ? "script_proc" : "script_skill");
        String cat = category == null || category.trim().length() == 0
                ? (proc ? CAT_PROC : inferCategory(id)) : normalizeCategory(category);
        return new ResolvedTechnique(id, cat, proc || CAT_PROC.equals(cat));
    }

    /**
     * The first substring match wins, so orb_slash is HAKI_SWORD because slash is tested before
     * orb. Anything unmatched falls back to HEX_SKILL.
     */
    private static String inferCategory(String id) {
        String s = normalizeId(id, CAT_OTHER_SPECIAL);
        if (s.indexOf("dragon_fist") >= 0) return CAT_DRAGON_FIST;
        if (s.indexOf("black_coffin") >= 0) return CAT_BLACK_COFFIN;
        if (s.indexOf("time_skip") >= 0 || s.indexOf("timeskip") >= 0
                || s.indexOf("time_stop") >= 0 || s.indexOf("flash_fist") >= 0
                || s.indexOf("molotov") >= 0) return CAT_TIME_SKIP;
        if (s.indexOf("grapple") >= 0) return CAT_GRAPPLE;
        if (s.indexOf("haki") >= 0 || s.indexOf("phoenix") >= 0
                || s.indexOf("slash") >= 0 || s.indexOf("asura") >= 0
                || s.indexOf("tiger_hunt") >= 0 || s.indexOf("dragon_twister") >= 0) {
            return CAT_HAKI_SWORD;
        }
        if (s.indexOf("jrmc") >= 0 || s.indexOf("ki_") >= 0) return CAT_JRMC_KI;
        if (s.indexOf("proc") >= 0 || s.indexOf("orb") >= 0
                || s.indexOf("pill") >= 0 || s.indexOf("gem") >= 0) return CAT_PROC;
        return CAT_HEX_SKILL;
    }

    /**
     * Variant keywords are checked in the order rush, loop, blast; a variant with none of them
     * keeps the plain id.
     */
    private static String dragonFistId(String variant) {
        if (variant.indexOf("rush") >= 0) return "dragon_fist_rush";
        if (variant.indexOf("loop") >= 0) return "dragon_fist_loop";
        if (variant.indexOf("blast") >= 0) return "dragon_fist_blast";
        return "dragon_fist";
    }

    private static String blackCoffinId(String variant) {
        // The combined third-form-and-evolution test must come before the plain third-form test,
        // or evolution variants would never be reached.
        if ((variant.indexOf("3rd") >= 0 || variant.indexOf("third") >= 0)
                && variant.indexOf("evolution") >= 0) {
            return "black_coffin_third_form_evolution";
        }
        if (variant.indexOf("3rd") >= 0 || variant.indexOf("third") >= 0) {
            return "black_coffin_third_form";
        }
        if (variant.indexOf("chant") >= 0) return "black_coffin_chant";
        return "black_coffin";
    }

    /**
     * Probes boolean flag methods in a fixed order and returns the id for the first that answers
     * true. A null projectile, or no flag answering true, gives the generic energy id.
     */
    private static String resolveJrmEnergyId(Entity projectile) {
        if (projectile == null) {
            return "jrmc_energy_attack";
        }
        if (callBoolean(projectile, "isBarrage")) return "jrmc_ki_barrage";
        if (callBoolean(projectile, "isDisk")) return "jrmc_ki_disk";
        if (callBoolean(projectile, "isLaser")) return "jrmc_ki_laser";
        if (callBoolean(projectile, "isLargeBlast")) return "jrmc_ki_large_blast";
        if (callBoolean(projectile, "isSpiral")) return "jrmc_ki_spiral";
        if (callBoolean(projectile, "isShield")) return "jrmc_ki_shield";
        if (callBoolean(projectile, "isExplosion")) return "jrmc_ki_explosion";
        if (callBoolean(projectile, "isWave")) return "jrmc_ki_wave";
        if (callBoolean(projectile, "isBlast")) return "jrmc_ki_blast";
        return "jrmc_energy_attack";
    }

    /**
     * Tries public no-argument accessors first, then declared fields up the class chain. Returns
     * the first value that is a server player.
     */
    private static EntityPlayerMP ownerFromEntity(Entity entity) {
        if (entity == null) {
            return null;
        }
        if (entity instanceof EntityPlayerMP) {
            return (EntityPlayerMP) entity;
        }
        String[] methods = new String[]{"getThrower", "getOwner", "getShootingEntity", "func_85052_h"};
        for (int i = 0; i < methods.length; i++) {
            Object value = invokeNoArg(entity, methods[i]);
            if (value instanceof EntityPlayerMP) {
                return (EntityPlayerMP) value;
            }
        }
        String[] fields = new String[]{"shootingEntity", "thrower", "owner", "caster"};
        for (int i = 0; i < fields.length; i++) {
            Object value = readField(entity, fields[i]);
            if (value instanceof EntityPlayerMP) {
                return (EntityPlayerMP) value;
            }
        }
        return null;
    }

    /**
     * False when the method is absent, throws, or returns anything other than a true Boolean.
     */
    private static boolean callBoolean(Object target, String method) {
        Object value = invokeNoArg(target, method);
        return value instanceof Boolean && ((Boolean) value).booleanValue();
    }

    /**
     * getMethod finds only public methods, including inherited ones. Any Throwable, including one
     * thrown by the invoked method itself, yields null.
     */
    private static Object invokeNoArg(Object target, String name) {
        if (target == null || name == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks from the runtime class up to, but not including, Object, because getDeclaredField
     * ignores inherited fields. A field that is found but cannot be read also moves the search to
     * the superclass.
     */
    private static Object readField(Object target, String name) {
        if (target == null || name == null) {
            return null;
        }
        Class<?> cls = target.getClass();
        while (cls != null && cls != Object.class) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (Throwable ignored) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Any Throwable from the accessor is swallowed and returned as null, so callers treat failure
     * like an absent entity.
     */
    private static Entity safeEntity(DamageSource source) {
        try {
            return source.func_76346_g();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses the same failure handling for the source's other entity accessor.
     */
    private static Entity safeSourceEntity(DamageSource source) {
        try {
            return source.func_76364_f();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A null type and a failed lookup both become an empty string, so callers can lowercase and
     * search it without null checks.
     */
    private static String safeDamageType(DamageSource source) {
        try {
            String s = source.func_76355_l();
            return s == null ? "" : s;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Unlike ids, categories keep every character; only spaces and hyphens become underscores. The
     * result is trimmed, uppercased and cut to 48 characters, so dragon fist becomes DRAGON_FIST.
     */
    private static String normalizeCategory(String category) {
        String s = category == null ? "" : category.trim().toUpperCase(Locale.ROOT);
        if (s.length() == 0) {
            return CAT_OTHER_SPECIAL;
        }
        s = s.replace(' ', '_').replace('-', '_');
        if (s.length() > 48) {
            s = s.substring(0, 48);
        }
        return s;
    }

    /**
     * Lowercases, turns spaces and hyphens into underscores, drops every character outside a-z,
     * 0-9 and underscore, and stops at 96 characters. Dragon-Fist Rush! becomes dragon_fist_rush.
     */
    private static String normalizeId(String id, String fallback) {
        String s = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
        s = s.replace(' ', '_').replace('-', '_');
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length() && out.length() < 96; i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_') {
                out.append(c);
            }
        }
        // An empty result retries with the fallback and a null fallback, so recursion stops after
        // one level; an empty fallback yields an empty id.
        if (out.length() == 0 && fallback != null) {
            return normalizeId(fallback, null);
        }
        return out.toString();
    }
}
