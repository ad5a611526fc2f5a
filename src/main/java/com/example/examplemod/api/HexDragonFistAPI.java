/*
 * Server-side entry points that let scripts launch, arm, query and level the dragon fist attack.
 * Method names map to an attack code from 0 to 3 (normal, rush, loop, blast). Spawn calls go
 * through spawnInternal, which checks cooldown and skill, takes ki, works out damage, replaces the
 * owner's active dragon and starts a cooldown. Arm calls compute the same damage but hand it to
 * DragonFistRushController instead of spawning. Cooldowns are kept per method as an absolute end
 * tick in the entity's NBT data, read against the dimension 0 clock, and pushed to the client by
 * packet.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.haki.SwordSkillAnimationTypes;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDragonFistCooldownSync;
import com.example.examplemod.server.DragonFistRushController;
import com.example.examplemod.server.HexCombatAnimationSync;
import com.example.examplemod.server.HexCooldownReductionHelper;
import com.example.examplemod.server.HexDBCPlayerEnergy;
import com.example.examplemod.server.HexPlayerStats;
import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;

/**
 * Script API for spawning, arming and querying Dragon Fist attacks.
 */
public final class HexDragonFistAPI {
    /**
     * The full key appends the method name, e.g. "HexDragonFistCooldownEnd_loop", and stores an
     * absolute server tick rather than a countdown, so nothing has to tick it down.
     */
    private static final String TAG_DF_COOLDOWN_END_PREFIX = "HexDragonFistCooldownEnd_";


    private HexDragonFistAPI() {
    }

    /**
     * The short overloads use a strength multiplier of 1 and never carry the player as the dragon.
     */
    public static EntityHexDragon normal(Object caster, Object target, float damage) {
        return spawn(caster, target, "normal", damage, 1.0F, false);
    }

    public static EntityHexDragon rush(Object caster, Object target, float damage) {
        return spawn(caster, target, "rush", damage, 1.0F, false);
    }

    public static EntityHexDragon loop(Object caster, Object target, float damage) {
        return spawn(caster, target, "loop", damage, 1.0F, false);
    }

    public static EntityHexDragon blast(Object caster, Object target, float damage) {
        return spawn(caster, target, "blast", damage, 1.0F, false);
    }

