/*
 * Routes JRMCore energy-packet input and script calls to Hex Tech casts, and manages the four
 * JRMCore tech slots that hold Hex carrier strings. A slot string is read through JRMCore's helper
 * by reflection, falling back to the player's entity NBT and its PlayerPersisted compound, and
 * writes go to all three stores before the slot is pushed to the client with JRMCore's tech
 * packet. A slot's leading name is normalized to a Hex id, which maps to a family, a display name
 * and a TechProfile that builds the carrier string. Casting reserves native Ki/Body through
 * HexJrmcNativeTechCombat, fires the Hex Tech with the calculated damage, then commits or refunds.
 * PlayerPersisted also holds per-slot id/type sidecars, throttle state and a pending-upgrade guard
 * that reconcileWishedTechProgress uses to reset progress for families no longer held in any slot.
 */
package com.example.examplemod.compat.jrmc;

import com.example.examplemod.api.HexBlackCoffinAPI;
import com.example.examplemod.api.HexDragonFistAPI;
import com.example.examplemod.api.HexSkillNBT;
import com.example.examplemod.command.CommandBlackCoffin;
import com.example.examplemod.server.HexGrappleController;
import com.example.examplemod.util.HexUnifiedNBT;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

/**
 * Reflection-only bridge: maps JRMCore tech slots holding Hex carrier strings to server-side Hex Techs.
 */
public final class HexJrmcTechBridge {

    /**
     * Canonical ids returned by normalizeTechId; every other lookup compares against these after
     * normalization, and they are the values persisted in the slot-id sidecars and the
     * pending-upgrade tag, so changing one changes what existing saved data resolves to.
     */
    public static final String ID_BLACK_COFFIN = "black_coffin";
    public static final String ID_BLACK_COFFIN_CHANT = "black_coffin_chant";
    public static final String ID_BLACK_COFFIN_THIRDFORM = "black_coffin_third_form";
    public static final String ID_BLACK_COFFIN_THIRDFORM_EVOLUTION = "black_coffin_third_form_evolution";
    public static final String ID_GRAPPLE = "grapple";
    public static final String ID_DRAGON_FIST = "dragon_fist";
    public static final String ID_DRAGON_FIST_RUSH = "dragon_fist_rush";
    public static final String ID_DRAGON_FIST_LOOP = "dragon_fist_loop";
    public static final String ID_DRAGON_FIST_BLAST = "dragon_fist_blast";

    /**
     * Logical types written to the per-slot type sidecar and shown by listTechs; logicalTypeFor
     * falls back to TYPE_STRIKE for ids with no profile.
     */
    public static final String TYPE_STRIKE = "Strike";
    public static final String TYPE_ULTIMATE = "Ultimate";

    /**
     * Family keys group the tiers of one tech: giveOrUpgradeFamilyTech keeps each family in one
     * slot, and progress is reset per family once no slot holds it.
     */
    public static final String FAMILY_BLACK_COFFIN = "black_coffin";
    public static final String FAMILY_GRAPPLE = "grapple";
    public static final String FAMILY_DRAGON_FIST = "dragon_fist";

    /**
     * Display names round-trip through normalizeTechId: "Black Coffin: 3rd Form" lowercases to
     * "black coffin: 3rd form", spaces become underscores and the colon is dropped, giving the
     * alias "black_coffin_3rd_form".
     */
    public static final String DISPLAY_BLACK_COFFIN = "Black Coffin";
    public static final String DISPLAY_BLACK_COFFIN_CHANT = "Black Coffin Full Incantation";
    public static final String DISPLAY_BLACK_COFFIN_THIRDFORM = "Black Coffin: 3rd Form";
    public static final String DISPLAY_BLACK_COFFIN_THIRDFORM_EVOLUTION = "Black Coffin: 3rd Form Evolution";

    public static final String DISPLAY_GRAPPLE = "Grapple";
    public static final String DISPLAY_DRAGON_FIST = "Dragon Fist";
    public static final String DISPLAY_DRAGON_FIST_RUSH = "Dragon Fist Rush";
    public static final String DISPLAY_DRAGON_FIST_LOOP = "Dragon Fist Loop";
    public static final String DISPLAY_DRAGON_FIST_BLAST = "Dragon Fist Blast";

    /**
     * Keys inside the PlayerPersisted compound. The slot prefixes get a one-based suffix, so slot
     * index 2 uses HexJrmcTechSlotId3 and HexJrmcTechSlotType3.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    private static final String TAG_LAST_BRIDGE_TICK = "HexJrmcTechLastBridgeTick";
    private static final String TAG_SLOT_ID_PREFIX = "HexJrmcTechSlotId";
    private static final String TAG_SLOT_TYPE_PREFIX = "HexJrmcTechSlotType";
    private static final String TAG_LAST_BRIDGE_ID = "HexJrmcTechLastBridgeId";
    private static final String TAG_LAST_PROGRESS_RECONCILE_TICK = "HexJrmcTechLastProgressReconcile";
    private static final String TAG_PENDING_UPGRADE_SLOT = "HexJrmcTechPendingUpgradeSlot";
    private static final String TAG_PENDING_UPGRADE_ID = "HexJrmcTechPendingUpgradeId";
    private static final String TAG_PENDING_UPGRADE_UNTIL = "HexJrmcTechPendingUpgradeUntil";
    private static final String TAG_PENDING_UPGRADE_LAST_SYNC = "HexJrmcTechPendingUpgradeLastSync";
    /**
     * Tick windows compared against world time from now(): repeated input for one id within 6
     * ticks, reconciling at most every 20, the pending upgrade guarded for 200, its client resync
     * every 5, and the live slot resync every 40.
     */
    private static final int INPUT_THROTTLE_TICKS = 6;
    private static final int PROGRESS_RECONCILE_TICKS = 20;
    private static final int UPGRADE_GUARD_TICKS = 200;
    private static final int UPGRADE_RESYNC_INTERVAL_TICKS = 5;
    private static final int LIVE_CACHE_RESYNC_INTERVAL_TICKS = 40;
    private static final String TAG_LAST_LIVE_CACHE_SYNC = "HexJrmcTechLastLiveCacheSync";

    /**
     * Leading name field of the tech string for the Black Coffin tiers; other ids use their
     * display name. Each maps back through normalizeTechId, e.g. "BC Incantation" becomes
     * "bc_incantation", an alias of the chant id.
     */
    private static final String CARRIER_NAME_BLACK_COFFIN = "Black Coffin";
    private static final String CARRIER_NAME_BLACK_COFFIN_CHANT = "BC Incantation";
    private static final String CARRIER_NAME_BLACK_COFFIN_THIRD = "BC Third Form";
    private static final String CARRIER_NAME_BLACK_COFFIN_EVOLUTION = "BC Evolution";

    /**
     * Values written into the carrier-type field of the tech string by makeTechString, chosen per
     * id in profileFor.
     */
    private static final int CARRIER_BLAST = 1;
    private static final int CARRIER_BIG_BLAST = 5;

    /**
     * reflectionInit guards a one-time lookup of the JRMCoreH helper methods; a null method makes
     * its route be skipped. The packet fields b and b2 are resolved lazily from a packet object
     * and are not covered by this flag.
     */
    private static volatile boolean reflectionInit;
    private static Method jrmGetString;
    private static Method jrmSetString;
    private static Method jrmTechArray;
    private static Field packetFieldB;
    private static Field packetFieldB2;
    /**
     * Separate one-time flag for the tech packet constructor and dispatcher sendTo; once set, a
     * failed lookup is not retried and slot syncing becomes a no-op.
     */
    private static volatile boolean techSyncReflectionInit;
    private static Constructor<?> jrmCorePTechCtor;
    private static Method jrmCoreSendTo;

