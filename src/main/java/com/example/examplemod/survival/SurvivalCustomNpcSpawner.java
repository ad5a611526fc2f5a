/*
 * Brings in survival opponents by spawning stored NPC clones through reflection near a player, and
 * can later find and remove them again. spawn is the entry point. It computes a point in front of
 * the player, asks the clone controller for an entity, and writes the run id and round into the
 * entity's persistent data. It then renames the NPC through its script wrapper and hands it to the
 * scaling, mobility and fighter-customizing steps in that order. removeLoadedOpponentsForRun reads
 * the same run tag back to find and remove opponents across every server world.
 */
package com.example.examplemod.survival;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;

/**
 * Spawns survival opponents from the CustomNPCs server clones (reflection only), tags them with the run
 * and round, then scales them, sets their mobility and dresses generated fighters.
 */
public final class SurvivalCustomNpcSpawner {
    /**
     * Both keys are written by spawn and the run key is matched by removeLoadedOpponentsForRun, so
     * renaming either breaks cleanup of entities spawned before the change.
     */
    static final String TAG_RUN = "HexSurvivalRunId";
    static final String TAG_ROUND = "HexSurvivalRound";

    private SurvivalCustomNpcSpawner() {}

    /**
     * Returns null for missing or invalid input and when the clone is not a living entity;
     * otherwise returns the NPC together with the snapshot from the scaling step.
     */
    public static SurvivalSpawnResult spawn(EntityPlayerMP player, SurvivalOpponentDefinition def, long runId, int round) {
        if (player == null || player.field_70170_p == null || def == null || !def.isValid()) return null;
        // field_70177_z plus 90 degrees, in radians; if that field is 0 the angle is 90 degrees,
        // so x stays put and z grows by the full spawn distance.
        double angle = (player.field_70177_z + 90.0F) * Math.PI / 180.0D;
        double x = player.field_70165_t + Math.cos(angle) * def.getSpawnDistance();
        double z = player.field_70161_v + Math.sin(angle) * def.getSpawnDistance();
        Entity raw = spawnClone(def, player.field_70170_p, x, player.field_70163_u, z);
        if (!(raw instanceof EntityLivingBase)) {
            System.out.println("[HexSurvival] Clone " + def.getCloneTab() + "/" + def.getCloneName() + " could not be spawned");
            return null;
        }
        EntityLivingBase npc = (EntityLivingBase) raw;
        NBTTagCompound data = npc.getEntityData();
        data.func_74772_a(TAG_RUN, runId);
        data.func_74768_a(TAG_ROUND, round);
        Object wrapper = scriptWrapper(npc);
        // A null wrapper passes straight through to the scaling engine.
        if (wrapper != null && def.getDisplayName().length() > 0) invoke(wrapper, "setName", new Class<?>[] { String.class }, def.getDisplayName());
        SurvivalPlayerScaleSnapshot scaling = SurvivalNpcScalingEngine.apply(player, wrapper, npc, def, runId, round);
        SurvivalOpponentMobilityController.onSpawn(npc, def);
        SurvivalGeneratedFighterCustomizer.apply(npc, def);
        return new SurvivalSpawnResult(npc, scaling);
    }

    /** Places member index of count on a circle of radius dist around the player. */
    public static boolean spreadSquadMember(EntityLivingBase member, EntityPlayerMP player, int index, int count, double dist) {
        if (member == null || player == null || member.field_70128_L) return false;
        // Index 1 of count 4 gives an angle of pi/2, placing the member dist blocks along +z;
        // Math.max keeps a count of 0 from dividing by zero.
        double angle = 2.0D * Math.PI * index / Math.max(1, count);
        member.func_70012_b(player.field_70165_t + Math.cos(angle) * dist, player.field_70163_u,
                player.field_70161_v + Math.sin(angle) * dist, member.field_70177_z, member.field_70125_A);
        return true;
    }

    /** Removes every loaded entity tagged with this run. */
    public static int removeLoadedOpponentsForRun(long runId) {
        int removed = 0;
        for (World world : worlds()) {
            // Walks a copy so removal calls made inside the loop cannot disturb the world's own
            // list.
            for (Object o : new ArrayList<Object>(world.field_72996_f)) {
                if (!(o instanceof EntityLivingBase) || ((Entity) o).field_70128_L) continue;
                NBTTagCompound data = ((Entity) o).getEntityData();
                // Checking that the key exists first keeps untagged entities from matching a run
                // id of zero.
                if (data.func_74764_b(TAG_RUN) && data.func_74763_f(TAG_RUN) == runId && remove((EntityLivingBase) o)) removed++;
            }
        }
        return removed;
    }

    /**
     * Returns false only when the entity or its world is null.
     */
    public static boolean remove(EntityLivingBase entity) {
        if (entity == null || entity.field_70170_p == null) return false;
        entity.field_70170_p.func_72900_e(entity);
        return true;
    }

    private static List<World> worlds() {
        List<World> out = new ArrayList<World>();
        MinecraftServer server = MinecraftServer.func_71276_C();
        // Null worlds are skipped, and no running server yields an empty list.
        if (server != null && server.field_71305_c != null) for (World w : server.field_71305_c) if (w != null) out.add(w);
        return out;
    }

    /**
     * Any failure, including the NPC classes not being present, returns null, which spawn reports
     * as an unspawnable clone.
     */
    private static Entity spawnClone(SurvivalOpponentDefinition def, World world, double x, double y, double z) {
        try {
            Class<?> cls = Class.forName("noppes.npcs.controllers.ServerCloneController");
            Field instance = cls.getField("Instance");
            Object controller = instance.get(null);
            Object data = cls.getMethod("getCloneData", net.minecraft.command.ICommandSender.class, String.class, int.class)
                    .invoke(controller, null, def.getCloneName(), def.getCloneTab());
            if (!(data instanceof NBTTagCompound)) return null;
            Object out = cls.getMethod("spawnClone", NBTTagCompound.class, double.class, double.class, double.class, World.class)
                    .invoke(controller, data, x, y, z, world);
            return out instanceof Entity ? (Entity) out : null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Object scriptWrapper(EntityLivingBase npc) {
        try {
            Class<?> api = Class.forName("noppes.npcs.scripted.NpcAPI");
            Object inst = api.getMethod("Instance").invoke(null);
            return inst.getClass().getMethod("getIEntity", Entity.class).invoke(inst, npc);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A missing method or a failing call is ignored, so a renaming failure never aborts spawning.
     */
    private static void invoke(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method m = target.getClass().getMethod(name, types);
            m.invoke(target, args);
        } catch (Throwable ignored) {}
    }
}
