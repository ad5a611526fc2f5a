/*
 * Builds and runs a twelve-member squad encounter. spawn shuffles a seeded deck of texture
 * variants, derives a reduced-stat definition per member, spawns and spreads each through
 * SurvivalCustomNpcSpawner, then writes squad tags into the entity data. tickWeapon later reads
 * and updates those tags on each call to fire gun bursts or bazooka shots through a projectile
 * built by reflection. stabilizeFormation turns members to the target and pushes crowded ones
 * apart. isMember, loadedMembers and the total helpers find members by matching tags against the
 * encounter's round and the current run id, and markDefeatCounted uses a tag so each defeat is
 * counted once.
 */
package com.example.examplemod.survival;

import com.example.examplemod.server.HakiTargetStrength;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

/**
 * Red Ribbon Army squad encounter: spawns twelve members through the CustomNPCs spawner, gives
 * each one a DBC gun or bazooka, points them all at the player and pushes apart members that
 * stand too close together.
 */
public final class SurvivalRedRibbonSquad {

    public static final String ROSTER_ID = "db_red_ribbon_squad";
    /**
     * Must not exceed the twelve entries in the shuffled deck built in spawn, which holds two
     * copies of each of the six variants.
     */
    public static final int MEMBER_COUNT = 12;
    // Stat scale applied to every squad member.
    public static final double MEMBER_STAT_SCALE = 0.10D;

    /**
     * Keys written into each member's entity data by spawn and read back by tickWeapon, isMember
     * and markDefeatCounted.
     */
    private static final String TAG_MEMBER = "HexSurvivalSquadMember";
    private static final String TAG_INDEX = "HexSurvivalSquadIndex";
    private static final String TAG_COUNTED = "HexSurvivalSquadDefeatCounted";
    private static final String TAG_WEAPON_TYPE = "HexSurvivalSquadWeaponType";
    private static final String TAG_NEXT_WEAPON_TICK = "HexSurvivalSquadNextWeaponTick";
    private static final String TAG_GUN_BURST_LEFT = "HexSurvivalSquadGunBurstLeft";

    /**
     * Passed as the projectile's weapon-type argument. spawn gives the gun to variants 0 to 2 and
     * the bazooka to variants 3 to 5, matching the order of NAMES.
     */
    private static final int DBC_GUN_SHOT1 = 3;
    private static final int DBC_BAZOOKA = 5;

    /**
     * Index-parallel with NAMES: memberDefinition uses one clamped index into both arrays.
     */
    private static final String[] TEXTURES = {
            "jinryuudragonbc:npcs/redribbon_soldier.png",
            "jinryuudragonbc:npcs/redribbon_soldier2.png",
            "jinryuudragonbc:npcs/redribbon_soldier3.png",
            "jinryuudragonbc:npcs/redribbon_soldierb.png",
            "jinryuudragonbc:npcs/redribbon_soldierb2.png",
            "jinryuudragonbc:npcs/redribbon_soldierb3.png"
    };

    private static final String[] NAMES = {
            "Red Ribbon Gunner A",
            "Red Ribbon Gunner B",
            "Red Ribbon Gunner C",
            "Red Ribbon Bazooka A",
            "Red Ribbon Bazooka B",
            "Red Ribbon Bazooka C"
    };

    private SurvivalRedRibbonSquad() {}

    public static boolean isSquad(SurvivalOpponentDefinition def) {
        return def != null && ROSTER_ID.equals(def.getRosterId());
    }

