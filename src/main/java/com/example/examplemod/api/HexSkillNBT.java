/*
 * Stores and checks per-player unlock levels for the Dragon Fist methods and the three Grapple
 * parts. Method ids, method names and part names are first mapped to fixed tag keys, and the
 * integer level for each key lives in a persistent player NBT section reached through hexSkills.
 * The can-use checks let everything through when both the wish-unlock flag and the relevant
 * NBT-unlock flag are off, and otherwise require a level above 0. The require variants also send a
 * chat message explaining how to unlock. That message goes out at most once per key through a
 * static set shared by all callers.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;
import com.example.examplemod.util.HexUnifiedNBT;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

public final class HexSkillNBT {
    public static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    public static final String TAG_HEX_SKILLS = "HexSkills";

    public static final String TAG_DF_NORMAL = "DragonFistNormal";
    public static final String TAG_DF_RUSH   = "DragonFistRush";
    public static final String TAG_DF_LOOP   = "DragonFistLoop";
    public static final String TAG_DF_BLAST  = "DragonFistBlast";

    public static final String TAG_GRAPPLE_HOLD  = "GrappleHold";
    public static final String TAG_GRAPPLE_THROW = "GrappleThrow";
    public static final String TAG_GRAPPLE_SLAM  = "GrappleSlam";

    /**
     * Holds the keys of locked messages already sent. The set is static and this class only ever
     * adds to it, and access is synchronized in hasSeenLockedThisLogin.
     */
    private static final Set<String> SESSION_LOCKED_MESSAGES = new HashSet<String>();

    private HexSkillNBT() {}

    public static boolean canUseDragonFist(EntityPlayer player, byte method) {
        // Either config flag on its own turns the NBT check on. Dragon Fist has its own flag,
        // separate from the grapple one.
        if(!ModConfig.dragonBallSkillWishUnlocks && !ModConfig.dragonFistRequireNbtUnlock) return true;
        return getDragonFistLevel(player, method) > 0;
    }

    public static boolean requireDragonFist(EntityPlayer player, byte method, boolean sendMissingMessage) {
        if(canUseDragonFist(player, method)) return true;
        // Only ids 1 to 3 get distinct names and keys, so any other id is reported and checked as
        // Normal.
        if(sendMissingMessage) sendLocked(player, "Dragon Fist " + dragonFistDisplayName(method), dragonFistKey(method));
        return false;
    }

    public static int getDragonFistLevel(EntityPlayer player, String methodName) {
        return getSkillLevel(player, dragonFistKey(methodName));
    }

    public static int getDragonFistLevel(EntityPlayer player, byte methodId) {
        return getSkillLevel(player, dragonFistKey(methodId));
    }

    public static int setDragonFistLevel(EntityPlayer player, String methodName, int level) {
        return setSkillLevel(player, dragonFistKey(methodName), level);
    }

    public static int setDragonFistLevel(EntityPlayer player, byte methodId, int level) {
        return setSkillLevel(player, dragonFistKey(methodId), level);
    }

    public static boolean canUseGrappleHold(EntityPlayer player) {
        // The three grapple checks share the same config gate and differ only in the tag key they
        // read.
        return (!ModConfig.dragonBallSkillWishUnlocks && !ModConfig.grappleRequireNbtUnlock) || getSkillLevel(player, TAG_GRAPPLE_HOLD) > 0;
    }

    public static boolean canUseGrappleThrow(EntityPlayer player) {
        return (!ModConfig.dragonBallSkillWishUnlocks && !ModConfig.grappleRequireNbtUnlock) || getSkillLevel(player, TAG_GRAPPLE_THROW) > 0;
    }

    public static boolean canUseGrappleSlam(EntityPlayer player) {
        return (!ModConfig.dragonBallSkillWishUnlocks && !ModConfig.grappleRequireNbtUnlock) || getSkillLevel(player, TAG_GRAPPLE_SLAM) > 0;
    }

    public static boolean requireGrappleHold(EntityPlayer player, boolean sendMissingMessage) {
        if(canUseGrappleHold(player)) return true;
        // All three grapple parts share one message group, so a player sees at most one grapple
        // lock message however many parts are locked.
        if(sendMissingMessage) sendGrappleLocked(player);
        return false;
    }

    public static boolean requireGrappleThrow(EntityPlayer player, boolean sendMissingMessage) {
        if(canUseGrappleThrow(player)) return true;
        if(sendMissingMessage) sendGrappleLocked(player);
        return false;
    }

    public static boolean requireGrappleSlam(EntityPlayer player, boolean sendMissingMessage) {
        if(canUseGrappleSlam(player)) return true;
        if(sendMissingMessage) sendGrappleLocked(player);
        return false;
    }

    public static int getGrappleLevel(EntityPlayer player, String partName) {
        return getSkillLevel(player, grappleKey(partName));
    }

    public static int setGrappleLevel(EntityPlayer player, String partName, int level) {
        return setSkillLevel(player, grappleKey(partName), level);
    }

    public static int getSkillLevel(EntityPlayer player, String key) {
        // Reading never creates the section. A missing section, a null or empty key, or any
        // exception from the read gives level 0.
        NBTTagCompound c = hexSkills(player, false);
        if(c == null || key == null || key.length() <= 0) return 0;
        try { return c.func_74762_e(key); } catch (Throwable ignored) { return 0; }
    }

    public static int setSkillLevel(EntityPlayer player, String key, int level) {
        if(key == null || key.length() <= 0) return 0;
        NBTTagCompound c = hexSkills(player, true);
        if(c == null) return 0;
        // Negative levels are clamped to 0, and a level of 0 takes a separate call from positive
        // levels, which are stored as given. Example: -3 goes down the zero branch and returns 0,
        // while 4 is stored and returns 4. Write exceptions are swallowed, so the clamped level is
        // returned even if the write failed.
        int safe = Math.max(0, level);
        try {
            if(safe <= 0) c.func_82580_o(key);
            else c.func_74768_a(key, safe);
        } catch (Throwable ignored) {}
        return safe;
    }

    public static String dragonFistKey(String methodName) {
        // Matching is case-insensitive through the default-locale toLowerCase, and null or unknown
        // names fall back to the Normal key. Example: "XENO" becomes "xeno" and maps to
        // DragonFistRush.
        String n = methodName == null ? "" : methodName.toLowerCase();
        if("rush".equals(n) || "xeno".equals(n) || "xv2".equals(n) || "dragon".equals(n)) return TAG_DF_RUSH;
        if("loop".equals(n) || "freeze".equals(n) || "circle".equals(n)) return TAG_DF_LOOP;
        if("blast".equals(n) || "beam".equals(n) || "turn".equals(n)) return TAG_DF_BLAST;
        return TAG_DF_NORMAL;
    }

    public static String dragonFistKey(byte methodId) {
        // Id 0, negative ids and ids above 3 all map to the Normal key, matching
        // dragonFistDisplayName.
        if(methodId == 1) return TAG_DF_RUSH;
        if(methodId == 2) return TAG_DF_LOOP;
        if(methodId == 3) return TAG_DF_BLAST;
        return TAG_DF_NORMAL;
    }

    public static String dragonFistDisplayName(byte methodId) {
        if(methodId == 1) return "Rush";
        if(methodId == 2) return "Loop";
        if(methodId == 3) return "Blast";
        return "Normal";
    }

    public static String grappleKey(String partName) {
        // Null or unrecognised part names map to GrappleHold. For example, "Follow-Up" lowercases
        // to follow-up and maps to GrappleSlam.
        String n = partName == null ? "" : partName.toLowerCase();
        if("throw".equals(n) || "release".equals(n)) return TAG_GRAPPLE_THROW;
        if("slam".equals(n) || "smash".equals(n) || "followup".equals(n) || "follow-up".equals(n)) return TAG_GRAPPLE_SLAM;
        return TAG_GRAPPLE_HOLD;
    }

    /**
     * create is false for reads and true for writes, so only setSkillLevel can bring the section
     * into existence.
     */
    private static NBTTagCompound hexSkills(EntityPlayer player, boolean create) {
        // CustomSkills section, with the legacy HexSkills section as fallback.
        return HexUnifiedNBT.persistentSectionWithLegacy(player, "CustomSkills", TAG_HEX_SKILLS, create);
    }

    private static void sendLocked(EntityPlayer player, String skillName, String nbtKey) {
        if(player == null) return;
        // Each Dragon Fist key has its own message group, so the Rush and Loop lock messages are
        // tracked separately. The group is marked as seen before sending, so a send that throws
        // still counts as seen.
        if(hasSeenLockedThisLogin(player, "skill:" + String.valueOf(nbtKey))) return;
        try {
            // The wish wording appears only when wish unlocks are on and the key is a Dragon Fist
            // key. Otherwise the message names the NBT path to set.
            if(ModConfig.dragonBallSkillWishUnlocks && nbtKey != null && nbtKey.startsWith("DragonFist")){
                player.func_145747_a(new ChatComponentText("\u00a7c[Skills] \u00a7f" + skillName + " \u00a7cis locked. \u00a77Wish to \u00a7aShenron\u00a77 or \u00a7aPorunga\u00a77 for Dragon Fist; repeat wishes unlock its next version."));
            } else {
                player.func_145747_a(new ChatComponentText("\u00a7c[Skills] \u00a7f" + skillName + " \u00a7cis locked. \u00a77Set \u00a7bPlayerPersisted.HexColorText.CustomSkills." + nbtKey + " \u00a77to \u00a7a1+\u00a77."));
            }
        } catch (Throwable ignored) {}
    }

    private static void sendGrappleLocked(EntityPlayer player) {
        if(player == null) return;
        if(hasSeenLockedThisLogin(player, "skill:grapple")) return;
        try {
            if(ModConfig.dragonBallSkillWishUnlocks){
                player.func_145747_a(new ChatComponentText("\u00a7c[Skills] \u00a7fGrapple \u00a7cis locked. \u00a77Wish to \u00a7aShenron\u00a77 or \u00a7aPorunga\u00a77 for Grapple; repeat wishes unlock Hold, Throw, then Slam."));
            } else {
                player.func_145747_a(new ChatComponentText("\u00a7c[Skills] \u00a7fGrapple \u00a7cis locked. \u00a77Set \u00a7bPlayerPersisted.HexColorText.CustomSkills.GrappleHold\u00a77, \u00a7bGrappleThrow\u00a77, and \u00a7bGrappleSlam \u00a77to \u00a7a1+\u00a77."));
            }
        } catch (Throwable ignored) {}
    }

    private static boolean hasSeenLockedThisLogin(EntityPlayer player, String group) {
        if(player == null || group == null) return false;
        String uid = safeUuid(player);
        // An empty result from safeUuid switches to a different identifier read from the player
        // object.
        if(uid == null || uid.length() <= 0) uid = player.func_70005_c_();
        // Keys join three parts with #: the player identifier, a second number read from the
        // player, and the group. A message is suppressed only when all three match an earlier key.
        String key = uid + "#" + player.func_145782_y() + "#" + group;
        synchronized(SESSION_LOCKED_MESSAGES){
            // The check and the insert happen under one lock, so two threads cannot both treat the
            // same key as new.
            if(SESSION_LOCKED_MESSAGES.contains(key)) return true;
            SESSION_LOCKED_MESSAGES.add(key);
            return false;
        }
    }

    private static String safeUuid(EntityPlayer player) {
        if(player == null) return "";
        try {
            UUID id = player.func_110124_au();
            // Returns an empty string, never null, for a null player, a null UUID or any
            // exception, and the caller treats that as missing.
            return id == null ? "" : id.toString();
        } catch (Throwable ignored) { return ""; }
    }
}
