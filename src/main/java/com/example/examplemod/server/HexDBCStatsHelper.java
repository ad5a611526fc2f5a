/*
 * Reads and writes a player's body, ki and stamina stats through several optional sources, all
 * reached by reflection so that none is needed at compile time. Current values come first from the
 * persisted JRMC compound (found by getExistingPlayerPersisted), then from the live NPCDBC DBCData
 * object. Max values come first from DBCDataStats, then from a JGPlayerMP built over the persisted
 * compound, then from persisted max keys. Each reflective lookup runs lazily, at most once, and is
 * cached in static fields behind a "done" flag. Every failure degrades to -1, false, an empty
 * string or an unavailable reference instead of throwing. Writers update the persisted NBT, the
 * live DBCData field and JRMCoreH.setInt independently.
 */
package com.example.examplemod.server;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagByte;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagFloat;
import net.minecraft.nbt.NBTTagInt;
import net.minecraft.nbt.NBTTagLong;
import net.minecraft.nbt.NBTTagShort;

/**
 * Static-only utility; the private constructor keeps it from being instantiated, and all state
 * lives in the static lookup caches below.
 */
public final class HexDBCStatsHelper {
    /**
     * Looked up first directly in the entity data, then nested under "ForgeData"; it is only read,
     * never created.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";

    /**
     * Alias lists are scanned in order. Current reads take the first key present (readFirstInt),
     * and max reads take the first positive value (readFirstPositiveInt). The first entry of each
     * current list equals the authoritative key the setters write.
     */
    private static final String[] BODY_CUR_KEYS = {"jrmcBdy", "jrmcBdyCur", "jrmcBdyc"};
    private static final String[] BODY_MAX_KEYS = {"jrmcBdyF", "jrmcBdyMax", "jrmcBdyM"};
    private static final String[] KI_CUR_KEYS = {"jrmcEnrgy", "jrmcEnrgyCur", "jrmcEnrgyc", "jrmcKi", "jrmcKiCur", "jrmcKiC"};
    private static final String[] KI_MAX_KEYS = {"jrmcEnrgyF", "jrmcEnrgyMax", "jrmcEnrgyM", "jrmcKiF", "jrmcKiMax", "jrmcKiM"};
    private static final String[] STAMINA_CUR_KEYS = {"jrmcStamina", "jrmcStaminaCur", "jrmcStaminac", "jrmcSta", "jrmcStaCur", "jrmcStaC"};
    private static final String[] STAMINA_MAX_KEYS = {"jrmcStaminaF", "jrmcStaminaMax", "jrmcStaminaM", "jrmcStaF", "jrmcStaMax", "jrmcStaM"};

    /**
     * The flag is set before the lookup runs, so a failed lookup is never retried. On a throw,
     * every member below is reset to null together.
     */
    private static boolean npcdbcLookupDone = false;
    private static Method npcdbcGetData = null;
    private static Field npcdbcBodyField = null;
    private static Field npcdbcKiField = null;
    private static Field npcdbcStaminaField = null;
    private static Field npcdbcStatsField = null;
    private static Method npcdbcGetMaxBody = null;
    private static Method npcdbcGetMaxKi = null;
    private static Method npcdbcGetMaxStamina = null;
    private static Method npcdbcGetBodyPercentage = null;
    private static Method npcdbcGetMaxStat = null;
    private static Method npcdbcGetCurrentStat = null;

    /**
     * Holds whichever static two-argument JRMCoreH.getInt the scan in ensureJrmMethods finds
     * first; parameter order is decided at call time.
     */
    private static boolean jrmLookupDone = false;
    private static Method jrmGetInt = null;

    /**
     * Cached JRMCoreH.stat handle used by getTrainingShadowReference.
     */
    private static boolean jrmShadowLookupDone = false;
    private static Method jrmShadowStat = null;

    /**
     * Unlike the NPCDBC cache, each JG member is resolved on its own, so some may be null while
     * others are set.
     */
    private static boolean jgLookupDone = false;
    private static Constructor<?> jgCtorPlayer = null;
    private static Constructor<?> jgCtorPlayerMP = null;
    private static Method jgSetNbt = null;
    private static Method jgGetHealth = null;
    private static Method jgGetEnergy = null;
    private static Method jgGetStamina = null;
    private static Method jgGetHealthMax = null;
    private static Method jgGetEnergyMax = null;
    private static Method jgGetStaminaMax = null;
    private static Method jgGetRace = null;
    private static Method jgGetClassId = null;
    private static Method jgGetPowerType = null;
    private static Method jgGetAttributes = null;
    /**
     * Lives on JRMCoreH but is resolved inside ensureJgMethods, only after JGPlayerMP itself
     * loads.
     */
    private static Method jrmKiBoost = null;

    private HexDBCStatsHelper() {
    }

    /**
     * The three current readers share one pattern. They fetch DBCData and read a public int field,
     * returning -1 when the player is null, the class or field is missing, or the value is not a
     * Number.
     */
    public static int getNpcdbcBodyCurrent(EntityPlayer player) {
        Object data = getNpcdbcData(player);
        return readIntField(data, npcdbcBodyField, -1);
    }

    public static int getNpcdbcKiCurrent(EntityPlayer player) {
        Object data = getNpcdbcData(player);
        return readIntField(data, npcdbcKiField, -1);
    }