    public static List<SurvivalSpawnResult> spawn(EntityPlayerMP player, SurvivalOpponentDefinition base,
                                                  long runId, int round) {
        List<SurvivalSpawnResult> out = new ArrayList<>();
        if (player == null || base == null) return out;

        List<Integer> variants = new ArrayList<>();
        // The deck is 0 to 5 twice, so every squad has exactly two of each variant, which means
        // six gunners and six bazookas. The shuffle seed comes from the run id and round, so a
        // replayed round gets the same line-up.
        for (int repeat = 0; repeat < 2; repeat++) for (int i = 0; i < TEXTURES.length; i++) variants.add(i);
        Collections.shuffle(variants, SurvivalRandom.random(runId, round, 5931895267988161612L));

        for (int i = 0; i < MEMBER_COUNT; i++) {
            int variant = variants.get(i);
            SurvivalOpponentDefinition member = memberDefinition(base, variant);
            SurvivalSpawnResult spawned = SurvivalCustomNpcSpawner.spawn(player, member, runId, round);
            // Any failed spawn removes every loaded opponent of the run and returns an empty list,
            // so a squad is never left half spawned.
            if (spawned == null || spawned.getEntity() == null) {
                SurvivalCustomNpcSpawner.removeLoadedOpponentsForRun(runId);
                out.clear();
                return out;
            }
            EntityLivingBase living = spawned.getEntity();
            // Placement uses the member's index out of MEMBER_COUNT, and a failure here also tears
            // down the whole run's opponents.
            if (!SurvivalCustomNpcSpawner.spreadSquadMember(living, player, i, MEMBER_COUNT, base.getSpawnDistance())) {
                SurvivalCustomNpcSpawner.removeLoadedOpponentsForRun(runId);
                out.clear();
                return out;
            }
            NBTTagCompound data = living.getEntityData();
            data.func_74757_a(TAG_MEMBER, true);
            data.func_74768_a(TAG_INDEX, i);
            data.func_74757_a(TAG_COUNTED, false);
            data.func_74768_a(TAG_WEAPON_TYPE, variant < 3 ? DBC_GUN_SHOT1 : DBC_BAZOOKA);
            // First shots are staggered by index: member 0 waits 35 ticks, member 1 waits 42,
            // member 6 waits 77 and member 7 waits 38, since 49 % 46 is 3.
            data.func_74772_a(TAG_NEXT_WEAPON_TICK, living.field_70170_p.func_82737_E() + 35L + (i * 7L % 46L));
            // A burst count of zero means a gunner's first burst starts only after the staggered
            // tick above.
            data.func_74768_a(TAG_GUN_BURST_LEFT, 0);
            out.add(spawned);
        }
        return out;
    }

    private static SurvivalOpponentDefinition memberDefinition(SurvivalOpponentDefinition base, int variant) {
        // Out-of-range variants are clamped into 0 to 5 before indexing both arrays.
        int v = Math.max(0, Math.min(TEXTURES.length - 1, variant));
        // Clone source, spawn distance, score, tier, scaling profile and double-or-nothing come
        // from the base. Visual, mobility and combat profiles, the name, the roster id and
        // MEMBER_STAT_SCALE are fixed per squad member.
        return new SurvivalOpponentDefinition(
                base.getCloneTab(), base.getCloneName(), base.getSpawnDistance(), base.getBaseScore(),
                base.getTier(), false, base.getScalingProfile(),
                SurvivalOpponentVisualProfile.singleNative(TEXTURES[v]),
                SurvivalOpponentMobilityProfile.grounded(), SurvivalOpponentCombatProfile.disabled(),
                NAMES[v], ROSTER_ID, Integer.MIN_VALUE, base.isDoubleOrNothing(), MEMBER_STAT_SCALE);
    }

    public static void tickWeapon(EntityLivingBase member, EntityPlayerMP target, double melee, long now) {
        if (member == null || target == null || member.field_70170_p == null
                || member.field_70170_p.field_72995_K || member.field_70128_L) return;
        NBTTagCompound data = member.getEntityData();
        if (!data.func_74767_n(TAG_MEMBER)) return;
        // Compared against 900, that is 30 squared, so a member farther than 30 blocks does not
        // fire and no square root is taken.
        if (member.func_70068_e(target) > 30.0D * 30.0D) return;
        // Only a false result stops firing, and if the check throws, the shot goes ahead.
        try { if (!member.func_70685_l(target)) return; } catch (Throwable ignored) {}
        int type = data.func_74762_e(TAG_WEAPON_TYPE);
        if (type == DBC_GUN_SHOT1) {
            int burst = data.func_74762_e(TAG_GUN_BURST_LEFT);
            // A new burst of three starts only once the stored next tick has been reached.
            if (burst <= 0) {
                if (data.func_74763_f(TAG_NEXT_WEAPON_TICK) > now) return;
                burst = 3;
                data.func_74768_a(TAG_GUN_BURST_LEFT, burst);
            }
            // Three-shot burst, one shot per tick, then a randomized cooldown.
            if (fireDbcWeapon(member, target, DBC_GUN_SHOT1, Math.max(1.0D, melee * 0.22D))) {
                try { member.field_70170_p.func_72956_a(member, "jinryuudragonbc:DBC5.gun_shot_single", 0.20F, 0.9F + member.field_70170_p.field_73012_v.nextFloat() * 0.1F); } catch (Throwable ignored) {}
            }
            burst--;
            data.func_74768_a(TAG_GUN_BURST_LEFT, burst);
            // The shot counts even when firing failed. A burst runs 3, 2, 1 on consecutive ticks,
            // and after the third shot the next burst waits 42 to 65 ticks.
            data.func_74772_a(TAG_NEXT_WEAPON_TICK, burst > 0 ? now + 1L : now + 42L + member.field_70170_p.field_73012_v.nextInt(24));
        } else {
            if (data.func_74763_f(TAG_NEXT_WEAPON_TICK) > now) return;
            // The bazooka deals 0.75 of melee and the gun deals 0.22, with a floor of 1. Melee 10
            // gives 7.5 and 2.2, and melee 4 gives 3.0 and 1.0.
            fireBazooka(member, target, Math.max(1.0D, melee * 0.75D));
            // The bazooka cooldown is 105 to 150 ticks and has no burst state.
            data.func_74772_a(TAG_NEXT_WEAPON_TICK, now + 105L + member.field_70170_p.field_73012_v.nextInt(46));
        }
    }