    /**
     * A multiplier of zero or below is ignored rather than zeroing the damage, because
     * spawnInternal only applies it when positive.
     */
    public static EntityHexDragon normal(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "normal", damage, strengthMultiplier, false);
    }

    public static EntityHexDragon rush(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "rush", damage, strengthMultiplier, false);
    }

    public static EntityHexDragon loop(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "loop", damage, strengthMultiplier, false);
    }

    public static EntityHexDragon blast(Object caster, Object target, float damage, float strengthMultiplier) {
        return spawn(caster, target, "blast", damage, strengthMultiplier, false);
    }

    /**
     * The shorter arm overloads default to a 60-tick window.
     */
    public static boolean armRush(Object caster, float damage) {
        return armRush(caster, damage, 1.0F, 60, false);
    }

    public static boolean armRush(Object caster, float damage, float strengthMultiplier) {
        return armRush(caster, damage, strengthMultiplier, 60, false);
    }

    public static boolean armRush(Object caster, float damage, float strengthMultiplier, int windowTicks, boolean carryPlayerAsDragon) {
        return arm(caster, "rush", damage, strengthMultiplier, windowTicks, carryPlayerAsDragon);
    }

    /**
     * Loop has no carry flag, and arm would drop it anyway because only rush and blast may carry
     * the player.
     */
    public static boolean armLoop(Object caster, float damage) {
        return armLoop(caster, damage, 1.0F, 60);
    }

    public static boolean armLoop(Object caster, float damage, float strengthMultiplier) {
        return armLoop(caster, damage, strengthMultiplier, 60);
    }

    public static boolean armLoop(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        return arm(caster, "loop", damage, strengthMultiplier, windowTicks, false);
    }

    public static boolean armBlast(Object caster, float damage) {
        return armBlast(caster, damage, 1.0F, 60, false);
    }

    public static boolean armBlast(Object caster, float damage, float strengthMultiplier) {
        return armBlast(caster, damage, strengthMultiplier, 60, false);
    }

    public static boolean armBlast(Object caster, float damage, float strengthMultiplier, int windowTicks, boolean carryPlayerAsDragon) {
        return arm(caster, "blast", damage, strengthMultiplier, windowTicks, carryPlayerAsDragon);
    }

    /**
     * Works out damage the same way as a spawn but takes no ki and starts no cooldown here; the
     * controller receives the final damage and window.
     */
    public static boolean arm(Object caster, String method, float damage, float strengthMultiplier, int windowTicks, boolean carryPlayerAsDragon) {
        EntityLivingBase owner = HexScriptEntity.living(caster);
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K || owner.field_70128_L) return false;
        byte attack = methodToAttack(method);
        // Only loop and blast keep their own code; normal and any unknown name are armed as rush.
        if (attack != 2 && attack != 3) attack = 1;
        // Cooldown and skill checks apply only to players, so non-player casters skip both.
        if (owner instanceof EntityPlayer && isDragonFistCooldownActive(owner, attack)) return false;
        if (owner instanceof EntityPlayer && !HexSkillNBT.requireDragonFist((EntityPlayer) owner, attack, true)) return false;
        // Example: requested 1000 and a stat damage of 6700 gives 6700; a multiplier of 2 makes
        // 13400; for loop, times 1.32, that is 17688.
        float finalDamage = baseDamageForCaster(owner, damage);
        if (strengthMultiplier > 0.0F) finalDamage *= strengthMultiplier;
        finalDamage = damageForMethod(finalDamage, attack);
        return DragonFistRushController.arm(owner, attack, finalDamage, windowTicks, (attack == 1 || attack == 3) && carryPlayerAsDragon && ModConfig.enableDragonFistCommandDragonForm);
    }

    public static EntityHexDragon spawn(Object caster, Object target, String method, float damage, float strengthMultiplier, boolean carryPlayerAsDragon) {
        return spawnInternal(caster, target, method, damage, strengthMultiplier, carryPlayerAsDragon, false, false);
    }

    /**
     * Skips the ki cost and all damage scaling, using the given damage clamped at zero, but still
     * applies cooldown and skill checks.
     */
    public static EntityHexDragon spawnJrmcTech(EntityPlayerMP caster, Object target, String method, float exactDamage, boolean carryPlayerAsDragon) {
        return spawnInternal(caster, target, method, exactDamage, 1.0F, carryPlayerAsDragon, true, true);
    }

    /**
     * Passing 0 as requested damage yields 260 or the player's stat damage, whichever is larger,
     * then the method multiplier; an unknown name is priced as normal (×1.10).
     */
    public static float getJrmcTechDamage(EntityPlayer player, String method) {
        if (player == null) return 0.0F;
        byte attack = methodToAttack(method);
        float damage = baseDamageForCaster(player, 0.0F);
        damage = damageForMethod(damage, attack);
        // NaN, infinite or negative results are reported as 0 so callers get a usable number.
        if (Float.isNaN(damage) || Float.isInfinite(damage) || damage < 0.0F) return 0.0F;
        return damage;
    }

    public static int getJrmcTechKiCost(EntityPlayer player, String method) {
        if (player == null) return 0;
        // Negative costs from the energy helper are clamped to 0.
        return Math.max(0, HexDBCPlayerEnergy.getDragonFistKiCost(player, methodToAttack(method)));
    }

    /**
     * Order matters: the cooldown check comes before any ki is taken, and the cooldown is started
     * only after the dragon has entered the world.
     */
    private static EntityHexDragon spawnInternal(Object caster, Object target, String method, float damage, float strengthMultiplier, boolean carryPlayerAsDragon, boolean skipPlayerKiCost, boolean exactDamage) {
        EntityLivingBase owner = HexScriptEntity.living(caster);
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K || owner.field_70128_L) return null;
        byte attack = methodToAttack(method);

        if (owner instanceof EntityPlayer && isDragonFistCooldownActive(owner, attack)) return null;

        EntityLivingBase hitTarget = HexScriptEntity.living(target);
        // Self-targeting and dead targets are dropped, so the look search below can pick a
        // replacement within 24 blocks.
        if (hitTarget == owner || (hitTarget != null && hitTarget.field_70128_L)) hitTarget = null;
        if (hitTarget == null) hitTarget = HexScriptEntity.findLookTarget(owner, 24.0D);

        if (owner instanceof EntityPlayer && !HexSkillNBT.requireDragonFist((EntityPlayer) owner, attack, true)) return null;
        // Only the plain spawn path pays ki; spawnJrmcTech passes skipPlayerKiCost as true.
        if (!skipPlayerKiCost && owner instanceof EntityPlayer && !HexDBCPlayerEnergy.consumeDragonFistKi((EntityPlayer) owner, attack, true)) return null;
        float finalDamage;
        if (exactDamage) {
            finalDamage = Math.max(0.0F, damage);
        } else {
            finalDamage = baseDamageForCaster(owner, damage);
            if (strengthMultiplier > 0.0F) finalDamage *= strengthMultiplier;
            finalDamage = damageForMethod(finalDamage, attack);
        }

        World world = owner.field_70170_p;
        // Each owner keeps at most one active dragon; the previous one is removed before the new
        // one is made.
        EntityHexDragon.killActiveForOwner(owner);
        EntityHexDragon dragon = new EntityHexDragon(world, owner, hitTarget, (byte) 0);
        dragon.setAttackMethod(attack);
        dragon.setDamage(finalDamage);
        dragon.setOwnerDragonFormEnabled(carryPlayerAsDragon && (attack == 1 || attack == 3) && ModConfig.enableDragonFistCommandDragonForm);
        // With no target, the dragon flies along the owner's look vector, starting 1.2 blocks
        // ahead horizontally at three quarters of eye height; a null look falls back to +Z.
        if (hitTarget == null) {
            Vec3 look = owner.func_70040_Z();
            if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
            dragon.setDirection((float) look.field_72450_a, (float) look.field_72448_b, (float) look.field_72449_c);
            dragon.func_70107_b(owner.field_70165_t + look.field_72450_a * 1.2D, owner.field_70163_u + owner.func_70047_e() * 0.75D, owner.field_70161_v + look.field_72449_c * 1.2D);
        }
        // If the world refuses the entity, the method returns null before binding the owner,
        // playing the animation or starting a cooldown.
        if (!world.func_72838_d(dragon)) return null;
        dragon.bindActiveOwner();

        HexCombatAnimationSync.cast(owner, SwordSkillAnimationTypes.dragonFistTypeForAttack(attack), 1.0F);
        startDragonFistCooldown(owner, attack);
        // A failure while playing the growl sound is swallowed so it cannot undo a spawn that
        // already succeeded.
        try {
            world.func_72956_a(owner, "mob.enderdragon.growl", 0.75F, 1.35F);
        } catch (Throwable ignored) {
        }
        return dragon;
    }

    /**
     * Creates a display-only dragon in mode 1 with no target, cooldown, skill or ki checks.
     * Non-positive life and scale fall back to 180 ticks and 1.38.
     */
    public static EntityHexDragon summonVisual(Object caster, int lifeTicks, float scale) {
        EntityLivingBase owner = HexScriptEntity.living(caster);
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K || owner.field_70128_L) return null;
        EntityHexDragon dragon = new EntityHexDragon(owner.field_70170_p, owner, null, (byte) 1);
        dragon.setLife(lifeTicks > 0 ? lifeTicks : 180);
        dragon.setScale(scale > 0.0F ? scale : 1.38F);
        owner.field_70170_p.func_72838_d(dragon);
        return dragon;
    }

    /**
     * Any caster that is not a player reads as level 0, and setting a level on one returns 0.
     */
    public static int getSkillLevel(Object player, String method) { EntityPlayer p = HexScriptEntity.entity(player) instanceof EntityPlayer ? (EntityPlayer) HexScriptEntity.entity(player) : null; return p == null ? 0 : HexSkillNBT.getDragonFistLevel(p, method); }
    public static int setSkillLevel(Object player, String method, int level) { EntityPlayer p = HexScriptEntity.entity(player) instanceof EntityPlayer ? (EntityPlayer) HexScriptEntity.entity(player) : null; return p == null ? 0 : HexSkillNBT.setDragonFistLevel(p, method, level); }
    public static boolean hasSkill(Object player, String method) { return getSkillLevel(player, method) > 0; }
    /**
     * The no-method forms report the longest of the four method cooldowns.
     */
    public static boolean isOnCooldown(Object player) { EntityLivingBase living = HexScriptEntity.living(player); return living != null && getSharedCooldownLeft(living) > 0; }
    public static boolean isOnCooldown(Object player, String method) { EntityLivingBase living = HexScriptEntity.living(player); return living != null && getCooldownLeft(living, methodToAttack(method)) > 0; }
    public static int getCooldownLeft(Object player) { EntityLivingBase living = HexScriptEntity.living(player); return living == null ? 0 : getSharedCooldownLeft(living); }
    public static int getCooldownLeft(Object player, String method) { EntityLivingBase living = HexScriptEntity.living(player); return living == null ? 0 : getCooldownLeft(living, methodToAttack(method)); }

    /**
     * Matching ignores case; null, empty or unlisted names map to 0 (normal), e.g. "Beam" gives 3.
     */
    public static byte methodToAttack(String method) {
        String m = method == null ? "" : method.toLowerCase();
        if ("rush".equals(m) || "xeno".equals(m) || "xv2".equals(m) || "dragon".equals(m)) return 1;
        if ("loop".equals(m) || "freeze".equals(m) || "circle".equals(m)) return 2;
        if ("blast".equals(m) || "beam".equals(m) || "turn".equals(m)) return 3;
        return 0;
    }

    /**
     * On a hit it resends the remaining time so the client display updates even though the cast
     * was refused.
     */
    private static boolean isDragonFistCooldownActive(EntityLivingBase owner, byte requestedMethod) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return false;
        int remaining = getCooldownLeft(owner, requestedMethod);
        if (remaining <= 0) return false;
        syncCooldown(owner, requestedMethod, remaining, Math.max(1, cooldownForMethod(owner, requestedMethod)));
        return true;
    }

    /**
     * Only players get a stored cooldown, and a configured length of 0 after reduction leaves no
     * entry at all.
     */
    private static void startDragonFistCooldown(EntityLivingBase owner, byte method) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return;
        if (!(owner instanceof EntityPlayer)) return;
        int cooldownTicks = cooldownForMethod(owner, method);
        if (cooldownTicks <= 0) return;
        // Example: a server time of 5000 and a 200-tick cooldown store 5200 under the method's
        // key.
        long endTick = serverNow(owner.field_70170_p) + (long) cooldownTicks;
        NBTTagCompound tag = HexUnifiedNBT.entityData(owner);
        if (tag != null) {
            tag.func_74772_a(cooldownTag(method), endTick);
        }
        syncCooldown(owner, method, cooldownTicks, cooldownTicks);
    }

    /**
     * Takes the maximum over codes 0 to 3, e.g. rush 40 and loop 90 give 90.
     */
    private static int getSharedCooldownLeft(EntityLivingBase owner) {
        int max = 0;
        max = Math.max(max, getCooldownLeft(owner, (byte) 0));
        max = Math.max(max, getCooldownLeft(owner, (byte) 1));
        max = Math.max(max, getCooldownLeft(owner, (byte) 2));
        max = Math.max(max, getCooldownLeft(owner, (byte) 3));
        return max;
    }

    /**
     * Uses strict greater-than, so on a tie the lower method code wins; if all four are idle it
     * returns 0.
     */
    private static byte getLongestCooldownMethod(EntityLivingBase owner) {
        byte bestMethod = 0;
        int bestLeft = getCooldownLeft(owner, bestMethod);
        int rushLeft = getCooldownLeft(owner, (byte) 1);
        if (rushLeft > bestLeft) { bestLeft = rushLeft; bestMethod = 1; }
        int loopLeft = getCooldownLeft(owner, (byte) 2);
        if (loopLeft > bestLeft) { bestLeft = loopLeft; bestMethod = 2; }
        int blastLeft = getCooldownLeft(owner, (byte) 3);
        if (blastLeft > bestLeft) { bestMethod = 3; }
        return bestMethod;
    }

    /**
     * Client-side worlds always read 0; any exception while reading NBT also gives 0.
     */
    private static int getCooldownLeft(EntityLivingBase owner, byte method) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return 0;
        try {
            NBTTagCompound tag = HexUnifiedNBT.entityData(owner);
            if (tag == null) return 0;
            String key = cooldownTag(method);
            long endTick = tag.func_74763_f(key);
            if (endTick <= 0L) return 0;
            long now = serverNow(owner.field_70170_p);
            long remaining = endTick - now;
            // Expired entries are removed on read, so the tag does not keep stale end ticks.
            if (remaining <= 0L) {
                tag.func_82580_o(key);
                return 0;
            }
            int maxTicks = cooldownForMethod(owner, method);
            // If the stored end lies further ahead than the current maximum allows (e.g. after a
            // config change or more reduction), it is shortened and rewritten. Example: end 1000,
            // now 900, max 60 gives 60 and a new end of 960.
            if (maxTicks > 0 && remaining > maxTicks) {
                remaining = maxTicks;
                tag.func_74772_a(key, now + remaining);
            }
            // Caps the long at Integer.MAX_VALUE before narrowing so a far-future end tick cannot
            // wrap negative.
            return (int) Math.min(Integer.MAX_VALUE, remaining);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static String cooldownTag(byte method) {
        return TAG_DF_COOLDOWN_END_PREFIX + methodName(method);
    }

    /**
     * Raw configured lengths per code, with negative values clamped to 0; code 0 and any other
     * value use the normal setting.
     */
    private static int cooldownForMethod(byte method) {
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushCooldownTicks);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopCooldownTicks);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastCooldownTicks);
        return Math.max(0, ModConfig.dragonFistNormalCooldownTicks);
    }

    /**
     * The owner-aware form is the one used everywhere for stored and synced lengths, so reductions
     * affect both the start and the clamp in getCooldownLeft.
     */
    private static int cooldownForMethod(EntityLivingBase owner, byte method) {
        return HexCooldownReductionHelper.applyCooldownReduction(owner, cooldownForMethod(method));
    }

    private static String methodName(byte method) {
        if (method == 1) return "rush";
        if (method == 2) return "loop";
        if (method == 3) return "blast";
        return "normal";
    }

    /**
     * Reads time from dimension 0 so end ticks stay comparable when the player changes dimension;
     * the passed world is used only if that lookup fails or returns null.
     */
    private static long serverNow(World fallback) {
        try {
            World ws0 = DimensionManager.getWorld(0);
            if (ws0 != null) return ws0.func_82737_E();
        } catch (Throwable ignored) {
        }
        return fallback == null ? 0L : fallback.func_82737_E();
    }

    /**
     * Only server-side player entities get the packet; a null channel or send error is ignored,
     * and max is kept at 1 or more.
     */
    private static void syncCooldown(EntityLivingBase owner, byte method, int remainingTicks, int maxTicks) {
        if (!(owner instanceof EntityPlayerMP)) return;
        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(new PacketDragonFistCooldownSync(methodName(method), remainingTicks, Math.max(1, maxTicks)), (EntityPlayerMP) owner);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A requested value of 0 or below becomes 260; players are then raised to their stat damage
     * when it is higher, never lowered.
     */
    private static float baseDamageForCaster(EntityLivingBase owner, float requestedDamage) {
        float value = requestedDamage <= 0.0F ? 260.0F : requestedDamage;
        if (owner instanceof EntityPlayer) {
            float statDamage = playerStatDamage((EntityPlayer) owner);
            if (value < statDamage) value = statDamage;
        }
        return value;
    }

    /**
     * Strength comes from the effective "str" stat and melee from the largest of the custom attack
     * attributes and the vanilla attack attribute; each read that fails leaves its value at 0.
     */
    private static float playerStatDamage(EntityPlayer player) {
        if (player == null) return 260.0F;
        double strength = 0.0D;
        double melee = 0.0D;
        try {
            HexPlayerStats.Snapshot stats = HexPlayerStats.snapshot(player);
            if (stats != null) strength = Math.max(0.0D, stats.getStatEffective("str"));
        } catch (Throwable ignored) {
        }
        melee = Math.max(melee, readAttribute(player, "main_attack"));
        melee += Math.max(0.0D, readAttribute(player, "main_attack_boost"));
        try {
            IAttributeInstance attack = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (attack != null) melee = Math.max(melee, attack.func_111126_e());
        } catch (Throwable ignored) {
        }
        // Example: strength 100 and melee 50 give 5000 + 1600 + 100 = 6700.
        double value = 5000.0D + strength * 16.0D + melee * 2.0D;
        if (Double.isNaN(value) || Double.isInfinite(value) || value < 260.0D) value = 260.0D;
        // Clamped between 260 and 2e9, which keeps the float cast finite.
        if (value > 2000000000.0D) value = 2000000000.0D;
        return (float) value;
    }

    /**
     * Returns 0 for a blank name, a missing attribute, a negative value or any lookup failure.
     */
    private static double readAttribute(EntityPlayer player, String name) {
        if (player == null || name == null || name.length() <= 0) return 0.0D;
        try {
            IAttributeInstance inst = player.func_110140_aT().func_111152_a(name);
            return inst == null ? 0.0D : Math.max(0.0D, inst.func_111126_e());
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Example for base 1000: rush 1180, loop 1320, blast 1250, and normal or unknown codes 1100.
     */
    private static float damageForMethod(float base, byte method) {
        if (method == 1) return base * 1.18F;
        if (method == 2) return base * 1.32F;
        if (method == 3) return base * 1.25F;
        return base * 1.10F;
    }
}