    private HexJrmcTechBridge() {
    }

    /**
     * Returns false only when the packet is not for a server-side player, the world flag
     * field_72995_K is set, the slot byte is outside 0..3, or the slot holds no Hex tech; every
     * other path, including throttled input and failed casts, returns true.
     */
    public static boolean onDbcEnergyPacket(EntityPlayer player, Object packet) {
        if (!(player instanceof EntityPlayerMP) || packet == null) return false;
        EntityPlayerMP p = (EntityPlayerMP) player;
        if (p.field_70170_p == null || p.field_70170_p.field_72995_K) return false;

        // The first packet byte is the selected slot index; readPacketByte yields
        // Integer.MIN_VALUE on any failure, which this range check rejects.
        int selected = readPacketByte(packet, true);
        if (selected < 0 || selected > 3) return false;

        // The id is the effective one, so for Black Coffin it follows the player's level: a slot
        // holding "BC Incantation" fires as black_coffin when the level is 1.
        String tech = readTechSlot(p, selected);
        String id = resolveHexTechIdForSlot(p, selected, tech);
        if (id == null) return false;
        if (isThrottled(p, id)) {
            // Repeated input for the same tech inside the throttle window is consumed without firing.
            return true;
        }
        // Marked before casting, so the throttle window starts even when the cast below fails.
        markThrottle(p, id);

        boolean ok;
        if (ID_GRAPPLE.equals(id)) {
            ok = castGrappleTech(p);
        } else {
            // The raw slot string, not the effective id's string, goes to the reservation along
            // with the second packet byte; Grapple never reaches this, so it reserves nothing.
            HexJrmcNativeTechCombat.Reservation reservation = HexJrmcNativeTechCombat.reserve(p, tech, readPacketByte(packet, false), displayNameFor(id));
            if (reservation == null) {
                // A rejected reservation still consumes the input.
                return true;
            }
            ok = castWithNativeCalculation(p, id, reservation.calculation);
            // Commit only on a successful fire; otherwise the reservation is refunded, which is
            // what the failure message below reports.
            if (ok) reservation.commit(); else reservation.refund();
        }

        if (!ok) {
            // Grapple reserved nothing, so its message names cooldown or unavailability instead of
            // a refund.
            String retryText = ID_GRAPPLE.equals(id)
                    ? "§c. §7The current Grapple action was unavailable or on cooldown."
                    : "§c. §7Any reserved native Ki/Body was restored.";
            p.func_145747_a(new ChatComponentText("§5[HexTech] §cCould not fire §f" + displayNameFor(id) + retryText));
        }
        return true;
    }