    /** Fires a DBC Bazooka missile. Returns true when the missile entity was registered. */
    public static boolean fireBazooka(EntityLivingBase shooter, EntityPlayerMP target, double damage) {
        if (shooter == null || target == null || shooter.field_70170_p == null || shooter.field_70170_p.field_72995_K) return false;
        boolean fired = fireDbcWeapon(shooter, target, DBC_BAZOOKA, Math.max(1.0D, damage));
        if (fired) {
            try { shooter.field_70170_p.func_72956_a(shooter, "jinryuudragonbc:DBC4.rocket_shot", 0.60F, 0.9F + shooter.field_70170_p.field_73012_v.nextFloat() * 0.1F); } catch (Throwable ignored) {}
        }
        return fired;
    }

    private static boolean fireDbcWeapon(EntityLivingBase shooter, EntityPlayerMP target, int weaponType, double damage) {
        try {
            // The projectile class is looked up by name on every shot, and any reflective failure
            // returns false instead of throwing.
            Class<?> cls = Class.forName("JinRyuu.JRMCore.entity.EntityPrjtls_1");
            Constructor<?> ctor = cls.getConstructor(World.class, Entity.class, Entity.class, float.class, float.class, int.class);
            Object raw = ctor.newInstance(shooter.field_70170_p, shooter, target, 1.8F, 1.0F, weaponType);
            if (!(raw instanceof Entity)) return false;
            // Setting the field clamps damage to the range 1 to 1e9, but the method fallback
            // applies only the floor of 1. If both fail, the projectile keeps its own default.
            try { Field f = cls.getField("field_70255_ao"); f.setDouble(raw, Math.max(1.0D, Math.min(1.0e9D, damage))); }
            catch (Throwable ignored) {
                try { cls.getMethod("func_70239_b", Double.TYPE).invoke(raw, Math.max(1.0D, damage)); } catch (Throwable ignored2) {}
            }
            // The result is whatever the world returns when the entity is added.
            return shooter.field_70170_p.func_72838_d((Entity) raw);
        } catch (Throwable ignored) { return false; }
    }

    /** Points every member at the target and pushes apart members closer than 1.5 blocks. */
    public static void stabilizeFormation(List<EntityLivingBase> members, EntityPlayerMP target) {
        if (members == null || members.isEmpty() || target == null) return;
        for (int i = 0; i < members.size(); i++) {
            EntityLivingBase first = members.get(i);
            if (first == null || first.field_70128_L) continue;
            if (first instanceof EntityLiving) {
                try { ((EntityLiving) first).func_70624_b(target); ((EntityLiving) first).func_70604_c(target); }
                catch (Throwable ignored) {}
            }
            // Each pair is visited once, with j above i, and gets equal and opposite nudges.
            for (int j = i + 1; j < members.size(); j++) {
                EntityLivingBase second = members.get(j);
                if (second == null || second.field_70128_L) continue;
                double dx = first.field_70165_t - second.field_70165_t;
                double dz = first.field_70161_v - second.field_70161_v;
                double d2 = dx * dx + dz * dz;
                if (d2 >= 1.5D * 1.5D) continue;
                // Members on nearly the same spot have no usable direction, so one is chosen from
                // their indices: pair (0,1) uses 71 degrees and pair (2,5) uses 429 % 360, which
                // is 69.
                if (d2 < 1.0e-4D) { double angle = ((i * 37 + j * 71) % 360) * Math.PI / 180.0D; dx = Math.cos(angle); dz = Math.sin(angle); d2 = 1.0D; }
                double d = Math.sqrt(d2);
                // The push shrinks linearly with distance: 0.5 blocks apart gives 0.035, 1.4 gives
                // 0.0035, and 1.5 or more gives none.
                double push = 0.035D * (1.5D - Math.min(1.5D, d));
                double nx = dx / d, nz = dz / d;
                first.field_70159_w += nx * push; first.field_70179_y += nz * push;
                second.field_70159_w -= nx * push; second.field_70179_y -= nz * push;
                first.field_70133_I = true; second.field_70133_I = true;
            }
        }
    }