    public static int getNpcdbcStaminaCurrent(EntityPlayer player) {
        Object data = getNpcdbcData(player);
        return readIntField(data, npcdbcStaminaField, -1);
    }

    /**
     * Max readers go through the DBCData "stats" object and call a no-arg getter on it; any
     * missing link yields -1.
     */
    public static int getNpcdbcBodyMax(EntityPlayer player) {
        Object stats = getNpcdbcStats(player);
        return invokeInt(stats, npcdbcGetMaxBody, -1);
    }

    public static int getNpcdbcKiMax(EntityPlayer player) {
        Object stats = getNpcdbcStats(player);
        return invokeInt(stats, npcdbcGetMaxKi, -1);
    }

    public static int getNpcdbcStaminaMax(EntityPlayer player) {
        Object stats = getNpcdbcStats(player);
        return invokeInt(stats, npcdbcGetMaxStamina, -1);
    }

    /**
     * Returns DBCDataStats' own percentage as-is, unclamped; -1.0f when unavailable.
     * getBodyPercentage instead computes and clamps its own.
     */
    public static float getNpcdbcBodyPercentage(EntityPlayer player) {
        Object stats = getNpcdbcStats(player);
        return invokeFloat(stats, npcdbcGetBodyPercentage, -1.0f);
    }

    /**
     * statId is passed straight to DBCDataStats; its meaning is defined there.
     */
    public static int getNpcdbcMaxStat(EntityPlayer player, int statId) {
        Object stats = getNpcdbcStats(player);
        return invokeInt(stats, npcdbcGetMaxStat, statId, -1);
    }

    public static int getNpcdbcCurrentStat(EntityPlayer player, int statId) {
        Object stats = getNpcdbcStats(player);
        return invokeInt(stats, npcdbcGetCurrentStat, statId, -1);
    }

    // --- HP ---
    public static int getBodyCurrent(EntityPlayer player) {
        // Prefere o valor JRMC persistido; NPCDBC como fallback.
        int v = readFirstInt(getExistingPlayerPersisted(player), BODY_CUR_KEYS, -1);
        // Zero is accepted (>= 0), so a knocked-out player reads 0 from NBT instead of falling
        // through to NPCDBC.
        if (v >= 0) {
            return v;
        }
        // Reached only when no body alias exists in the persisted compound, or the compound itself
        // is absent.
        v = getNpcdbcBodyCurrent(player);
        if (v >= 0) {
            return v;
        }
        // -1 signals that neither source had a value; percentage100 turns it into -1.0f.
        return -1;
    }

    public static int getBodyMax(EntityPlayer player) {
        // Preferir DBCDataStats do NPCDBC.
        int v = getNpcdbcBodyMax(player);
        // Max uses > 0, unlike current. A zero max is treated as missing, since it would make
        // percentages undefined.
        if (v > 0) {
            return v;
        }
        // Fallback via JGPlayerMP quando os dados JRMC estão inicializados.
        if (hasInitializedJrmData(player)) {
            // Kind 0 selects getHealthMax. This runs only when the persisted keys that
            // createJgPlayer also requires are present.
            v = getJgMax(player, 0);
            if (v > 0) {
                return v;
            }
        }
        // Fallback: persisted direto. Apenas usa PlayerPersisted existentes,
        // sem criar o container.
        return readMaxFallbackExistingOnly(player, BODY_MAX_KEYS);
    }

    public static float getBodyPercentage(EntityPlayer player) {
        // Example: current 50 and max 200 give 25.0f. If either side is -1, or max is 0, the
        // result is -1.0f.
        return percentage100(getBodyCurrent(player), getBodyMax(player));
    }

    // --- KI ---
    public static int getKiCurrent(EntityPlayer player) {
        // Ki/Stamina priorizam o persisted existente; NPCDBC como fallback.
        int v = readFirstInt(getExistingPlayerPersisted(player), KI_CUR_KEYS, -1);
        // Same >= 0 rule as body: a stored ki of 0 is returned as 0.
        if (v >= 0) {
            return v;
        }
        v = getNpcdbcKiCurrent(player);
        if (v >= 0) {
            return v;
        }
        return -1;
    }

    public static int getKiMax(EntityPlayer player) {
        // Preferir NPCDBC; JGPlayerMP e persisted como fallback.
        int v = getNpcdbcKiMax(player);
        if (v > 0) {
            return v;
        }
        if (hasInitializedJrmData(player)) {
            // Kind 1 also feeds the skill-based ki boost from getKiBoost into getEnergyMax.
            v = getJgMax(player, 1);
            if (v > 0) {
                return v;
            }
        }
        return readMaxFallbackExistingOnly(player, KI_MAX_KEYS);
    }

    public static float getKiPercentage(EntityPlayer player) {
        return percentage100(getKiCurrent(player), getKiMax(player));
    }

    // --- STAMINA ---
    public static int getStaminaCurrent(EntityPlayer player) {
        // Prefere o valor persistido; NPCDBC como fallback.
        int v = readFirstInt(getExistingPlayerPersisted(player), STAMINA_CUR_KEYS, -1);
        // A persisted stamina of 0 stops the search here.
        if (v >= 0) {
            return v;
        }
        v = getNpcdbcStaminaCurrent(player);
        if (v >= 0) {
            return v;
        }
        return -1;
    }