    /** Public script/API helper: cast by Hex id/alias without requiring a JRMC slot. */
    public static boolean castHexTech(EntityPlayerMP player, String idOrName) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        String id = normalizeTechId(idOrName);
        if (id == null) return false;
        if (ID_GRAPPLE.equals(id)) return castGrappleTech(player);
        String tech = makeTechString(id);
        HexJrmcNativeTechCombat.Reservation reservation = HexJrmcNativeTechCombat.reserve(player, tech, 50, displayNameFor(id));
        if (reservation == null) return false;
        boolean ok = castWithNativeCalculation(player, id, reservation.calculation);
        if (ok) reservation.commit(); else reservation.refund();
        return ok;
    }

    /**
     * Fires the Hex Tech with the damage taken from the native JRMC calculation.
     */
    private static boolean castWithNativeCalculation(EntityPlayerMP player, String id, HexJrmcNativeTechCombat.Calculation calc) {
        // Damage is narrowed from double to float; non-positive, NaN and infinite results are
        // rejected, including doubles too large for a float, which narrow to infinity. A false
        // return makes the caller refund.
        if (player == null || id == null || calc == null) return false;
        float exactDamage = (float) calc.damage;
        if (exactDamage <= 0f || Float.isNaN(exactDamage) || Float.isInfinite(exactDamage)) return false;
        if (ID_BLACK_COFFIN.equals(id)) return CommandBlackCoffin.triggerJrmcTechCast(player, "normal", exactDamage, true);
        // Chant and third form are held casts: the hold ticks come from the calculation's packet
        // power factor, and the boolean passed selects the third-form variant.
        if (ID_BLACK_COFFIN_CHANT.equals(id)) {
            int packetPower = packetPowerPercent(calc);
            int ticks = getBlackCoffinFallbackHoldTicks(id, packetPower);
            return CommandBlackCoffin.triggerCurrentHeldCastJrmc(player, false, ticks, exactDamage);
        }
        if (ID_BLACK_COFFIN_THIRDFORM.equals(id)) {
            int packetPower = packetPowerPercent(calc);
            int ticks = getBlackCoffinFallbackHoldTicks(id, packetPower);
            return CommandBlackCoffin.triggerCurrentHeldCastJrmc(player, true, ticks, exactDamage);
        }
        if (ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id)) return CommandBlackCoffin.triggerJrmcTechCast(player, "thirdform", exactDamage, true);
        // Each Dragon Fist tier maps to a spawn mode string; success means the spawn call returned
        // a non-null result.
        if (ID_DRAGON_FIST_RUSH.equals(id)) return HexDragonFistAPI.spawnJrmcTech(player, null, "rush", exactDamage, true) != null;
        if (ID_DRAGON_FIST_LOOP.equals(id)) return HexDragonFistAPI.spawnJrmcTech(player, null, "loop", exactDamage, false) != null;
        if (ID_DRAGON_FIST_BLAST.equals(id)) return HexDragonFistAPI.spawnJrmcTech(player, null, "blast", exactDamage, true) != null;
        if (ID_DRAGON_FIST.equals(id)) return HexDragonFistAPI.spawnJrmcTech(player, null, "normal", exactDamage, false) != null;
        // Grapple and unknown ids land here; Grapple is always routed earlier through
        // castGrappleTech.
        return false;
    }

    /**
     * Converts the power factor to a whole percent clamped to 1..100, e.g. 0.004 rounds to 0 and
     * becomes 1, 1.37 becomes 137 and is clamped to 100; NaN rounds to 0 and becomes 1, and a null
     * calculation gives 100.
     */
    private static int packetPowerPercent(HexJrmcNativeTechCombat.Calculation calc) {
        if (calc == null) return 100;
        int p = (int) Math.round(calc.packetPowerFactor * 100.0);
        if (p < 1) p = 1;
        if (p > 100) p = 100;
        return p;
    }

    /**
     * A slam is tried first and wins when it succeeds; otherwise an ongoing script grapple is
     * thrown, and only with none a new grapple starts.
     */
    private static boolean castGrappleTech(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return false;
        if (HexGrappleController.trySlamAttack(player)) return true;
        if (HexGrappleController.isScriptGrappling(player)) return HexGrappleController.tryThrowGrapple(player);
        return HexGrappleController.tryStartGrapple(player);
    }

    /**
     * The input is normalized first, so aliases and full tech strings containing ';' work; null or
     * unknown input gives false.
     */
    public static boolean isChargeableBlackCoffinTech(String idOrName) {
        String id = normalizeTechId(idOrName);
        return ID_BLACK_COFFIN_CHANT.equals(id)
                || ID_BLACK_COFFIN_THIRDFORM.equals(id)
                || ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id);
    }

    public static boolean isThirdFormBlackCoffinTech(String idOrName) {
        String id = normalizeTechId(idOrName);
        return ID_BLACK_COFFIN_THIRDFORM.equals(id)
                || ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id);
    }

    /**
     * Takes a zero-based slot and returns the effective id, so Black Coffin slots report the tier
     * matching the player's level.
     */
    public static String getHexTechIdForSlot(EntityPlayer player, int slot) {
        if (player == null || slot < 0 || slot > 3) return null;
        return resolveHexTechIdForSlot(player, slot, readTechSlot(player, slot));
    }

    public static boolean isChargeableBlackCoffinSlot(EntityPlayer player, int slot) {
        return isChargeableBlackCoffinTech(getHexTechIdForSlot(player, slot));
    }

    public static boolean isThirdFormBlackCoffinSlot(EntityPlayer player, int slot) {
        return isThirdFormBlackCoffinTech(getHexTechIdForSlot(player, slot));
    }

    /**
     * Clamps the percent to 0..100, returns 0 for 0, otherwise 40 plus the held charge window
     * scaled by the percent: with a reference of 60 ticks and 50 percent the result is 40 + 30 =
     * 70. Ids that are not third form, unknown ones included, use the chant reference.
     */
    public static int getBlackCoffinFallbackHoldTicks(String idOrName, int releasePercent) {
        String id = normalizeTechId(idOrName);
        boolean thirdForm = isThirdFormBlackCoffinTech(id);
        int percent = releasePercent;
        if (percent < 0) percent = 0;
        if (percent > 100) percent = 100;
        if (percent <= 0) return 0;

        int vanillaChargeReference = thirdForm
                ? CommandBlackCoffin.getHeldThirdFormChargeTicks()
                : CommandBlackCoffin.getHeldChantChargeTicks();

        // 40-tick base plus the held charge window scaled by the release percent.
        return 40 + Math.round(vanillaChargeReference * (percent / 100.0f));
    }

    /**
     * Values 1..4 are one-based and shifted down while 0 is kept as index 0, so 0 and 1 both
     * address the first slot; anything outside 0..4, such as -1 or 5, triggers automatic
     * placement.
     */
    public static boolean giveTech(EntityPlayer player, String idOrName, int requestedSlot) {
        if (player == null) return false;
        String id = normalizeTechId(idOrName);
        if (id == null) return false;

        int slot = requestedSlot;
        if (slot >= 1 && slot <= 4) slot -= 1;
        if (slot < 0 || slot > 3) {
            // Without an explicit slot, reuse the family's slot if present, otherwise the first free slot.
            slot = findFamilySlot(player, familyForTechId(id));
            if (slot < 0) slot = findEmptySlot(player);
        }
        // Automatic placement can still fail when no slot holds the family and none is empty.
        if (slot < 0 || slot > 3) return false;

        // The requested id is written as given; Black Coffin is not adjusted to the player's level
        // here.
        String data = makeTechString(id);
        if (data == null) return false;

        // The old id comes from the raw slot string, not the effective one, so the family
        // comparison uses the stored tier.
        String oldId = resolveHexTechId(readTechSlot(player, slot));
        String oldFamily = familyForTechId(oldId);
        String newFamily = familyForTechId(id);

        // Drop any pending upgrade guard for the slot being overwritten.
        clearPendingUpgradeForSlot(player, slot);
        // writeTechSlot also refreshes the slot sidecars and sends the slot to a server-side
        // player's client.
        writeTechSlot(player, slot, data);
        // The old family's progress is reset, with a chat notice, only when it was replaced by a
        // different family and no other slot still holds it.
        if (oldFamily != null && !oldFamily.equals(newFamily) && !hasLiveFamily(player, oldFamily)) {
            resetFamilyProgress(player, oldFamily, true);
        }
        return true;
    }

    /**
     * Non-mutating preview: the one-based slot the family would be placed in (family slot first,
     * then the first empty slot), or -1.
     */
    public static int findAvailableFamilyTechSlot(EntityPlayer player, String idOrName) {
        if (player == null) return -1;
        String id = normalizeTechId(idOrName);
        if (id == null) return -1;

        int slot = findFamilySlot(player, familyForTechId(id));
        if (slot < 0) slot = findEmptySlot(player);
        return slot < 0 ? -1 : slot + 1;
    }

    /**
     * Gives the tech or upgrades its family in place. Returns the one-based slot, or -1 if the
     * tech is unknown, no slot is free, or the chosen slot holds a different Hex family.
     */
    public static int giveOrUpgradeFamilyTech(EntityPlayer player, String idOrName) {
        return giveOrUpgradeFamilyTech(player, idOrName, -1);
    }

    /**
     * Same as above; the one-based preferred slot is used only when the family has no slot yet
     * and that slot is empty.
     */
    public static int giveOrUpgradeFamilyTech(EntityPlayer player, String idOrName, int preferredHumanSlot) {
        // A null family covers unknown ids, so every later step can assume a Hex family. The
        // preferred slot is honored only when the family has no slot and that slot is empty or
        // whitespace.
        if (player == null) return -1;
        String id = normalizeTechId(idOrName);
        String family = familyForTechId(id);
        if (id == null || family == null) return -1;

        int slot = findFamilySlot(player, family);
        if (slot < 0 && preferredHumanSlot >= 1 && preferredHumanSlot <= 4) {
            int preferred = preferredHumanSlot - 1;
            String current = readTechSlot(player, preferred);
            if (current == null || current.trim().length() == 0) slot = preferred;
        }
        if (slot < 0) slot = findEmptySlot(player);
        if (slot < 0 || slot > 3) return -1;

        String previous = readTechSlot(player, slot);
        String previousFamily = familyForTechId(resolveHexTechId(previous));
        boolean occupied = previous != null && previous.trim().length() > 0;
        // Never replace a slot holding a different Hex family.
        if (occupied && previousFamily != null && !family.equals(previousFamily)) {
            return -1;
        }

        String data = makeTechString(id);
        if (data == null) return -1;

        // Records the guard (one-based slot, id, expiry 200 ticks ahead) before writing, so
        // reconcilePendingFamilyUpgrade can restore this tier if the slot is emptied or rewritten
        // to another tier of the family within the window.
        markPendingFamilyUpgrade(player, slot, id);
        writeTechSlot(player, slot, data);

        // On a server player the Black Coffin level is synced first, then all slots and this slot
        // again, and the last-sync tick is stamped so the pending resync waits its 5-tick
        // interval.
        if (player instanceof EntityPlayerMP) {
            EntityPlayerMP mp = (EntityPlayerMP) player;
            if (FAMILY_BLACK_COFFIN.equals(family)) HexBlackCoffinAPI.syncBlackCoffinLevelToClient(mp);
            syncAllTechSlotsToClient(player);
            syncTechSlotToClient(mp, slot, data);
            getOrCreatePlayerPersisted(player).func_74772_a(TAG_PENDING_UPGRADE_LAST_SYNC, now(player.field_70170_p));
        }
        return slot + 1;
    }

    /**
     * Uses the same slot mapping as giveTech but has no automatic placement; it returns true even
     * when the slot was already empty.
     */
    public static boolean takeTech(EntityPlayer player, int requestedSlot) {
        if (player == null) return false;
        int slot = requestedSlot;
        if (slot >= 1 && slot <= 4) slot -= 1;
        if (slot < 0 || slot > 3) return false;
        String removedId = resolveHexTechId(readTechSlot(player, slot));
        String removedFamily = familyForTechId(removedId);
        // The pending guard for this slot is dropped before blanking it, so the reconciler does
        // not write the tech back.
        clearPendingUpgradeForSlot(player, slot);
        writeTechSlot(player, slot, "");
        if (removedFamily != null && !hasLiveFamily(player, removedFamily)) {
            resetFamilyProgress(player, removedFamily, true);
        }
        return true;
    }

    /**
     * The pending guard is cleared first for the same reason; only slots holding a Hex tech are
     * blanked, other strings stay, and each removed family is reset once through the set.
     */
    public static void clearHexTechs(EntityPlayer player) {
        if (player == null) return;
        clearPendingFamilyUpgrade(player);
        Set<String> removedFamilies = new HashSet<String>();
        for (int i = 0; i < 4; i++) {
            String id = resolveHexTechId(readTechSlot(player, i));
            String family = familyForTechId(id);
            if (family != null) removedFamilies.add(family);
            if (id != null) writeTechSlot(player, i, "");
        }
        for (String family : removedFamilies) resetFamilyProgress(player, family, true);
    }

    /**
     * Throttled reconciler: resets the progress of families no longer held in any slot (except a
     * pending upgrade), refreshes the slot sidecars and periodically resyncs live Hex slots.
     */
    public static void reconcileWishedTechProgress(EntityPlayer player) {
        // The pending upgrade is checked on every call, before the throttle, so a cleared or
        // changed guarded slot can be restored without waiting for the 20-tick window.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
        long tick = now(player.field_70170_p);
        String protectedUpgradeFamily = reconcilePendingFamilyUpgrade(player, persisted, tick);
        long last = persisted.func_74764_b(TAG_LAST_PROGRESS_RECONCILE_TICK)
                ? persisted.func_74763_f(TAG_LAST_PROGRESS_RECONCILE_TICK)
                : Long.MIN_VALUE;
        // Skips when the last run was less than 20 ticks ago, e.g. last 100 and tick 110; tick 120
        // runs, and so does a tick earlier than the stored one, because the difference is then
        // negative.
        if (last != Long.MIN_VALUE && tick - last >= 0L && tick - last < PROGRESS_RECONCILE_TICKS) return;
        persisted.func_74772_a(TAG_LAST_PROGRESS_RECONCILE_TICK, tick);

        // Live ids come from the raw slot strings; remembered families are read from the sidecars
        // before they are rewritten below.
        String[] liveIds = new String[4];
        Set<String> liveFamilies = new HashSet<String>();
        Set<String> rememberedFamilies = new HashSet<String>();
        for (int i = 0; i < 4; i++) {
            liveIds[i] = resolveHexTechId(readTechSlot(player, i));
            String liveFamily = familyForTechId(liveIds[i]);
            if (liveFamily != null) liveFamilies.add(liveFamily);
            String sidecarKey = TAG_SLOT_ID_PREFIX + (i + 1);
            if (persisted.func_74764_b(sidecarKey)) {
                String rememberedFamily = familyForTechId(persisted.func_74779_i(sidecarKey));
                if (rememberedFamily != null) rememberedFamilies.add(rememberedFamily);
            }
        }

        // After a reset the sidecars below drop that family, so a removed family is reset once
        // rather than on every pass; a family protected by a valid pending upgrade is skipped.
        for (String rememberedFamily : rememberedFamilies) {
            if (rememberedFamily.equals(protectedUpgradeFamily) || liveFamilies.contains(rememberedFamily)) continue;
            // The last slot holding this family is gone, so its progress resets.
            resetFamilyProgress(player, rememberedFamily, true);
        }

        // The pending slot keeps its sidecar pointing at the pending id even while the live slot
        // is empty, which lets findFamilySlot still find it.
        int protectedSlot = persisted.func_74762_e(TAG_PENDING_UPGRADE_SLOT) - 1;
        String protectedId = normalizeTechId(persisted.func_74779_i(TAG_PENDING_UPGRADE_ID));
        for (int i = 0; i < 4; i++) {
            String idKey = TAG_SLOT_ID_PREFIX + (i + 1);
            String typeKey = TAG_SLOT_TYPE_PREFIX + (i + 1);
            String liveId = liveIds[i];
            if (liveId != null) {
                persisted.func_74778_a(idKey, liveId);
                persisted.func_74778_a(typeKey, logicalTypeFor(liveId));
            } else if (i == protectedSlot && protectedId != null) {
                persisted.func_74778_a(idKey, protectedId);
                persisted.func_74778_a(typeKey, logicalTypeFor(protectedId));
            } else {
                persisted.func_82580_o(idKey);
                persisted.func_82580_o(typeKey);
            }
        }
        // Runs on every unthrottled pass, with its own 40-tick limit.
        periodicallyResyncLiveHexSlots(player, persisted, tick, liveIds);
    }

    /**
     * For each live Hex slot the tier is recomputed for the player's level. A same-family string
     * at another tier is rewritten through writeTechSlot; otherwise, including when the slot
     * already matches, only the client is sent the desired string. Example: "BC Incantation;..."
     * at level 3 becomes "BC Third Form;...".
     */
    private static void periodicallyResyncLiveHexSlots(EntityPlayer player, NBTTagCompound persisted, long tick, String[] liveIds) {
        if (!(player instanceof EntityPlayerMP) || persisted == null || liveIds == null) return;
        long last = persisted.func_74764_b(TAG_LAST_LIVE_CACHE_SYNC)
                ? persisted.func_74763_f(TAG_LAST_LIVE_CACHE_SYNC)
                : Long.MIN_VALUE;
        if (last != Long.MIN_VALUE && tick - last >= 0L && tick - last < LIVE_CACHE_RESYNC_INTERVAL_TICKS) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        for (int i = 0; i < 4 && i < liveIds.length; i++) {
            String liveId = liveIds[i];
            if (liveId == null) continue;
            String effectiveId = effectiveTechIdForPlayer(player, liveId);
            String desired = makeTechString(effectiveId);
            if (desired == null) continue;
            String raw = readTechSlot(player, i);
            if (!desired.equals(raw)) {
                String rawFamily = familyForTechId(resolveHexTechId(raw));
                String desiredFamily = familyForTechId(effectiveId);
                // Same family at a different tier: rewrite the slot to the effective tier.
                boolean nativeFamilyAlreadyRepresented = desiredFamily != null && desiredFamily.equals(rawFamily);
                if (nativeFamilyAlreadyRepresented) {
                    writeTechSlot(player, i, desired);
                    continue;
                }
            }
            // Otherwise only refresh the client's cached copy of the slot.
            syncTechSlotToClient(mp, i, desired);
        }
        // Stamped after the loop, so one pass covers all four slots before the next 40-tick wait.
        persisted.func_74772_a(TAG_LAST_LIVE_CACHE_SYNC, tick);
    }

    /**
     * Stores the one-based slot, so a stored value of 0 never matches a real slot in
     * clearPendingUpgradeForSlot.
     */
    private static void markPendingFamilyUpgrade(EntityPlayer player, int slot, String id) {
        if (player == null || slot < 0 || slot > 3 || id == null) return;
        NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
        persisted.func_74768_a(TAG_PENDING_UPGRADE_SLOT, slot + 1);
        persisted.func_74778_a(TAG_PENDING_UPGRADE_ID, id);
        long tick = now(player.field_70170_p);
        persisted.func_74772_a(TAG_PENDING_UPGRADE_UNTIL, tick + UPGRADE_GUARD_TICKS);
        persisted.func_74772_a(TAG_PENDING_UPGRADE_LAST_SYNC, tick);
    }

    /** Returns the family protected by a still-valid pending upgrade, or null. */
    private static String reconcilePendingFamilyUpgrade(EntityPlayer player, NBTTagCompound persisted, long tick) {
        // The guard is dropped when any field is invalid or the window has passed, e.g. until 1200
        // and tick 1201; at tick 1200 itself it still holds.
        if (player == null || persisted == null || !persisted.func_74764_b(TAG_PENDING_UPGRADE_ID)) return null;
        int humanSlot = persisted.func_74762_e(TAG_PENDING_UPGRADE_SLOT);
        String desiredId = normalizeTechId(persisted.func_74779_i(TAG_PENDING_UPGRADE_ID));
        long until = persisted.func_74764_b(TAG_PENDING_UPGRADE_UNTIL)
                ? persisted.func_74763_f(TAG_PENDING_UPGRADE_UNTIL)
                : Long.MIN_VALUE;
        String desiredFamily = familyForTechId(desiredId);
        if (humanSlot < 1 || humanSlot > 4 || desiredId == null || desiredFamily == null || until == Long.MIN_VALUE || tick > until) {
            clearPendingFamilyUpgrade(player);
            return null;
        }
        int slot = humanSlot - 1;
        String raw = readTechSlot(player, slot);
        String liveId = resolveHexTechId(raw);
        String liveFamily = familyForTechId(liveId);
        // The slot already holds the pending tier: only a rate-limited client resync is needed and
        // the family stays protected.
        if (desiredId.equals(liveId)) {
            resyncPendingUpgradeToClient(player, persisted, tick, slot, desiredId);
            return desiredFamily;
        }
        // A slot holding a different family or a non-Hex string ends the guard instead of being
        // overwritten.
        boolean protectableSlot = raw == null || raw.trim().length() == 0 || desiredFamily.equals(liveFamily);
        if (!protectableSlot) {
            clearPendingFamilyUpgrade(player);
            return null;
        }

        // The slot is empty or holds another tier of the same family: restore the pending tech.
        String desiredTech = makeTechString(desiredId);
        if (desiredTech != null) {
            // writeTechSlot already sent the slot to the client, so the last-sync tick is stamped
            // to delay the next resync.
            writeTechSlot(player, slot, desiredTech);
            persisted.func_74772_a(TAG_PENDING_UPGRADE_LAST_SYNC, tick);
        }
        return desiredFamily;
    }

    /** Re-sends the pending upgrade's slot to the client, rate limited. */
    private static void resyncPendingUpgradeToClient(EntityPlayer player, NBTTagCompound persisted, long tick, int slot, String desiredId) {
        // Sends the pending slot again at most once per 5 ticks; with no stamp stored it sends at
        // once.
        if (!(player instanceof EntityPlayerMP) || persisted == null || slot < 0 || slot > 3) return;
        long last = persisted.func_74764_b(TAG_PENDING_UPGRADE_LAST_SYNC)
                ? persisted.func_74763_f(TAG_PENDING_UPGRADE_LAST_SYNC)
                : Long.MIN_VALUE;
        if (last != Long.MIN_VALUE && tick - last >= 0L && tick - last < UPGRADE_RESYNC_INTERVAL_TICKS) return;
        String desiredTech = makeTechString(desiredId);
        if (desiredTech == null) return;
        syncTechSlotToClient((EntityPlayerMP) player, slot, desiredTech);
        persisted.func_74772_a(TAG_PENDING_UPGRADE_LAST_SYNC, tick);
    }

    /**
     * Clears the guard only when it belongs to this zero-based slot, compared against the stored
     * one-based value.
     */
    private static void clearPendingUpgradeForSlot(EntityPlayer player, int slot) {
        if (player == null || slot < 0 || slot > 3) return;
        NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
        if (persisted.func_74762_e(TAG_PENDING_UPGRADE_SLOT) == slot + 1) clearPendingFamilyUpgrade(player);
    }

    /**
     * All four guard tags are removed together, so reconcilePendingFamilyUpgrade sees no id and
     * returns null.
     */
    private static void clearPendingFamilyUpgrade(EntityPlayer player) {
        if (player == null) return;
        NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
        persisted.func_82580_o(TAG_PENDING_UPGRADE_SLOT);
        persisted.func_82580_o(TAG_PENDING_UPGRADE_ID);
        persisted.func_82580_o(TAG_PENDING_UPGRADE_UNTIL);
        persisted.func_82580_o(TAG_PENDING_UPGRADE_LAST_SYNC);
    }

    /**
     * Families are taken from the raw slot ids, not from level-adjusted ones.
     */
    private static boolean hasLiveFamily(EntityPlayer player, String family) {
        if (player == null || family == null) return false;
        for (int i = 0; i < 4; i++) {
            String id = resolveHexTechId(readTechSlot(player, i));
            String liveFamily = familyForTechId(id);
            if (family.equals(liveFamily)) return true;
        }
        return false;
    }

    /**
     * A guard for this family is cleared first so the reconciler cannot restore a tech whose
     * progress was just reset. Unknown families return before any notice; the notice is wrapped so
     * a failing chat send does not undo the reset.
     */
    private static void resetFamilyProgress(EntityPlayer player, String family, boolean notify) {
        if (player == null || family == null) return;
        NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
        String pendingFamily = familyForTechId(normalizeTechId(persisted.func_74779_i(TAG_PENDING_UPGRADE_ID)));
        if (family.equals(pendingFamily)) clearPendingFamilyUpgrade(player);

        if (FAMILY_BLACK_COFFIN.equals(family)) {
            HexBlackCoffinAPI.clearBlackCoffinLevel(player);
        } else if (FAMILY_GRAPPLE.equals(family)) {
            HexSkillNBT.setSkillLevel(player, "GrappleHold", 0);
            HexSkillNBT.setSkillLevel(player, "GrappleThrow", 0);
            HexSkillNBT.setSkillLevel(player, "GrappleSlam", 0);
        } else if (FAMILY_DRAGON_FIST.equals(family)) {
            HexSkillNBT.setSkillLevel(player, "DragonFistNormal", 0);
            HexSkillNBT.setSkillLevel(player, "DragonFistRush", 0);
            HexSkillNBT.setSkillLevel(player, "DragonFistLoop", 0);
            HexSkillNBT.setSkillLevel(player, "DragonFistBlast", 0);
        } else {
            return;
        }

        if (notify) {
            try { player.func_145747_a(new ChatComponentText("§5[HexTech] §e" + familyDisplayName(family)
                    + " was unlearned. §7Its Dragon Ball wish progression was reset.")); } catch (Throwable ignored) {}
        }
    }

    /**
     * Unknown families fall back to the generic "Hex Tech" label in the unlearned notice.
     */
    private static String familyDisplayName(String family) {
        if (FAMILY_BLACK_COFFIN.equals(family)) return DISPLAY_BLACK_COFFIN;
        if (FAMILY_GRAPPLE.equals(family)) return DISPLAY_GRAPPLE;
        if (FAMILY_DRAGON_FIST.equals(family)) return DISPLAY_DRAGON_FIST;
        return "Hex Tech";
    }

    /**
     * Mirrors all four tech slots to the owning client through JRMCore's tech packet.
     */
    public static void syncAllTechSlotsToClient(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return;
        for (int i = 0; i < 4; i++) syncTechSlotToClient((EntityPlayerMP) player, i, readTechSlot(player, i));
    }

    /**
     * Builds e.g. "1: Dragon Fist §8[§dStrike§8]§e | 2: - | ...": Hex slots show effective name
     * and type, other strings their leading name, empty slots a dash.
     */
    public static String listTechs(EntityPlayer player) {
        if (player == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            String raw = readTechSlot(player, i);
            String id = resolveHexTechIdForSlot(player, i, raw);
            if (i > 0) sb.append(" | ");
            sb.append(i + 1).append(": ");
            if (id != null) {
                sb.append(displayNameFor(id)).append(" §8[§d").append(logicalTypeFor(id)).append("§8]§e");
            } else if (raw != null && raw.trim().length() > 0) {
                sb.append(stripName(raw));
            } else {
                sb.append("-");
            }
        }
        return sb.toString();
    }

    /**
     * Returns a canonical id or null. Input is lowercased, with '-', ' ' and '/' turned into '_',
     * apostrophes and colons removed and underscore runs collapsed, so "Dragon  Fist" becomes
     * "dragon__fist" and then "dragon_fist".
     */
    public static String normalizeTechId(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.length() <= 0) return null;

        // A string with ';' is tried as a tech string: its leading name has no ';', so the nested
        // call does not recurse further. If that fails, the full string keeps its ';' and matches
        // no alias below.
        if (s.indexOf(';') >= 0) {
            String resolved = resolveHexTechId(s);
            if (resolved != null) return resolved;
        }

        String n = s.toLowerCase(Locale.ENGLISH)
                .replace('-', '_')
                .replace(' ', '_')
                .replace("'", "")
                .replace(":", "")
                .replace("/", "_");
        while (n.indexOf("__") >= 0) n = n.replace("__", "_");

        // Each branch is an exact match on the normalized text, so the order of the checks does
        // not change the result.
        if ("blackcoffin".equals(n) || ID_BLACK_COFFIN.equals(n) || "black_coffin_normal".equals(n)
                || "kurohitsugi".equals(n) || "kuro_hitsugi".equals(n)) return ID_BLACK_COFFIN;
        if ("blackcoffinchant".equals(n) || ID_BLACK_COFFIN_CHANT.equals(n)
                || "black_coffin_incantation".equals(n)
                || "black_coffin_full_incantation".equals(n)
                || "blackcoffinfullincantation".equals(n)
                || "bc_incantation".equals(n)
                || "bcincantation".equals(n)
                || "kurohitsugi_chant".equals(n)
                || "kuro_hitsugi_chant".equals(n)) return ID_BLACK_COFFIN_CHANT;
        if ("blackcoffinthirdform".equals(n) || ID_BLACK_COFFIN_THIRDFORM.equals(n)
                || "black_coffin_third".equals(n)
                || "black_coffin_3rd".equals(n)
                || "black_coffin_3rd_form".equals(n)
                || "bc_third_form".equals(n)
                || "bcthirdform".equals(n)
                || "kurohitsugi_third_form".equals(n)) return ID_BLACK_COFFIN_THIRDFORM;
        if ("blackcoffinthirdformevolution".equals(n) || ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(n)
                || "black_coffin_third_evolution".equals(n)
                || "black_coffin_3rd_evolution".equals(n)
                || "black_coffin_3rd_form_evolution".equals(n)
                || "black_coffin_evolution".equals(n)
                || "bc_evolution".equals(n)
                || "bcevolution".equals(n)
                || "kurohitsugi_evolution".equals(n)) return ID_BLACK_COFFIN_THIRDFORM_EVOLUTION;

        // Every Grapple action alias maps to the single Grapple id, since the family has one tier.
        if ("grapple".equals(n) || ID_GRAPPLE.equals(n)
                || "grapple_hold".equals(n)
                || "grapple_throw".equals(n)
                || "grapple_slam".equals(n)
                || "grapple_strike".equals(n)) return ID_GRAPPLE;
        if ("dragonfist".equals(n) || ID_DRAGON_FIST.equals(n) || "dragon_fist_normal".equals(n)) return ID_DRAGON_FIST;
        if ("dragonfistblast".equals(n) || ID_DRAGON_FIST_BLAST.equals(n) || "dragon_fist_beam".equals(n)) return ID_DRAGON_FIST_BLAST;
        if ("dragonfistrush".equals(n) || ID_DRAGON_FIST_RUSH.equals(n) || "dragon_fist_xeno".equals(n) || "dragon_fist_xv2".equals(n)) return ID_DRAGON_FIST_RUSH;
        if ("dragonfistloop".equals(n) || ID_DRAGON_FIST_LOOP.equals(n) || "dragon_fist_freeze".equals(n)) return ID_DRAGON_FIST_LOOP;

        // Null means "not a Hex tech" to every caller in this class.
        return null;
    }

    /**
     * Black Coffin ids follow the player's current Black Coffin level (at level three the third form evolution
     * stays itself); other ids pass through.
     */
    public static String effectiveTechIdForPlayer(EntityPlayer player, String idOrName) {
        String id = normalizeTechId(idOrName);
        if (id == null) return null;

        if (FAMILY_BLACK_COFFIN.equals(familyForTechId(id)) && player != null) {
            int level = HexBlackCoffinAPI.getEffectiveBlackCoffinLevel(player);
            if (level >= 3) return ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id) ? id : ID_BLACK_COFFIN_THIRDFORM;
            if (level >= 2) return ID_BLACK_COFFIN_CHANT;
            if (level >= 1) return ID_BLACK_COFFIN;
        }
        return id;
    }

    /**
     * Unknown input is echoed back unchanged, and null becomes "Hex Tech", so the result is never
     * null.
     */
    public static String displayNameFor(String idOrName) {
        String id = normalizeTechId(idOrName);
        if (ID_BLACK_COFFIN.equals(id)) return DISPLAY_BLACK_COFFIN;
        if (ID_BLACK_COFFIN_CHANT.equals(id)) return DISPLAY_BLACK_COFFIN_CHANT;
        if (ID_BLACK_COFFIN_THIRDFORM.equals(id)) return DISPLAY_BLACK_COFFIN_THIRDFORM;
        if (ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id)) return DISPLAY_BLACK_COFFIN_THIRDFORM_EVOLUTION;
        if (ID_GRAPPLE.equals(id)) return DISPLAY_GRAPPLE;
        if (ID_DRAGON_FIST_RUSH.equals(id)) return DISPLAY_DRAGON_FIST_RUSH;
        if (ID_DRAGON_FIST_LOOP.equals(id)) return DISPLAY_DRAGON_FIST_LOOP;
        if (ID_DRAGON_FIST_BLAST.equals(id)) return DISPLAY_DRAGON_FIST_BLAST;
        if (ID_DRAGON_FIST.equals(id)) return DISPLAY_DRAGON_FIST;
        return idOrName == null ? "Hex Tech" : idOrName;
    }

    /**
     * Unknown ids report TYPE_STRIKE rather than null.
     */
    public static String logicalTypeFor(String idOrName) {
        TechProfile profile = profileFor(idOrName);
        return profile == null ? TYPE_STRIKE : profile.logicalType;
    }

    /**
     * Accepts ids, aliases and full tech strings through normalizeTechId; anything unresolved
     * gives null.
     */
    public static String familyForTechId(String idOrName) {
        String id = normalizeTechId(idOrName);
        if (id == null) return null;
        if (ID_BLACK_COFFIN.equals(id)
                || ID_BLACK_COFFIN_CHANT.equals(id)
                || ID_BLACK_COFFIN_THIRDFORM.equals(id)
                || ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id)) return FAMILY_BLACK_COFFIN;
        if (ID_GRAPPLE.equals(id)) return FAMILY_GRAPPLE;
        if (ID_DRAGON_FIST.equals(id)
                || ID_DRAGON_FIST_RUSH.equals(id)
                || ID_DRAGON_FIST_LOOP.equals(id)
                || ID_DRAGON_FIST_BLAST.equals(id)) return FAMILY_DRAGON_FIST;
        return null;
    }

    /**
     * Black Coffin tiers use the short carrier names; every other id uses its display name.
     */
    private static String carrierNameFor(String idOrName) {
        String id = normalizeTechId(idOrName);
        if (ID_BLACK_COFFIN.equals(id)) return CARRIER_NAME_BLACK_COFFIN;
        if (ID_BLACK_COFFIN_CHANT.equals(id)) return CARRIER_NAME_BLACK_COFFIN_CHANT;
        if (ID_BLACK_COFFIN_THIRDFORM.equals(id)) return CARRIER_NAME_BLACK_COFFIN_THIRD;
        if (ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id)) return CARRIER_NAME_BLACK_COFFIN_EVOLUTION;
        return displayNameFor(id);
    }

    /**
     * Returns null for unknown ids. Example: "dragon fist" gives "Dragon
     * Fist;0;0;1;0;75;0;0;0;0;1;1;0;0;0;0;0;0;0;0,0,0,0,0,0,0", with carrier type 1 and damage
     * percent 75 from its profile.
     */
    public static String makeTechString(String idOrName) {
        String id = normalizeTechId(idOrName);
        TechProfile profile = profileFor(id);
        if (id == null || profile == null) return null;

        String name = carrierNameFor(id);
        // JRMCore tech string: name;...;carrier type;...;damage percent;... with the remaining fields zeroed/defaulted.
        return name + ";0;0;" + profile.carrierType + ";0;" + profile.damagePercent
                + ";0;0;0;0;1;1;0;0;0;0;0;0;0;0,0,0,0,0,0,0";
    }

    /**
     * A new profile is built on each call; no instances are cached or shared.
     */
    private static TechProfile profileFor(String idOrName) {
        String id = normalizeTechId(idOrName);
        if (ID_BLACK_COFFIN.equals(id)) return new TechProfile(TYPE_ULTIMATE, CARRIER_BIG_BLAST, 85);
        if (ID_BLACK_COFFIN_CHANT.equals(id)) return new TechProfile(TYPE_ULTIMATE, CARRIER_BIG_BLAST, 100);
        if (ID_BLACK_COFFIN_THIRDFORM.equals(id)) return new TechProfile(TYPE_ULTIMATE, CARRIER_BIG_BLAST, 100);
        if (ID_BLACK_COFFIN_THIRDFORM_EVOLUTION.equals(id)) return new TechProfile(TYPE_ULTIMATE, CARRIER_BIG_BLAST, 100);
        if (ID_GRAPPLE.equals(id)) return new TechProfile(TYPE_STRIKE, CARRIER_BLAST, 35);
        if (ID_DRAGON_FIST.equals(id)) return new TechProfile(TYPE_STRIKE, CARRIER_BLAST, 75);
        if (ID_DRAGON_FIST_RUSH.equals(id)) return new TechProfile(TYPE_STRIKE, CARRIER_BLAST, 90);
        if (ID_DRAGON_FIST_LOOP.equals(id)) return new TechProfile(TYPE_STRIKE, CARRIER_BLAST, 100);
        if (ID_DRAGON_FIST_BLAST.equals(id)) return new TechProfile(TYPE_ULTIMATE, CARRIER_BIG_BLAST, 100);
        return null;
    }

    /**
     * Resolves the raw id first, then adjusts it to the player's Black Coffin level.
     */
    private static String resolveHexTechIdForSlot(EntityPlayer player, int slot, String techString) {
        String liveId = resolveHexTechId(techString);
        return effectiveTechIdForPlayer(player, liveId);
    }

    /**
     * Only the name before the first ';' is normalized, so null, blank or unknown names give null.
     */
    private static String resolveHexTechId(String techString) {
        if (techString == null) return null;
        String s = techString.trim();
        if (s.length() <= 0) return null;
        return normalizeTechId(stripName(s));
    }

    /**
     * Returns the text before the first ';', the whole string when there is none, and "" for null.
     */
    private static String stripName(String techString) {
        if (techString == null) return "";
        int semi = techString.indexOf(';');
        return semi >= 0 ? techString.substring(0, semi) : techString;
    }

    /**
     * Live slots are checked first using effective ids. Failing that, a slot whose sidecar
     * remembers this family is reused if it is now blank or still holds the family, so an emptied
     * slot is refilled in place.
     */
    private static int findFamilySlot(EntityPlayer player, String family) {
        if (player == null || family == null) return -1;
        for (int i = 0; i < 4; i++) {
            String id = resolveHexTechIdForSlot(player, i, readTechSlot(player, i));
            if (family.equals(familyForTechId(id))) return i;
        }

        // Fall back to the slot remembered in the sidecar, if it is empty or still holds this family.
        NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
        for (int i = 0; i < 4; i++) {
            String rememberedId = persisted.func_74779_i(TAG_SLOT_ID_PREFIX + (i + 1));
            if (!family.equals(familyForTechId(rememberedId))) continue;
            String raw = readTechSlot(player, i);
            String rawFamily = familyForTechId(resolveHexTechId(raw));
            if (raw == null || raw.trim().length() == 0 || family.equals(rawFamily)) return i;
        }
        return -1;
    }


    /**
     * Returns the lowest slot whose string is null, empty or whitespace only.
     */
    private static int findEmptySlot(EntityPlayer player) {
        if (player == null) return -1;
        for (int i = 0; i < 4; i++) {
            String raw = readTechSlot(player, i);
            if (raw == null || raw.trim().length() == 0) return i;
        }
        return -1;
    }

    /**
     * Sources are tried in order: the client cache, JRMCore's getString, the entity NBT key, then
     * the PlayerPersisted key; the result is "" when all miss, and for slots outside 0..3.
     */
    private static String readTechSlot(EntityPlayer player, int slot) {
        if (player == null || slot < 0 || slot > 3) return "";

        String clientCache = readClientTechCache(player, slot);
        if (clientCache != null) return clientCache;

        String key = techKey(slot);
        // Passing null resolves only the helper methods, not the packet fields.
        ensureReflection(null);
        if (jrmGetString != null) {
            try {
                Object result = jrmGetString.invoke(null, player, key);
                // A non-String result or a failed call falls through to the NBT copies.
                if (result instanceof String) return (String) result;
            } catch (Throwable ignored) {}
        }

        NBTTagCompound root = HexUnifiedNBT.entityData(player);
        String value = readString(root, key);
        if (value.length() > 0) return value;
        return readString(getOrCreatePlayerPersisted(player), key);
    }

    /**
     * Client side only: rebuilds the slot's tech string from JRMCore's client tech cache.
     */
    private static String readClientTechCache(EntityPlayer player, int slot) {
        // Runs only while the world flag field_72995_K is set. The cached fields are joined with
        // ';', an empty first field gives "", and a failure gives null so readTechSlot continues
        // with the other sources.
        if (player == null || player.field_70170_p == null || !player.field_70170_p.field_72995_K) return null;
        ensureReflection(null);
        if (jrmTechArray == null) return null;
        try {
            Object value = jrmTechArray.invoke(null, slot);
            if (!(value instanceof String[])) return "";
            String[] fields = (String[]) value;
            if (fields.length == 0 || fields[0] == null || fields[0].trim().length() == 0) return "";
            StringBuilder out = new StringBuilder(160);
            for (int i = 0; i < fields.length; i++) {
                if (i > 0) out.append(';');
                if (fields[i] != null) out.append(fields[i]);
            }
            return out.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Writes null as "". JRMCore, entity NBT and PlayerPersisted are each updated in their own
     * try, so one failing store does not stop the others; the sidecars follow the written id, and
     * a server player's client is sent the slot.
     */
    private static void writeTechSlot(EntityPlayer player, int slot, String value) {
        if (player == null || slot < 0 || slot > 3) return;
        String key = techKey(slot);
        String safe = value == null ? "" : value;

        ensureReflection(null);
        if (jrmSetString != null) {
            try { jrmSetString.invoke(null, safe, player, key); } catch (Throwable ignored) {}
        }

        try { HexUnifiedNBT.entityData(player).func_74778_a(key, safe); } catch (Throwable ignored) {}

        try {
            NBTTagCompound persisted = getOrCreatePlayerPersisted(player);
            persisted.func_74778_a(key, safe);
            String id = resolveHexTechId(safe);
            String idSidecar = TAG_SLOT_ID_PREFIX + (slot + 1);
            String typeSidecar = TAG_SLOT_TYPE_PREFIX + (slot + 1);
            if (id != null) {
                persisted.func_74778_a(idSidecar, id);
                persisted.func_74778_a(typeSidecar, logicalTypeFor(id));
            } else {
                persisted.func_82580_o(idSidecar);
                persisted.func_82580_o(typeSidecar);
            }
        } catch (Throwable ignored) {}

        if (player instanceof EntityPlayerMP) syncTechSlotToClient((EntityPlayerMP) player, slot, safe);
    }

    /**
     * Builds JRMCore's tech packet with the slot byte and string and sends it to the player; if
     * either reflective lookup failed, nothing is sent.
     */
    private static void syncTechSlotToClient(EntityPlayerMP player, int slot, String value) {
        if (player == null || slot < 0 || slot > 3) return;
        ensureTechSyncReflection();
        if (jrmCorePTechCtor == null || jrmCoreSendTo == null) return;
        try {
            Object packet = jrmCorePTechCtor.newInstance((byte) slot, value == null ? "" : value);
            jrmCoreSendTo.invoke(null, packet, player);
        } catch (Throwable ignored) {}
    }

    /**
     * Double-checked under the class lock with a volatile flag, so concurrent first calls resolve
     * the members once.
     */
    private static void ensureTechSyncReflection() {
        if (techSyncReflectionInit) return;
        synchronized (HexJrmcTechBridge.class) {
            if (techSyncReflectionInit) return;
            try {
                Class<?> packetClass = Class.forName("JinRyuu.JRMCore.p.JRMCorePTech");
                Class<?> messageClass = Class.forName("cpw.mods.fml.common.network.simpleimpl.IMessage");
                Class<?> dispatcherClass = Class.forName("JinRyuu.JRMCore.p.PD");
                jrmCorePTechCtor = packetClass.getConstructor(byte.class, String.class);
                jrmCoreSendTo = dispatcherClass.getMethod("sendTo", messageClass, EntityPlayerMP.class);
            } catch (Throwable ignored) {
                jrmCorePTechCtor = null;
                jrmCoreSendTo = null;
            }
            techSyncReflectionInit = true;
        }
    }

    /**
     * Zero-based slot to JRMCore's one-based key, e.g. slot 0 to "jrmcTech1".
     */
    private static String techKey(int slot) {
        return "jrmcTech" + (slot + 1);
    }

    /**
     * Returns "" for a null tag or key, a failed key check, or a failing read.
     */
    private static String readString(NBTTagCompound tag, String key) {
        if (tag == null || key == null || !tag.func_74764_b(key)) return "";
        try { return tag.func_74779_i(key); } catch (Throwable ignored) { return ""; }
    }

    /**
     * When the check on TAG_PLAYER_PERSISTED fails, a new empty compound replaces it; the returned
     * compound is the one stored in entity data, so writes to it are kept there.
     */
    private static NBTTagCompound getOrCreatePlayerPersisted(EntityPlayer player) {
        NBTTagCompound root = HexUnifiedNBT.entityData(player);
        if (!root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            root.func_74782_a(TAG_PLAYER_PERSISTED, new NBTTagCompound());
        }
        return root.func_74775_l(TAG_PLAYER_PERSISTED);
    }

    /**
     * Throttled only for the same id within 6 ticks: after dragon_fist at tick 100, the same id at
     * 105 is throttled, at 106 it fires, and a different id at 101 fires.
     */
    private static boolean isThrottled(EntityPlayerMP player, String id) {
        NBTTagCompound data = getOrCreatePlayerPersisted(player);
        long now = now(player.field_70170_p);
        long last = data.func_74764_b(TAG_LAST_BRIDGE_TICK) ? data.func_74763_f(TAG_LAST_BRIDGE_TICK) : Long.MIN_VALUE;
        String lastId = data.func_74764_b(TAG_LAST_BRIDGE_ID) ? data.func_74779_i(TAG_LAST_BRIDGE_ID) : "";
        return id != null && id.equals(lastId)
                && last != Long.MIN_VALUE
                && now - last >= 0L
                && now - last < INPUT_THROTTLE_TICKS;
    }

    /**
     * The id is stored along with the tick, so switching to another tech resets the throttle.
     */
    private static void markThrottle(EntityPlayerMP player, String id) {
        NBTTagCompound data = getOrCreatePlayerPersisted(player);
        data.func_74772_a(TAG_LAST_BRIDGE_TICK, now(player.field_70170_p));
        data.func_74778_a(TAG_LAST_BRIDGE_ID, id == null ? "" : id);
    }

    /**
     * A null world gives tick 0.
     */
    private static long now(World world) {
        return world == null ? 0L : world.func_82737_E();
    }

    /**
     * The first flag reads field b, otherwise b2; a byte value is sign-extended, so negative bytes
     * fail the slot range check, and any failure gives Integer.MIN_VALUE.
     */
    private static int readPacketByte(Object packet, boolean first) {
        if (packet == null) return Integer.MIN_VALUE;
        ensureReflection(packet);
        Field field = first ? packetFieldB : packetFieldB2;
        if (field == null) return Integer.MIN_VALUE;
        try { return ((Byte) field.get(packet)).byteValue(); } catch (Throwable ignored) { return Integer.MIN_VALUE; }
    }

    /**
     * Helper methods are looked up once under the lock, each independently so one missing method
     * leaves the others usable.
     */
    private static void ensureReflection(Object packet) {
        if (!reflectionInit) {
            synchronized (HexJrmcTechBridge.class) {
                if (!reflectionInit) {
                    try {
                        Class<?> helper = Class.forName("JinRyuu.JRMCore.JRMCoreH");
                        try { jrmGetString = helper.getMethod("getString", EntityPlayer.class, String.class); } catch (Throwable ignored) {}
                        try { jrmSetString = helper.getMethod("setString", String.class, EntityPlayer.class, String.class); } catch (Throwable ignored) {}
                        try { jrmTechArray = helper.getMethod("tech", int.class); } catch (Throwable ignored) {}
                    } catch (Throwable ignored) {}
                    reflectionInit = true;
                }
            }
        }

        // Packet fields are taken from the first packet class that has them, made accessible and
        // cached; while either is missing the lookup is retried on each packet.
        if (packet != null && (packetFieldB == null || packetFieldB2 == null)) {
            synchronized (HexJrmcTechBridge.class) {
                try { if (packetFieldB == null) { Field f = packet.getClass().getDeclaredField("b"); f.setAccessible(true); packetFieldB = f; } } catch (Throwable ignored) {}
                try { if (packetFieldB2 == null) { Field f = packet.getClass().getDeclaredField("b2"); f.setAccessible(true); packetFieldB2 = f; } } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Ignores a null sender and sends the text as one chat component.
     */
    public static void msg(ICommandSender sender, String text) {
        if (sender == null) return;
        sender.func_145747_a(new ChatComponentText(text));
    }

    /**
     * Per-id data built by profileFor: the logical type for sidecars and listing, and the carrier
     * type and damage percent placed in the tech string.
     */
    private static final class TechProfile {
        final String logicalType;
        final int carrierType;
        final int damagePercent;

        TechProfile(String logicalType, int carrierType, int damagePercent) {
            this.logicalType = logicalType;
            this.carrierType = carrierType;
            this.damagePercent = damagePercent;
        }
    }
}