    public static boolean isMember(EntityLivingBase entity, SurvivalEncounter encounter) {
        // Requires a squad encounter, the squad roster, the member tag, a matching round and the
        // current run's id, so leftovers from earlier rounds or runs never match.
        if (entity == null || encounter == null || !encounter.isSquadEncounter() || !isSquad(encounter.getOpponent())) return false;
        try {
            NBTTagCompound d = entity.getEntityData();
            if (!d.func_74767_n(TAG_MEMBER)) return false;
            if (d.func_74762_e(SurvivalCustomNpcSpawner.TAG_ROUND) != encounter.getRoundNumber()) return false;
            SurvivalRun run = HexSurvivalManager.INSTANCE.getRun();
            return run != null && d.func_74763_f(SurvivalCustomNpcSpawner.TAG_RUN) == run.getRunId();
        } catch (Throwable ignored) { return false; }
    }

    public static boolean markDefeatCounted(EntityLivingBase entity) {
        if (entity == null) return false;
        try {
            NBTTagCompound d = entity.getEntityData();
            // True only on the first call for a tagged member. Entities without the member tag
            // always give false.
            if (!d.func_74767_n(TAG_MEMBER) || d.func_74767_n(TAG_COUNTED)) return false;
            d.func_74757_a(TAG_COUNTED, true);
            return true;
        } catch (Throwable ignored) { return false; }
    }

    public static List<EntityLivingBase> loadedMembers(EntityPlayerMP player, SurvivalEncounter encounter, boolean livingOnly) {
        List<EntityLivingBase> out = new ArrayList<>();
        if (player == null || player.field_70170_p == null || encounter == null || !encounter.isSquadEncounter()) return out;
        // A snapshot of the world's entity list is iterated, so the loop works on a fixed list.
        List<Object> copy = new ArrayList<>(player.field_70170_p.field_72996_f);
        for (int i = 0; i < copy.size(); i++) {
            Object obj = copy.get(i);
            if (!(obj instanceof EntityLivingBase)) continue;
            EntityLivingBase e = (EntityLivingBase) obj;
            if (!isMember(e, encounter)) continue;
            // Without livingOnly every matching member is kept. With it, members with
            // field_70128_L set or a func_110143_aJ value at or below zero are dropped.
            if (!livingOnly || !e.field_70128_L && !(e.func_110143_aJ() <= 0.0F)) out.add(e);
        }
        return out;
    }

    public static float totalHealth(EntityPlayerMP player, SurvivalEncounter encounter) {
        double total = 0.0D;
        List<EntityLivingBase> members = loadedMembers(player, encounter, true);
        // Negative values count as zero, and the double sum is capped at Float.MAX_VALUE before
        // narrowing.
        for (int i = 0; i < members.size(); i++) total += Math.max(0.0F, members.get(i).func_110143_aJ());
        return (float) Math.min(Float.MAX_VALUE, total);
    }

    public static float totalMaxHealth(List<SurvivalSpawnResult> spawned) {
        double total = 0.0D;
        if (spawned != null) for (int i = 0; i < spawned.size(); i++) {
            EntityLivingBase e = spawned.get(i) == null ? null : spawned.get(i).getEntity();
            // Null results and null entities are skipped, so a partial list still sums what is
            // present.
            if (e != null) total += Math.max(0.0F, e.func_110138_aP());
        }
        return (float) Math.min(Float.MAX_VALUE, total);
    }

    public static double totalPower(List<SurvivalSpawnResult> spawned) {
        double total = 0.0D;
        if (spawned != null) for (int i = 0; i < spawned.size(); i++) {
            EntityLivingBase e = spawned.get(i) == null ? null : spawned.get(i).getEntity();
            if (e != null) total += HakiTargetStrength.powerScore(e);
        }
        // The result is at least 1, so an empty or null list gives 1 rather than 0.
        return Math.max(1.0D, total);
    }
}