    public static int getStaminaMax(EntityPlayer player) {
        // Preferir NPCDBC; JGPlayerMP e persisted como fallback.
        int v = getNpcdbcStaminaMax(player);
        if (v > 0) {
            return v;
        }
        if (hasInitializedJrmData(player)) {
            // Kind 2 selects getStaminaMax, which takes no boost argument.
            v = getJgMax(player, 2);
            if (v > 0) {
                return v;
            }
        }
        return readMaxFallbackExistingOnly(player, STAMINA_MAX_KEYS);
    }

    public static float getStaminaPercentage(EntityPlayer player) {
        return percentage100(getStaminaCurrent(player), getStaminaMax(player));
    }

    /**
     * Max is read first so the write can be capped. When max is unknown (-1), only the lower bound
     * of 0 applies.
     */
    public static boolean setBodyCurrentExisting(EntityPlayer player, int value) {
        int max = getBodyMax(player);
        return setCurrentExisting(player, value, max, BODY_CUR_KEYS, "jrmcBdy", 0);
    }

    public static boolean setKiCurrentExisting(EntityPlayer player, int value) {
        int max = getKiMax(player);
        return setCurrentExisting(player, value, max, KI_CUR_KEYS, "jrmcEnrgy", 1);
    }

    public static boolean setStaminaCurrentExisting(EntityPlayer player, int value) {
        int max = getStaminaMax(player);
        return setCurrentExisting(player, value, max, STAMINA_CUR_KEYS, "jrmcStamina", 2);
    }

