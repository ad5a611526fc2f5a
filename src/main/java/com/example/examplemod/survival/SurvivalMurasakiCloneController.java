/*
 * Runs a one-time clone wave for encounters whose opponent roster id equals ROSTER_ID, and applies
 * the chip damage when a clone dies. tick sets a flag in the real entity's NBT, then spawns
 * CLONE_COUNT clones from a weakened copy of the opponent definition. Each clone is tagged with a
 * clone flag, an uncounted flag and the owner's UUID string, and the whole wave is rolled back if
 * any spawn fails. handleCloneDeath reads those tags, counts each clone once, and finds the owner
 * by UUID among the world's loaded entities to lower its health.
 */
package com.example.examplemod.survival;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Ninja Murasaki — <b>Shadow Clones</b>:
 * when her HP drops to 68% or below, she summons three clones around the player.
 * Killing a clone chips the real Murasaki for a small share of her max HP.
 */
public final class SurvivalMurasakiCloneController {
    /**
     * Compared with the roster id of the encounter's opponent in both public methods; the clone
     * definition carries CLONE_ROSTER_ID instead.
     */
    public static final String ROSTER_ID = "db_ninja_murasaki";
    private static final String CLONE_ROSTER_ID = "db_ninja_murasaki_clone";
    /**
     * NBT keys in entity data. The wave flag goes on the real entity; the other three go on each
     * clone.
     */
    private static final String TAG_WAVE_SPAWNED = "HexMurasakiCloneWaveSpawned";
    private static final String TAG_CLONE = "HexMurasakiClone";
    private static final String TAG_CLONE_COUNTED = "HexMurasakiCloneDefeatCounted";
    private static final String TAG_OWNER_UUID = "HexMurasakiCloneOwner";
    private static final int CLONE_COUNT = 3;
    private static final double TRIGGER_HEALTH_FRACTION = 0.68D;
    // Clones get only a fraction of the base encounter stat scale.
    private static final double CLONE_STAT_SCALE = 0.22D;
    // 3 clones → up to 12% chip in total.
    private static final double OWNER_HP_LOSS_PER_CLONE = 0.04D;

    private SurvivalMurasakiCloneController() {
    }

    /**
     * Spawns the clone wave once when Murasaki crosses the HP threshold.
     */
    public static void tick(EntityPlayerMP player, SurvivalEncounter encounter, EntityLivingBase realMurasaki) {
        // The real entity is skipped when field_70128_L is set, mirroring the owner check in
        // handleCloneDeath.
        if (player == null || encounter == null || realMurasaki == null || realMurasaki.field_70128_L) {
            return;
        }
        SurvivalOpponentDefinition base = encounter.getOpponent();
        if (!isMurasaki(base)) {
            return;
        }
        NBTTagCompound mainData = realMurasaki.getEntityData();
        // The flag lives in this entity's own data, so the wave fires once per entity, and a new
        // entity starts unflagged.
        if (mainData.func_74767_n(TAG_WAVE_SPAWNED)) {
            return;
        }
        float max = realMurasaki.func_110138_aP();
        if (max <= 0.0F) {
            return;
        }
        // Example: max 1000 and health 680 give 0.68, which is not above the threshold, so the
        // wave spawns; health 681 gives 0.681 and it waits. Math.max turns a negative health ratio
        // into 0.
        double fraction = Math.max(0.0D, realMurasaki.func_110143_aJ() / (double) max);
        if (fraction > TRIGGER_HEALTH_FRACTION) {
            return;
        }
        // Set before the loop; only the rollback below clears it.
        mainData.func_74757_a(TAG_WAVE_SPAWNED, true);

        List<EntityLivingBase> spawned = new ArrayList<EntityLivingBase>();
        SurvivalOpponentDefinition cloneDef = cloneDefinition(base);
        // An empty string when there is no UUID. findOwner rejects it, so such clones still count
        // as clones but chip nothing.
        String ownerUuid = realMurasaki.func_110124_au() == null ? "" : realMurasaki.func_110124_au().toString();

        for (int i = 0; i < CLONE_COUNT; i++) {
            // Run id 0 is passed when no run is active.
            SurvivalSpawnResult result = SurvivalCustomNpcSpawner.spawn(
                    player,
                    cloneDef,
                    HexSurvivalManager.INSTANCE.getRun() == null ? 0L : HexSurvivalManager.INSTANCE.getRun().getRunId(),
                    encounter.getRoundNumber());
            EntityLivingBase clone = result == null ? null : result.getEntity();
            if (clone == null) {
                // Roll back the partial wave so a later tick can try again.
                for (int j = 0; j < spawned.size(); j++) {
                    SurvivalCustomNpcSpawner.remove(spawned.get(j));
                }
                mainData.func_74757_a(TAG_WAVE_SPAWNED, false);
                return;
            }
            NBTTagCompound data = clone.getEntityData();
            data.func_74757_a(TAG_CLONE, true);
            // Set explicitly to false so the once-only check in handleCloneDeath starts from a
            // known state.
            data.func_74757_a(TAG_CLONE_COUNTED, false);
            data.func_74778_a(TAG_OWNER_UUID, ownerUuid);
            // Spread the clones around the player.
            SurvivalCustomNpcSpawner.spreadSquadMember(clone, player, i, CLONE_COUNT,
                    Math.max(5.0D, base.getSpawnDistance() * 0.7D));
            spawned.add(clone);
        }
        // Reached only after all CLONE_COUNT spawns succeeded.
        player.func_145747_a(new ChatComponentText(
                "\u00a75[Hex Survival] \u00a7dNinja Murasaki used \u00a7fShadow Clones\u00a7d! \u00a77Defeating a clone hurts the real one."));
    }

