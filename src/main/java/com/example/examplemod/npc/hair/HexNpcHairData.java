/*
 * Builds, copies and stores hair-profile NBT compounds in an entity's own data. createProfile
 * assembles a profile. apply, snapshot and clear move an NPC's profile in and out of NPC_TAG,
 * while copyFromPlayer and storePlayerProfile do the same for players under PLAYER_TAG. Profiles
 * enter and leave as copies, so a caller editing a returned or passed tag never changes what the
 * entity holds. findEntity and applyBaseHairSetup reach into display objects by reflection through
 * readField, writeField and invoke, which turn failed lookups or access into null or a logged line
 * instead of an exception.
 */
package com.example.examplemod.npc.hair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Hex Hair profiles: the NBT the customiser edits, kept in an entity's own data.
 * NPCs keep theirs under {@link #NPC_TAG}; players under {@link #PLAYER_TAG}, in PlayerPersisted when the
 * profile is set to persist.
 */
public final class HexNpcHairData {
    public static final String NPC_TAG = "HexNpcHair";
    public static final String PLAYER_TAG = "HexHair";

    private HexNpcHairData() {}

    /**
     * Every profile built here has Persist set to true, so storePlayerProfile files it under
     * PlayerPersisted unless the caller clears that flag afterwards. Null strings get defaults:
     * "off" for Mode, OverlayMode and AnimMode, "back" for OverlayAxis, and empty for
     * OverrideCode. Numbers are stored as given, with no clamping or range check.
     */
    public static NBTTagCompound createProfile(boolean enabled, String mode, int color, int color2, int color3, int color4,
                                               String overlayMode, String overlayAxis, int splitPct, int gradientSteps,
                                               String animMode, int animSpeedPct, int multiSeed, String overrideCode,
                                               boolean ssj4FurEnabled, int ssj4FurColor, boolean ssj4FurAnimEnabled) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74757_a("Enabled", enabled);
        tag.func_74757_a("Persist", true);
        tag.func_74778_a("Mode", mode == null ? "off" : mode);
        tag.func_74768_a("Color", color);
        tag.func_74768_a("Color2", color2);
        tag.func_74768_a("Color3", color3);
        tag.func_74768_a("Color4", color4);
        tag.func_74778_a("OverlayMode", overlayMode == null ? "off" : overlayMode);
        tag.func_74778_a("OverlayAxis", overlayAxis == null ? "back" : overlayAxis);
        tag.func_74768_a("SplitPct", splitPct);
        tag.func_74768_a("GradientSteps", gradientSteps);
        tag.func_74778_a("AnimMode", animMode == null ? "off" : animMode);
        tag.func_74768_a("AnimSpeedPct", animSpeedPct);
        tag.func_74768_a("MultiSeed", multiSeed);
        tag.func_74778_a("OverrideCode", overrideCode == null ? "" : overrideCode);
        tag.func_74757_a("Ssj4Fur", ssj4FurEnabled);
        tag.func_74768_a("Ssj4FurColor", ssj4FurColor);
        tag.func_74757_a("Ssj4FurAnim", ssj4FurAnimEnabled);
        return tag;
    }

    /** A copy of the entity's profile; empty when it has none. */
    public static NBTTagCompound snapshot(Entity entity) {
        // A null entity or a missing tag yields a new empty compound rather than null, and apply
        // treats that as a request to clear.
        if (entity == null || !entity.getEntityData().func_74764_b(NPC_TAG)) return new NBTTagCompound();
        return (NBTTagCompound) entity.getEntityData().func_74775_l(NPC_TAG).func_74737_b();
    }

    /**
     * A null or empty profile removes the tag instead of storing an empty compound. A snapshot of
     * a profile-less NPC therefore applies back as profile-less.
     */
    public static void apply(Entity entity, NBTTagCompound profile) {
        if (entity == null) return;
        if (profile == null || profile.func_82582_d()) {
            clear(entity);
            return;
        }
        // A copy is stored, so the caller may keep editing or reuse its compound without touching
        // the NPC.
        entity.getEntityData().func_74782_a(NPC_TAG, profile.func_74737_b());
    }

    public static void clear(Entity entity) {
        if (entity != null) entity.getEntityData().func_82580_o(NPC_TAG);
    }

    /** A copy of the player's stored profile; empty when the player has none. */
    public static NBTTagCompound copyFromPlayer(EntityPlayer player) {
        if (player == null) return new NBTTagCompound();
        // The PlayerPersisted copy is checked first and wins when both locations hold a profile.
        NBTTagCompound persisted = player.getEntityData().func_74775_l("PlayerPersisted");
        if (persisted.func_74764_b(PLAYER_TAG)) return (NBTTagCompound) persisted.func_74775_l(PLAYER_TAG).func_74737_b();
        return (NBTTagCompound) player.getEntityData().func_74775_l(PLAYER_TAG).func_74737_b();
    }

    /** Stores the player's profile: in PlayerPersisted when it persists, else in the plain entity data. */
    public static void storePlayerProfile(EntityPlayer player, NBTTagCompound profile) {
        // Both locations are emptied before writing, so a player's profile lives in at most one of
        // them. A null profile just erases the stored one.
        NBTTagCompound data = player.getEntityData();
        NBTTagCompound persisted = data.func_74775_l("PlayerPersisted");
        persisted.func_82580_o(PLAYER_TAG);
        data.func_82580_o(PLAYER_TAG);
        if (profile == null) return;
        if (profile.func_74767_n("Persist")) {
            persisted.func_74782_a(PLAYER_TAG, profile.func_74737_b());
            // PlayerPersisted is put back explicitly because, when it did not exist yet, the
            // compound read above is a new, detached one. Without this put, the persisted profile
            // would be lost.
            data.func_74782_a("PlayerPersisted", persisted);
        } else {
            data.func_74782_a(PLAYER_TAG, profile.func_74737_b());
        }
    }

    /** The entity that a CustomNPCs/DBC display object belongs to. */
    public static Entity findEntity(Object display) {
        // The display object itself is returned when it is already an Entity. Otherwise its "npc"
        // field is tried, then its "entity" field, searching superclasses as well. The result is
        // null when neither field holds an Entity.
        if (display instanceof Entity) return (Entity) display;
        Object npc = readField(display, "npc");
        if (!(npc instanceof Entity)) npc = readField(display, "entity");
        return npc instanceof Entity ? (Entity) npc : null;
    }

    /** Writes a copied base hair (DBC hair code and hair type) into the NPC's DBC display. */
    public static void applyBaseHairSetup(Entity entity, Object dbcDisplay, String hairCode, String hairType) {
        // With no DBC display passed in, it is found through the entity's "display" field: first
        // via a public getDBCDisplay(), then via a "dbcDisplay" field. Each step yields null on
        // failure, so a missing link ends at the return below.
        if (dbcDisplay == null && entity != null) {
            Object npcDisplay = readField(entity, "display");
            dbcDisplay = invoke(npcDisplay, "getDBCDisplay");
            if (dbcDisplay == null) dbcDisplay = readField(npcDisplay, "dbcDisplay");
        }
        if (dbcDisplay == null) return;
        // A null or empty code or type is skipped, leaving the display's current value in place.
        if (hairCode != null && hairCode.length() > 0) writeField(dbcDisplay, "hairCode", hairCode);
        if (hairType != null && hairType.length() > 0) writeField(dbcDisplay, "hairType", hairType);
    }

    /**
     * The search walks from the runtime class up through its superclasses, so private fields
     * declared on a parent are found. The first class declaring the name wins. A null target gives
     * null.
     */
    private static Field findField(Object target, String name) {
        for (Class<?> c = target == null ? null : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    private static Object readField(Object target, String name) {
        Field f = findField(target, name);
        try { return f == null ? null : f.get(target); } catch (Throwable ignored) { return null; }
    }

    private static void writeField(Object target, String name, Object value) {
        Field f = findField(target, name);
        // A failed set, such as a value of the wrong type, is printed rather than thrown, so the
        // hair setup never aborts the caller.
        try { if (f != null) f.set(target, value); } catch (Throwable t) { System.out.println("[HexColorText] NPC hair setup " + name + " failed: " + t); }
    }

    private static Object invoke(Object target, String name) {
        if (target == null) return null;
        try {
            // getMethod finds only public no-argument methods, including inherited ones. Any
            // failure, including an exception thrown by the method itself, returns null.
            Method m = target.getClass().getMethod(name);
            return m.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