    /**
     * Refuses when JRM data is uninitialized or no persisted compound exists, so the container is
     * never created here. Persisted NBT, the live DBCData field and JRMCoreH.setInt are each
     * written in their own try, so one failure does not block the others.
     */
    private static boolean setCurrentExisting(EntityPlayer player, int value, int max, String[] aliases, String authoritativeKey, int kind) {
        if (player == null || !hasInitializedJrmData(player)) {
            return false;
        }
        NBTTagCompound persisted = getExistingPlayerPersisted(player);
        if (persisted == null) {
            return false;
        }
        // Example: value -5 becomes 0; value 500 with max 300 becomes 300; value 500 with max -1
        // stays 500.
        value = Math.max(0, value);
        if (max > 0 && value > max) {
            value = max;
        }

        boolean wrote = false;
        try {
            // The authoritative key is written even if it was absent. Aliases below are
            // overwritten only when they already exist, so no new alias keys appear.
            persisted.func_74768_a(authoritativeKey, value);
            wrote = true;
            if (aliases != null) {
                for (int i = 0; i < aliases.length; i++) {
                    String key = aliases[i];
                    // The authoritative key is also the first alias, so it is written twice with
                    // the same value.
                    if (key != null && persisted.func_150297_b(key, 99)) {
                        persisted.func_74768_a(key, value);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Mantém o objeto DBC vivo do NPCDBC coerente quando ainda existe.
        try {
            Object data = getNpcdbcData(player);
            // Kind 0 selects body and 1 ki; any other value falls to stamina.
            Field live = kind == 0 ? npcdbcBodyField : kind == 1 ? npcdbcKiField : npcdbcStaminaField;
            if (data != null && live != null) {
                // setInt requires an int-typed field. Any other type throws, which is swallowed,
                // leaving wrote unchanged for this step.
                live.setInt(data, value);
                wrote = true;
            }
        } catch (Throwable ignored) {
        }

        // Mantém o cache/API do JRMCoreH coerente.
        try {
            // Looked up on every call rather than cached; when the class is absent this step is
            // skipped silently.
            Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method setInt = h.getMethod("setInt", int.class, EntityPlayer.class, String.class);
            setInt.invoke(null, Integer.valueOf(value), player, authoritativeKey);
            wrote = true;
        } catch (Throwable ignored) {
        }
        // True if any one of the three channels succeeded. It does not confirm that all three
        // agree.
        return wrote;
    }

    /**
     * Retorna o byte jrmcAlv existente quando presente, ou -1 quando ausente.
     */
    public static int getJrmAliveStateExisting(EntityPlayer player) {
        // The type-aware presence check comes first, so a missing key returns -1 rather than a
        // default byte.
        NBTTagCompound persisted = getExistingPlayerPersisted(player);
        if (persisted == null || !persisted.func_150297_b("jrmcAlv", 99)) {
            return -1;
        }
        try {
            // The stored byte is widened to int, so results lie in -128..127, with -1 also used
            // for "absent".
            return persisted.func_74771_c("jrmcAlv");
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Quando jrmcAlv vale 1 e o Body atual é 0, restaura o Body ao máximo.
     * Não altera Ki/Stamina.
     */
    public static boolean repairNormalDbcDeathBodyIfZero(EntityPlayer player) {
        // Acts only on initialized JRM data. A body that is already positive returns true without
        // writing anything.
        if (player == null || !hasInitializedJrmData(player)) {
            return false;
        }
        // Any alive value other than 1, including the -1 for absent, leaves the player untouched.
        if (getJrmAliveStateExisting(player) != 1) {
            return false;
        }
        int body = getBodyCurrent(player);
        if (body > 0) {
            return true;
        }
        // Without a positive max there is nothing to restore to, so the method reports failure.
        int max = getBodyMax(player);
        if (max <= 0) {
            return false;
        }
        // Re-reads the body after writing. Because getBodyCurrent prefers persisted NBT, this
        // check reflects the persisted write whenever that compound holds a body key.
        return setBodyCurrentExisting(player, max) && getBodyCurrent(player) > 0;
    }

    /**
     * Define o Body como 1 e limpa as flags de morte/dano do JRMC e o estado de morte vanilla.
     * Não altera Ki nem Stamina.
     */
    public static boolean restoreSurvivalKnockout(EntityPlayer player) {
        // Same guards as setCurrentExisting: initialized data and an existing persisted compound
        // are both required, and nothing is created.
        if (player == null || !hasInitializedJrmData(player)) {
            return false;
        }
        NBTTagCompound persisted = getExistingPlayerPersisted(player);
        if (persisted == null) {
            return false;
        }

        // Body = 1 on the authoritative key and on every existing alias.
        try {
            // Written unconditionally. The loop below then rewrites it, along with the other
            // aliases that already exist.
            persisted.func_74768_a("jrmcBdy", 1);
        } catch (Throwable ignored) {
        }
        for (int i = 0; i < BODY_CUR_KEYS.length; i++) {
            String key = BODY_CUR_KEYS[i];
            try {
                if (persisted.func_150297_b(key, 99)) {
                    persisted.func_74768_a(key, 1);
                }
            } catch (Throwable ignored) {
            }
        }

        // Keep the live NPCDBC object coherent with the persisted NBT.
        try {
            // Mirrors the persisted write into DBCData when NPCDBC is loaded; otherwise this is
            // skipped.
            Object data = getNpcdbcData(player);
            if (data != null && npcdbcBodyField != null) {
                npcdbcBodyField.setInt(data, 1);
            }
        } catch (Throwable ignored) {
        }

        // Keep the JRMCoreH API cache coherent: body, alive flag, revive timer and last damage.
        try {
            // setByte and the two resets sit in nested tries so their failures don't undo the body
            // write. If setInt itself cannot be found, none of the four calls run.
            Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method setInt = h.getMethod("setInt", int.class, EntityPlayer.class, String.class);
            setInt.invoke(null, Integer.valueOf(1), player, "jrmcBdy");
            try {
                Method setByte = h.getMethod("setByte", byte.class, EntityPlayer.class, String.class);
                setByte.invoke(null, Byte.valueOf((byte) 0), player, "jrmcAlv");
            } catch (Throwable ignored) {
            }
            try { setInt.invoke(null, Integer.valueOf(0), player, "jrmcReviveTmer"); } catch (Throwable ignored) {}
            try { setInt.invoke(null, Integer.valueOf(0), player, "jrmcLastDamageReceived"); } catch (Throwable ignored) {}
        } catch (Throwable ignored) {
        }

        // Clear the alive/dead and damage flags straight on the persisted container as well.
        try { persisted.func_74774_a("jrmcAlv", (byte) 0); } catch (Throwable ignored) {}
        // Each persisted flag is written in its own try so a failure on one leaves the rest to be
        // applied.
        try { persisted.func_74757_a("jrmcDamaged", false); } catch (Throwable ignored) {}
        try { persisted.func_74768_a("jrmcLastDamageReceived", 0); } catch (Throwable ignored) {}
        try { persisted.func_74768_a("jrmcReviveTmer", 0); } catch (Throwable ignored) {}

        // Reset the vanilla death state (health, dead flag, death time, fall distance).
        try { player.func_70606_j(1.0F); } catch (Throwable ignored) {}
        try { player.field_70128_L = false; } catch (Throwable ignored) {}
        try { player.field_70725_aQ = 0; } catch (Throwable ignored) {}
        try { player.field_70143_R = 0.0F; } catch (Throwable ignored) {}

        // Success is judged only by the body read-back, not by whether the flag and vanilla resets
        // took.
        return getBodyCurrent(player) > 0;
    }

    // -------------------------------------------------------------------------
    // JG fallback via JGPlayerMP
    // -------------------------------------------------------------------------

    private static Method jgHealthMethod() { ensureJgMethods(); return jgGetHealth; }
    /**
     * Each wrapper forces the JG lookup before returning the cached getter, which may still be
     * null.
     */
    private static Method jgEnergyMethod() { ensureJgMethods(); return jgGetEnergy; }
    private static Method jgStaminaMethod() { ensureJgMethods(); return jgGetStamina; }

    /**
     * Builds a fresh JG instance per call. Negative numeric results are clamped to 0; non-numeric
     * results give -1.
     */
    private static int getJgCurrent(EntityPlayer player, Method getter) {
        if (player == null || getter == null) return -1;
        Object jg = createJgPlayer(player);
        if (jg == null) return -1;
        try {
            Object out = getter.invoke(jg);
            return out instanceof Number ? Math.max(0, ((Number) out).intValue()) : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Gathers race, class, power type and the attribute array from a fresh JG instance, then calls
     * the matching max getter with them.
     */
    private static int getJgMax(EntityPlayer player, int kind) {
        // kind: 0=HP 1=KI 2=SP
        if (player == null) return -1;
        ensureJgMethods();

        Object jg = createJgPlayer(player);
        if (jg == null) return -1;

        // All four inputs are needed for any kind, so one missing getter disables every JG max.
        if (jgGetRace == null || jgGetClassId == null || jgGetPowerType == null || jgGetAttributes == null) return -1;
        try {
            // Narrowed to byte to fit the (byte, byte, byte, int[]) signatures resolved in
            // ensureJgMethods. A null result throws here and yields -1.
            byte race = ((Number) jgGetRace.invoke(jg)).byteValue();
            byte classId = ((Number) jgGetClassId.invoke(jg)).byteValue();
            byte powerType = ((Number) jgGetPowerType.invoke(jg)).byteValue();
            Object attrsObj = jgGetAttributes.invoke(jg);
            if (!(attrsObj instanceof int[])) return -1;
            int[] attrs = (int[]) attrsObj;

            Object out;
            if (kind == 0 && jgGetHealthMax != null) {
                // Method.invoke autoboxes the bytes, and the boxed Bytes match the primitive byte
                // parameters.
                out = jgGetHealthMax.invoke(jg, race, classId, powerType, attrs);
            } else if (kind == 1 && jgGetEnergyMax != null) {
                // When no boost method exists, 0.0f is passed, so the energy max is computed
                // without a boost.
                float kiBoost = getKiBoost(player, powerType);
                out = jgGetEnergyMax.invoke(jg, race, classId, powerType, attrs, kiBoost);
            } else if (kind == 2 && jgGetStaminaMax != null) {
                out = jgGetStaminaMax.invoke(jg, race, classId, powerType, attrs);
            } else {
                return -1;
            }

            // Fractional results are truncated by intValue.
            return out instanceof Number ? ((Number) out).intValue() : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Returns 0.0f for any failure, so callers never need to special-case a missing boost.
     */
    private static float getKiBoost(EntityPlayer player, int powerType) {
        ensureJgMethods();
        if (jrmKiBoost == null || player == null) return 0.0f;
        try {
            Object out = jrmKiBoost.invoke(null, player, powerType);
            return out instanceof Number ? ((Number) out).floatValue() : 0.0f;
        } catch (Throwable ignored) {
            return 0.0f;
        }
    }

    /**
     * Prefers the EntityPlayerMP constructor for server players and falls back to the EntityPlayer
     * one. The existing persisted compound is then handed to the instance.
     */
    private static Object createJgPlayer(EntityPlayer player) {
        if (player == null) return null;
        if (!hasInitializedJrmData(player)) return null;
        ensureJgMethods();

        NBTTagCompound existing = getExistingPlayerPersisted(player);
        if (existing == null) return null;

        try {
            Object out = null;
            if (player instanceof EntityPlayerMP && jgCtorPlayerMP != null) {
                out = jgCtorPlayerMP.newInstance(player);
            } else if (jgCtorPlayer != null) {
                out = jgCtorPlayer.newInstance(player);
            }
            // Both constructors can be missing, in which case out stays null.
            if (out == null) return null;

            // Injeta no JG o NBT persistido existente.
            if (jgSetNbt != null) {
                // If setNBT exists but throws, null is returned rather than an instance without
                // the player's stats. If setNBT does not exist, the instance is returned without
                // injection.
                try {
                    jgSetNbt.invoke(out, existing);
                } catch (Throwable ignored) {
                    return null;
                }
            }
            return out;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Each member is resolved in its own try, so one missing signature leaves the others usable. A
     * missing JGPlayerMP class leaves all of them null.
     */
    private static void ensureJgMethods() {
        if (jgLookupDone) return;
        jgLookupDone = true;
        try {
            Class<?> c = Class.forName("JinRyuu.JRMCore.server.JGPlayerMP");
            try { jgCtorPlayer = c.getConstructor(EntityPlayer.class); } catch (Throwable ignored) {}
            try { jgCtorPlayerMP = c.getConstructor(EntityPlayerMP.class); } catch (Throwable ignored) {}
            try { jgSetNbt = c.getMethod("setNBT", NBTTagCompound.class); } catch (Throwable ignored) {}

            try { jgGetHealth = c.getMethod("getHealth"); } catch (Throwable ignored) {}
            try { jgGetEnergy = c.getMethod("getEnergy"); } catch (Throwable ignored) {}
            try { jgGetStamina = c.getMethod("getStamina"); } catch (Throwable ignored) {}

            try { jgGetHealthMax = c.getMethod("getHealthMax", byte.class, byte.class, byte.class, int[].class); } catch (Throwable ignored) {}
            try { jgGetEnergyMax = c.getMethod("getEnergyMax", byte.class, byte.class, byte.class, int[].class, float.class); } catch (Throwable ignored) {}
            try { jgGetStaminaMax = c.getMethod("getStaminaMax", byte.class, byte.class, byte.class, int[].class); } catch (Throwable ignored) {}

            try { jgGetRace = c.getMethod("getRace"); } catch (Throwable ignored) {}
            try { jgGetClassId = c.getMethod("getClassID"); } catch (Throwable ignored) {}
            try { jgGetPowerType = c.getMethod("getPowerType"); } catch (Throwable ignored) {}
            try { jgGetAttributes = c.getMethod("getAttributes"); } catch (Throwable ignored) {}

            try {
                Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
                // Resolved only if JGPlayerMP loaded, since it sits inside the outer try.
                jrmKiBoost = h.getMethod("SklLvl_KiBs", EntityPlayer.class, int.class);
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {
        }
    }

    /**
     * Calls the static DBCData.get(player); any exception from it becomes null.
     */
    private static Object getNpcdbcData(EntityPlayer player) {
        if (player == null) {
            return null;
        }
        ensureNpcdbcMethods();
        if (npcdbcGetData == null) {
            return null;
        }
        try {
            return npcdbcGetData.invoke(null, player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the public "stats" field of DBCData. Every max and percentage reader depends on this
     * object.
     */
    private static Object getNpcdbcStats(EntityPlayer player) {
        Object data = getNpcdbcData(player);
        if (data == null || npcdbcStatsField == null) {
            return null;
        }
        try {
            return npcdbcStatsField.get(data);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * All-or-nothing for methods: if any getMethod or class load throws, every cached member is
     * nulled. Fields come from field(), which returns null instead of throwing, so a missing field
     * alone does not reset the rest.
     */
    private static void ensureNpcdbcMethods() {
        if (npcdbcLookupDone) {
            return;
        }
        npcdbcLookupDone = true;
        try {
            Class<?> dataClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCData");
            npcdbcGetData = dataClass.getMethod("get", EntityPlayer.class);
            npcdbcBodyField = field(dataClass, "Body");
            npcdbcKiField = field(dataClass, "Ki");
            npcdbcStaminaField = field(dataClass, "Stamina");
            npcdbcStatsField = field(dataClass, "stats");

            Class<?> statsClass = Class.forName("kamkeel.npcdbc.data.dbcdata.DBCDataStats");
            npcdbcGetMaxBody = statsClass.getMethod("getMaxBody");
            npcdbcGetMaxKi = statsClass.getMethod("getMaxKi");
            npcdbcGetMaxStamina = statsClass.getMethod("getMaxStamina");
            npcdbcGetBodyPercentage = statsClass.getMethod("getCurrentBodyPercentage");
            // Accessors by statID on the stats object
            npcdbcGetMaxStat = statsClass.getMethod("getMaxStat", int.class);
            npcdbcGetCurrentStat = statsClass.getMethod("getCurrentStat", int.class);
        } catch (Throwable ignored) {
            npcdbcGetData = null;
            npcdbcBodyField = null;
            npcdbcKiField = null;
            npcdbcStaminaField = null;
            npcdbcStatsField = null;
            npcdbcGetMaxBody = null;
            npcdbcGetMaxKi = null;
            npcdbcGetMaxStamina = null;
            npcdbcGetBodyPercentage = null;
            npcdbcGetMaxStat = null;
            npcdbcGetCurrentStat = null;
        }
    }

    /**
     * getField finds only public fields, inherited ones included. setAccessible is applied anyway
     * before the Field is cached.
     */
    private static Field field(Class<?> owner, String name) {
        try {
            Field f = owner.getField(name);
            f.setAccessible(true);
            return f;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns fallback on a null target or field, a non-Number value, or any exception; wider
     * numbers are narrowed by intValue.
     */
    private static int readIntField(Object target, Field field, int fallback) {
        if (target == null || field == null) {
            return fallback;
        }
        try {
            Object out = field.get(target);
            if (!(out instanceof Number)) {
                return fallback;
            }
            return ((Number) out).intValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Same contract as readIntField, applied to a no-argument method result.
     */
    private static int invokeInt(Object target, Method method, int fallback) {
        if (target == null || method == null) {
            return fallback;
        }
        try {
            Object out = method.invoke(target);
            if (!(out instanceof Number)) {
                return fallback;
            }
            return ((Number) out).intValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static int invokeInt(Object target, Method method, int arg, int fallback) {
        if (target == null || method == null) return fallback;
        try {
            // The int argument is autoboxed to Integer, which invoke unboxes to match an int
            // parameter.
            Object out = method.invoke(target, arg);
            if (!(out instanceof Number)) return fallback;
            return ((Number) out).intValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Float variant of invokeInt; non-Number results and exceptions return the fallback.
     */
    private static float invokeFloat(Object target, Method method, float fallback) {
        if (target == null || method == null) {
            return fallback;
        }
        try {
            Object out = method.invoke(target);
            if (!(out instanceof Number)) {
                return fallback;
            }
            return ((Number) out).floatValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Equivalent to readFirstInt over the existing persisted compound; a null player or key list
     * gives -1.
     */
    private static int readCurrentFallback(EntityPlayer player, String[] keys) {
        if (player == null || keys == null) {
            return -1;
        }
        return readFirstInt(getExistingPlayerPersisted(player), keys, -1);
    }

    /**
     * Delegates directly, so it also never creates the persisted compound.
     */
    private static int readMaxFallback(EntityPlayer player, String[] keys) {
        return readMaxFallbackExistingOnly(player, keys);
    }

    private static int readMaxFallbackExistingOnly(EntityPlayer player, String[] keys) {
        if (player == null || keys == null) {
            return -1;
        }
        // Zero and negative stored max values are skipped in favour of later aliases; if none is
        // positive, the result is -1.
        return readFirstPositiveInt(getExistingPlayerPersisted(player), keys, -1);
    }

    /**
     * The multiplication is done in float so a large current cannot overflow int. Example: cur
     * 300, max 200 gives 150, clamped to 100.0f.
     */
    private static float percentage100(int cur, int max) {
        if (cur < 0 || max <= 0) {
            return -1.0f;
        }
        float pct = (cur * 100.0f) / max;
        if (pct < 0.0f) {
            pct = 0.0f;
        }
        if (pct > 100.0f) {
            pct = 100.0f;
        }
        return pct;
    }

    /**
     * Scans the public methods for a static getInt taking a player and a String in either order.
     * The first match is kept; getMethods returns methods in no particular order.
     */
    private static void ensureJrmMethods() {
        if (jrmLookupDone) return;
        jrmLookupDone = true;
        try {
            Class<?> c = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            Method[] methods = c.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (!Modifier.isStatic(m.getModifiers())) continue;
                if (!"getInt".equals(m.getName())) continue;
                Class<?>[] pt = m.getParameterTypes();
                if (pt.length != 2) continue;

                boolean playerFirst = EntityPlayer.class.isAssignableFrom(pt[0]) && pt[1] == String.class;
                boolean keyFirst = pt[0] == String.class && EntityPlayer.class.isAssignableFrom(pt[1]);
                if (playerFirst || keyFirst) {
                    jrmGetInt = m;
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses Integer.MIN_VALUE as the failure sentinel rather than -1, so a stored -1 stays
     * distinguishable. The argument order is chosen by checking the first parameter type.
     */
    private static int jrmGetIntSafe(EntityPlayer player, String key) {
        if (player == null || key == null) return Integer.MIN_VALUE;
        ensureJrmMethods();
        if (jrmGetInt == null) return Integer.MIN_VALUE;
        try {
            Class<?>[] pt = jrmGetInt.getParameterTypes();
            Object out;
            if (EntityPlayer.class.isAssignableFrom(pt[0])) {
                out = jrmGetInt.invoke(null, player, key);
            } else {
                out = jrmGetInt.invoke(null, key, player);
            }
            if (!(out instanceof Number)) return Integer.MIN_VALUE;
            return ((Number) out).intValue();
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Leitura passiva do bloco JRMC persistido. Não cria PlayerPersisted e não chama setInt/getInt.
     */
    private static NBTTagCompound getExistingPlayerPersisted(EntityPlayer player) {
        // The top-level key wins when present; otherwise the ForgeData nesting is tried. A missing
        // compound at either level returns null.
        if (player == null) return null;
        try {
            NBTTagCompound data = player.getEntityData();
            if (data == null) return null;

            if (data.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
                return data.func_74775_l(TAG_PLAYER_PERSISTED);
            }

            if (!data.func_150297_b("ForgeData", 10)) {
                return null;
            }
            NBTTagCompound forgeData = data.func_74775_l("ForgeData");
            if (forgeData == null || !forgeData.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
                return null;
            }
            return forgeData.func_74775_l(TAG_PLAYER_PERSISTED);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Builds "race:state:state2:form", e.g. race 1, states 2 and 0 and form "x" give "1:2:0:x".
     * Missing ints appear as -1, and an empty string means no compound or an error.
     */
    public static String getTransformationSignature(EntityPlayer player) {
        NBTTagCompound p = getExistingPlayerPersisted(player);
        if (p == null) return "";
        try {
            int race = readNbtInt(p, "jrmcRace", -1);
            int state = readNbtInt(p, "jrmcState", -1);
            int state2 = readNbtInt(p, "jrmcState2", -1);
            String form = p.func_74764_b("jrmcSSltX") ? p.func_74779_i("jrmcSSltX") : "";
            if (form == null) form = "";
            // Caps the form text at 96 characters so the signature length is bounded.
            if (form.length() > 96) form = form.substring(0, 96);
            return race + ":" + state + ":" + state2 + ":" + form;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Requires all six keys plus either strength key. Setters, knockout repair and every JG path
     * use this as their guard.
     */
    public static boolean hasInitializedJrmData(EntityPlayer player) {
        NBTTagCompound p = getExistingPlayerPersisted(player);
        if (p == null) return false;
        try {
            return p.func_74764_b("jrmcBdy")
                && p.func_74764_b("jrmcEnrgy")
                && p.func_74764_b("jrmcStamina")
                && p.func_74764_b("jrmcRace")
                && p.func_74764_b("jrmcPwrtyp")
                && p.func_74764_b("jrmcClass")
                && (p.func_74764_b("jrmcStrI") || p.func_74764_b("jrmcStr"));
        } catch (Throwable ignored) {
            return false;
        }
    }

    // -------------------------------------------------------------------------
    // HexDBC/JRM shadow-clone bridge
    // -------------------------------------------------------------------------

    public static final class TrainingShadowReference {
        /**
         * Immutable result. When available is false, damage and maxHealth are both -1.
         */
        public final int damage;
        public final int maxHealth;
        public final boolean available;

        private TrainingShadowReference(int damage, int maxHealth, boolean available) {
            this.damage = damage;
            this.maxHealth = maxHealth;
            this.available = available;
        }

        /**
         * Single factory for the failure case, so every early return produces the same -1/-1/false
         * shape.
         */
        private static TrainingShadowReference unavailable() {
            return new TrainingShadowReference(-1, -1, false);
        }
    }

    /**
     * Calcula dano e vida de referência do shadow-clone via JRMCoreH.stat, a partir
     * de Strength e Constitution persistidos. A entidade passada ao JRMCoreH.stat é o
     * próprio player.
     */
    public static TrainingShadowReference getTrainingShadowReference(EntityPlayer player) {
        // Reads strength and constitution from persisted NBT and passes the player itself as the
        // entity argument to JRMCoreH.stat.
        if (player == null || !hasInitializedJrmData(player)) {
            return TrainingShadowReference.unavailable();
        }
        NBTTagCompound nbt = getExistingPlayerPersisted(player);
        if (nbt == null) {
            return TrainingShadowReference.unavailable();
        }
        // Tries the I-suffixed key first, then the plain key, and finally -1.
        int str = readNbtInt(nbt, "jrmcStrI", readNbtInt(nbt, "jrmcStr", -1));
        int con = readNbtInt(nbt, "jrmcCnsI", readNbtInt(nbt, "jrmcCns", -1));
        // Power type, race and class default to 0 when absent. The guard above already requires
        // those keys to exist.
        int powerType = readNbtInt(nbt, "jrmcPwrtyp", 0);
        int race = readNbtInt(nbt, "jrmcRace", 0);
        int classId = readNbtInt(nbt, "jrmcClass", 0);
        // Non-positive attributes mean no usable reference, so stat is never called with them.
        if (str <= 0 || con <= 0) {
            return TrainingShadowReference.unavailable();
        }
        ensureJrmShadowMethod();
        if (jrmShadowStat == null) {
            return TrainingShadowReference.unavailable();
        }
        try {
            // The two calls differ only in their selector arguments (0/0 versus 2/2) and the
            // attribute passed (strength versus constitution).
            Object damageStat = jrmShadowStat.invoke(null, player, Integer.valueOf(0), Integer.valueOf(powerType), Integer.valueOf(0),
                Integer.valueOf(str), Integer.valueOf(race), Integer.valueOf(classId), Float.valueOf(0.0f));
            Object healthStat = jrmShadowStat.invoke(null, player, Integer.valueOf(2), Integer.valueOf(powerType), Integer.valueOf(2),
                Integer.valueOf(con), Integer.valueOf(race), Integer.valueOf(classId), Float.valueOf(0.0f));
            if (!(damageStat instanceof Number) || !(healthStat instanceof Number)) {
                return TrainingShadowReference.unavailable();
            }
            // Damage is floored at 1 so a reference clone always deals some damage.
            int damage = Math.max(1, ((Number) damageStat).intValue());
            // Health is doubled in long arithmetic. Example: stat 1500 gives 3000; stat 0 becomes
            // 1 and then 2; stat Integer.MAX_VALUE gives 4294967294, which is clamped to
            // Integer.MAX_VALUE below.
            long hpLong = Math.max(2L, (long) Math.max(1, ((Number) healthStat).intValue()) * 2L);
            int maxHealth = hpLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) hpLong;
            return new TrainingShadowReference(damage, maxHealth, true);
        } catch (Throwable ignored) {
            return TrainingShadowReference.unavailable();
        }
    }

    /**
     * Resolved once. A missing class or signature leaves the handle null, and the shadow reference
     * then stays unavailable.
     */
    private static void ensureJrmShadowMethod() {
        if (jrmShadowLookupDone) return;
        jrmShadowLookupDone = true;
        try {
            Class<?> h = Class.forName("JinRyuu.JRMCore.JRMCoreH");
            jrmShadowStat = h.getMethod("stat", Entity.class, int.class, int.class, int.class,
                int.class, int.class, int.class, float.class);
        } catch (Throwable ignored) {
            jrmShadowStat = null;
        }
    }

    /**
     * Integer.MIN_VALUE marks a missing key, so a stored MIN_VALUE is skipped exactly like an
     * absent one.
     */
    private static int readFirstInt(NBTTagCompound nbt, String[] keys, int fallback) {
        if (nbt == null || keys == null) {
            return fallback;
        }
        for (int i = 0; i < keys.length; i++) {
            int v = readNbtInt(nbt, keys[i], Integer.MIN_VALUE);
            if (v != Integer.MIN_VALUE) {
                return v;
            }
        }
        return fallback;
    }

    /**
     * Example: jrmcBdyF = 0 and jrmcBdyMax = 500 give 500, because zero is skipped and the next
     * alias is tried.
     */
    private static int readFirstPositiveInt(NBTTagCompound nbt, String[] keys, int fallback) {
        if (nbt == null || keys == null) {
            return fallback;
        }
        for (int i = 0; i < keys.length; i++) {
            int v = readNbtInt(nbt, keys[i], Integer.MIN_VALUE);
            if (v > 0) {
                return v;
            }
        }
        return fallback;
    }

    /**
     * Accepts any numeric tag type. Longs are truncated by the cast, floats and doubles rounded
     * (2.5 gives 3, -2.5 gives -2), and other tag types go through the compound's own int getter.
     */
    private static int readNbtInt(NBTTagCompound nbt, String key, int fallback) {
        if (nbt == null || key == null || !nbt.func_74764_b(key)) {
            return fallback;
        }
        try {
            NBTBase b = nbt.func_74781_a(key);
            if (b instanceof NBTTagInt) return ((NBTTagInt) b).func_150287_d();
            if (b instanceof NBTTagLong) return (int) ((NBTTagLong) b).func_150291_c();
            if (b instanceof NBTTagFloat) return Math.round(((NBTTagFloat) b).func_150288_h());
            if (b instanceof NBTTagDouble) return (int) Math.round(((NBTTagDouble) b).func_150286_g());
            if (b instanceof NBTTagShort) return ((NBTTagShort) b).func_150289_e();
            if (b instanceof NBTTagByte) return ((NBTTagByte) b).func_150290_f();
            return nbt.func_74762_e(key);
        } catch (Throwable ignored) {
            return fallback;
        }
    }
}