    /**
     * @return true if the defeated entity was a Murasaki clone.
     */
    public static boolean handleCloneDeath(EntityLivingBase defeated, SurvivalEncounter encounter) {
        if (defeated == null || encounter == null || !isMurasaki(encounter.getOpponent())) {
            return false;
        }
        NBTTagCompound data = defeated.getEntityData();
        if (!data.func_74767_n(TAG_CLONE)) {
            return false;
        }
        // A clone that was already counted still returns true but chips nothing, so repeated death
        // handling cannot chip twice.
        if (data.func_74767_n(TAG_CLONE_COUNTED)) {
            return true;
        }
        data.func_74757_a(TAG_CLONE_COUNTED, true);
        EntityLivingBase owner = findOwner(defeated, data.func_74779_i(TAG_OWNER_UUID));
        if (owner != null && !owner.field_70128_L && owner.func_110143_aJ() > 0.0F) {
            float max = Math.max(1.0F, owner.func_110138_aP());
            // Example: max 500 gives a chip of 20, so health 30 drops to 10 and health 15 is set
            // to 1. A max below 25 hits the 1.0 minimum chip.
            float chip = (float) Math.max(1.0D, max * OWNER_HP_LOSS_PER_CLONE);
            // Set health directly; the chip never drops the owner below 1 HP.
            owner.func_70606_j(Math.max(1.0F, owner.func_110143_aJ() - chip));
        }
        return true;
    }

    private static boolean isMurasaki(SurvivalOpponentDefinition def) {
        return def != null && ROSTER_ID.equals(def.getRosterId());
    }

    /**
     * Takes tab, name, distance, tier, profiles and the double-or-nothing flag from the base, with
     * fixed values for the rest. Stat scale example: base 2.0 gives 0.44, and 0.02 gives 0.0044,
     * which is raised to 0.01.
     */
    private static SurvivalOpponentDefinition cloneDefinition(SurvivalOpponentDefinition base) {
        return new SurvivalOpponentDefinition(
                base.getCloneTab(),
                base.getCloneName(),
                base.getSpawnDistance(),
                0L,
                base.getTier(),
                false,
                base.getScalingProfile(),
                base.getVisualProfile(),
                base.getMobilityProfile(),
                base.getCombatProfile(),
                "Ninja Murasaki Clone",
                CLONE_ROSTER_ID,
                Integer.MIN_VALUE,
                base.isDoubleOrNothing(),
                Math.max(0.01D, base.getEncounterStatScale() * CLONE_STAT_SCALE));
    }

    /**
     * Scans every entry in the defeated entity's field_70170_p.field_72996_f list and returns the
     * first living entity with a matching UUID. An owner not in that list is not found, so no chip
     * happens.
     */
    private static EntityLivingBase findOwner(EntityLivingBase context, String uuidText) {
        if (context == null || context.field_70170_p == null || uuidText == null || uuidText.length() == 0) {
            return null;
        }
        UUID wanted;
        try {
            // Malformed UUID text returns null instead of throwing.
            wanted = UUID.fromString(uuidText);
        } catch (Throwable bad) {
            return null;
        }
        List<?> loaded = context.field_70170_p.field_72996_f;
        for (int i = 0; i < loaded.size(); i++) {
            Object entry = loaded.get(i);
            if (!(entry instanceof EntityLivingBase)) {
                continue;
            }
            EntityLivingBase living = (EntityLivingBase) entry;
            if (living.func_110124_au() != null && wanted.equals(living.func_110124_au())) {
                return living;
            }
        }
        return null;
    }
}
