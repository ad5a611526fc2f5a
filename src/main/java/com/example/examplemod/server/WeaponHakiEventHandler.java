/*
 * Turns server-side player melee hits with an active Haki coating into boosted damage, charges Ki
 * per coated hit, and can sweep extra entities in front of the attacker. onLivingHurt runs at the
 * highest priority, raises the event amount and stores a PrimaryHakiHit snapshot keyed by that
 * event object. onLivingHurtAfterJrmc runs at the lowest priority, removes the snapshot and tops
 * up any shortfall between requested and measured damage. applyWeaponHitHaki gives the same
 * coating to hits that bypass the event, adding damage through dealHakiDamageAllTypes. Repeat hits
 * on a target within a tick are filtered with tick/target pairs kept in the attacker's entity NBT,
 * and two static flags make onLivingHurt ignore the nested hurt events this class's own damage
 * fires.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.api.LorePagesAPI;
import com.example.examplemod.haki.HakiControlText;
import com.example.examplemod.haki.HakiEdgeDamageBoost;
import com.example.examplemod.haki.HakiMasteryBenefits;
import com.example.examplemod.haki.HakiMasteryData;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.PacketHakiCoatingHitFX;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

/**
 * Applies Weapon Haki (coating) to normal melee damage and optionally performs a sweep.
 *
 * Also registers the Haki lore page; Haki stats are not added to normal tooltips.
 *
 * NOTE: When the target has a JRMC body value in its NBT, damage is reconciled against it;
 * otherwise EntityLivingBase health is reduced.
 */
public class WeaponHakiEventHandler {

    /**
     * One shared applier used by every handler instance; dealHakiDamageAllTypes tries it first,
     * before the direct body-value and vanilla fallbacks.
     */
    private static final HexDBCBridgeDamageApplier DBC_DAMAGE = new HexDBCBridgeDamageApplier();
    /**
     * Static, so a second handler instance does not register a second lore provider.
     */
    private static boolean loreProviderRegistered;

    /**
     * Building the handler registers the lore provider; later constructions do nothing because of
     * the static flag.
     */
    public WeaponHakiEventHandler() {
        registerHakiLoreProvider();

    }

    /**
     * Keys in the attacker's entity NBT; each pair stores the last game tick and the last target
     * entity id for one kind of duplicate check (direct hit or sweep).
     */
    private static final String TAG_LAST_DIRECT_TICK = "HexHakiLastDirectTick";
    private static final String TAG_LAST_DIRECT_TARGET = "HexHakiLastDirectTarget";
    private static final String TAG_LAST_SWEEP_TICK = "HexHakiLastSweepTick";
    private static final String TAG_LAST_SWEEP_TARGET = "HexHakiLastSweepTarget";
    /**
     * Used only by consumeHakiHitKi: the tick/target pair drives the per-target Ki cooldown, and
     * the warn tick limits the out-of-Ki chat message to once per 20 ticks.
     */
    private static final String TAG_LAST_HIT_KI_TICK = "HexHakiLastHitKiTick";
    private static final String TAG_LAST_HIT_KI_TARGET = "HexHakiLastHitKiTarget";
    private static final String TAG_LAST_HIT_KI_WARN_TICK = "HexHakiLastHitKiWarnTick";

    /**
     * Keys looked up on the target's NBT; a body value inside the PlayerPersisted compound is
     * preferred over one on the root tag.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    private static final String TAG_JRMC_BDY = "jrmcBdy";
    private static final String TAG_JRMC_DAMAGED = "jrmcDamaged";
    /**
     * Candidate body keys, tried in this order; the first one present as a numeric tag is used.
     */
    private static final String[] DBC_BODY_CUR_KEYS = new String[] { TAG_JRMC_BDY, "jrmcBdyCur", "jrmcBdyc" };

    /**
     * Re-entry guards set while this class deals its own damage, so the LivingHurtEvent fired by
     * that damage is ignored by onLivingHurt instead of being coated and swept again.
     */
    private static boolean applyingSweep = false;
    private static boolean applyingHakiDamage = false;

    /**
     * Snapshot of the target taken before other listeners act on the hit; beforeBody is -1 when no
     * readable body value exists, which sends later reconciliation down the health path.
     */
    private static final class PrimaryHakiHit {
        private final EntityLivingBase target;
        private final DbcBodyRef bodyRef;
        private final double beforeBody;
        private final float beforeHealth;
        private final float requested;

        private PrimaryHakiHit(EntityLivingBase target, DbcBodyRef bodyRef, double beforeBody, float beforeHealth, float requested) {
            this.target = target;
            this.bodyRef = bodyRef;
            this.beforeBody = beforeBody;
            this.beforeHealth = beforeHealth;
            this.requested = requested;
        }
    }

    /**
     * IdentityHashMap because the same event instance reaches both listeners and lookup must match
     * that exact object, not an equals() match.
     */
    private final Map<LivingHurtEvent, PrimaryHakiHit> pendingPrimaryHits = new IdentityHashMap<LivingHurtEvent, PrimaryHakiHit>();

    /**
     * HIGHEST priority so the coated amount is written before other listeners see the event; they
     * may still change or cancel it afterwards.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingHurt(LivingHurtEvent event) {
        if (event == null) return;
        if (event.entityLiving == null) return;
        if (event.source == null) return;

        // Only the server world proceeds; client-side worlds return here.
        World world = event.entityLiving.field_70170_p;
        if (world == null || world.field_72995_K) return;

        // Damage dealt by this class's sweep or bonus path, or marked as internal Haki damage, is
        // skipped so it is not coated a second time or swept recursively.
        if (applyingSweep || applyingHakiDamage || WeaponHakiHelper.isInternalHakiDamage(event.source)) {
            return;
        }

        // A player defender hit by a living attacker may trigger the Lion's Requiem counter; when
        // it does, the hit is zeroed and canceled and nothing else in this method runs.
        Entity attacker = event.source.func_76346_g();
        if (event.entityLiving instanceof EntityPlayerMP && attacker instanceof EntityLivingBase) {
            EntityPlayerMP defender = (EntityPlayerMP) event.entityLiving;
            if (WeaponHakiSlashController.tryLionsRequiemCounter(defender, (EntityLivingBase) attacker)) {
                event.ammount = 0.0f;
                event.setCanceled(true);
                return;
            }
        }

        // Only player attackers are coated; any other source entity ends processing here.
        if (!(attacker instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) attacker;

        // The stored mode is clamped to what the player may use, and the stack is rewritten when
        // the clamp changed it so the lowered mode persists.
        ItemStack held = player.func_70694_bm();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        if (rawMode != mode) {
            WeaponHakiHelper.setMode(held, mode);
        }
        // Items that cannot carry Haki stop here, before any training, poise or Ki logic.
        if (!WeaponHakiHelper.canApply(held)) return;

        if (!player.field_70170_p.field_72995_K) {
            HakiCombatProgression.awardSwordStyleWeaponTraining(player, event.entityLiving);
            HakiPoiseSystem.applyWeaponHit(player, event.entityLiving, mode);
        }

        // Mode 0 means uncoated; uncoated hits only feed uncoated training, and only while the
        // armament track is still locked.
        if (mode <= 0) {
            if (!player.field_70170_p.field_72995_K && !HakiMasteryData.isTrackUnlocked(player, "armament")) {
                HakiCombatProgression.awardUncoatedWeaponTraining(player, event.entityLiving);
            }
            return;
        }

        // Ki is charged before any damage change; if it cannot be paid the coating is switched off
        // and the event keeps its original amount.
        if (!player.field_70170_p.field_72995_K && !consumeHakiHitKi(player, event.entityLiving, mode)) {
            // Not enough Ki for this hit: drop the coating instead of allowing free coating.
            WeaponHakiHelper.setMode(held, 0);
            return;
        }

        // Non-finite or non-positive amounts become 1 so later multipliers always have a positive
        // base.
        float base = sanitizeBaseDamage(event.ammount);
        // With cooldown 0 only the first event for this target in the current tick is coated; a
        // second event in the same tick keeps its original amount and stores no snapshot.
        if (!markOnce(player, event.entityLiving, TAG_LAST_DIRECT_TICK, TAG_LAST_DIRECT_TARGET, 0)) {
            return;
        }

        // Requested coated damage; the body and health snapshot below is taken now so the later
        // listener can measure what actually landed.
        float requested = calculatePrimaryHakiDamage(player, held, mode, base);
        DbcBodyRef bodyRef = findDbcBodyRef(event.entityLiving);
        pendingPrimaryHits.put(event, new PrimaryHakiHit(
            event.entityLiving,
            bodyRef,
            getDbcBody(bodyRef),
            safeGetHealth(event.entityLiving),
            requested
        ));

        // The normal melee flow deals the damage; any shortfall is reconciled silently
        // in onLivingHurtAfterJrmc once the other handlers have run.
        event.ammount = requested;

        // Sound, hit effects and conqueror pressure are applied whenever the hit was coated, even
        // if a later listener reduces or cancels the damage.
        playHakiHitSound(player.field_70170_p, player, mode);
        spawnHakiHitEffects(player.field_70170_p, player, event.entityLiving, mode, requested, false);
        applyConquerorPressure(player, event.entityLiving, mode);

        // The sweep runs when either the sweep multiplier or the flat sweep bonus is positive, and
        // it is based on the sanitized original damage, not on the boosted amount.
        if (WeaponHakiHelper.getSweepMultiplier(player, mode) > 0f
            || WeaponHakiHelper.getSweepBonusDamage(player, mode, base) > 0f) {
            performHakiSweep(player, event.entityLiving, base, mode);
        }

        // Haki leveling: coated strikes against living targets feed Haki XP.
        HakiCombatProgression.awardCoatedMeleeHit(player, event.entityLiving, mode);
    }

    /**
     * LOWEST priority with receiveCanceled, so the pending snapshot is removed and reconciled even
     * when another listener canceled the event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onLivingHurtAfterJrmc(LivingHurtEvent event) {
        if (event == null) return;
        PrimaryHakiHit hit = pendingPrimaryHits.remove(event);
        if (hit == null) return;
        // Nothing to reconcile for a missing target or a non-positive request; the map entry has
        // already been removed above.
        if (hit.target == null || hit.requested <= 0.0f) return;
        reconcilePrimaryDamageSilently(hit.target, hit.bodyRef, hit.beforeBody, hit.beforeHealth, hit.requested);
    }

    /**
     * NaN, infinite, zero and negative amounts all become 1; any other value passes through
     * unchanged.
     */
    private static float sanitizeBaseDamage(float amount) {
        if (Float.isNaN(amount) || Float.isInfinite(amount) || amount <= 0f) return 1.0f;
        return amount;
    }

    /**
     * Example: base 6, mode multiplier 1.5, bonus 2, Haki Edge 1.2 gives 6*1.5*1.2 + 2*1.2 = 10.8
     * + 2.4 = 13.2. Computed in double and clamped to 1 through 2,147,000,000; a non-finite result
     * becomes 1.
     */
    private static float calculatePrimaryHakiDamage(EntityPlayer player, ItemStack held, int mode, float baseDamage) {
        float base = sanitizeBaseDamage(baseDamage);
        float hakiEdgeMult = HakiEdgeDamageBoost.getHakiDamageMultiplier(player, held);
        float mult = WeaponHakiHelper.getDamageMultiplier(player, mode);

        // final = (base * multiplier + bonus) * Haki Edge multiplier
        float bonus = WeaponHakiHelper.getBonusDamage(player, mode, base);

        double damage = ((double) base * mult * hakiEdgeMult) + ((double) bonus * hakiEdgeMult);

        if (Double.isNaN(damage) || Double.isInfinite(damage)) return 1.0f;
        if (damage < 1.0D) damage = 1.0D;
        if (damage > 2_147_000_000D) damage = 2_147_000_000D;
        return (float) damage;
    }

    /**
     * Tops up only when some damage was measured: if the hit landed nothing, for example because
     * it was canceled, nothing is added. Example: requested 13.2, measured drop 10 gives 3.2
     * missing, subtracted from the body value or health. Shortfalls of 0.01 or less and dead
     * targets are left alone.
     */
    private static void reconcilePrimaryDamageSilently(EntityLivingBase target, DbcBodyRef bodyRef, double beforeBody, float beforeHealth, float requested) {
        if (target == null || requested <= 0.0f) return;
        double dealt = measuredDamage(target, bodyRef, beforeBody, beforeHealth);
        if (dealt <= 0.0D) return;
        double missing = requested - dealt;
        if (missing <= 0.01D || target.field_70128_L) return;

        // The body path is used only when a body value was readable at snapshot time; otherwise
        // health is lowered instead.
        if (bodyRef != null && beforeBody >= 0.0D) {
            subtractDbcBody(bodyRef, (float) missing);
            return;
        }

        // Health is lowered directly and clamped at 0; any exception from the entity is swallowed.
        try {
            float hp = target.func_110143_aJ();
            float newHp = hp - (float) missing;
            if (newHp < 0.0f) newHp = 0.0f;
            target.func_70606_j(newHp);
        } catch (Throwable ignored) { }
    }

    /**
     * Static helper so other weapon hit handlers can apply Haki even when player damage is applied directly.
     */
    public static void applyWeaponHitHaki(EntityPlayer player, EntityLivingBase target, float baseDamageHint) {
        if (player == null || target == null) return;

        World world = player.field_70170_p;
        if (world == null || world.field_72995_K) return;

        ItemStack held = player.func_70694_bm();
        int rawMode = WeaponHakiHelper.getMode(held);
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        if (rawMode != mode) {
            WeaponHakiHelper.setMode(held, mode);
        }
        if (!WeaponHakiHelper.canApply(held)) return;
        // A read-only check: if onLivingHurt already claimed this target this tick, nothing is
        // added; the claim itself is made later by markOnce inside applyGuaranteedHakiBonusDamage.
        if (wasMarkedRecently(player, target, TAG_LAST_DIRECT_TICK, TAG_LAST_DIRECT_TARGET, 0)) {
            return;
        }

        // Training and poise are awarded before the mode check, matching the event path, so
        // uncoated hits still count.
        HakiCombatProgression.awardSwordStyleWeaponTraining(player, target);
        HakiPoiseSystem.applyWeaponHit(player, target, mode);

        if (mode <= 0) {
            if (!HakiMasteryData.isTrackUnlocked(player, "armament")) {
                HakiCombatProgression.awardUncoatedWeaponTraining(player, target);
            }
            return;
        }
        // Same Ki rule as the event path: failure to pay removes the coating and adds no damage.
        if (!consumeHakiHitKi(player, target, mode)) {
            WeaponHakiHelper.setMode(held, 0);
            return;
        }

        // Sanitized the same way as sanitizeBaseDamage: non-finite or non-positive hints become 1.
        float base = baseDamageHint;
        if (Float.isNaN(base) || Float.isInfinite(base) || base <= 0f) base = 1.0f;

        // The multiplier delta is included because the base hit was already dealt elsewhere, so
        // only the extra over it is added; sound, effects, pressure and coated-hit XP follow only
        // if that bonus was actually dealt.
        boolean appliedBonus = applyGuaranteedHakiBonusDamage(player, target, base, mode, true);
        if (appliedBonus) {
            playHakiHitSound(world, player, mode);
            spawnHakiHitEffects(world, player, target, mode, base, false);
            applyConquerorPressure(player, target, mode);
            HakiCombatProgression.awardCoatedMeleeHit(player, target, mode);
        }

        // The sweep is attempted even when no bonus was dealt; its own sweep marker prevents a
        // second sweep for this target in the same tick.
        if (WeaponHakiHelper.getSweepMultiplier(player, mode) > 0f
            || WeaponHakiHelper.getSweepBonusDamage(player, mode, base) > 0f) {
            performHakiSweep(player, target, base, mode);
        }
    }

    @SubscribeEvent
    public void onTooltip(ItemTooltipEvent event) {
        if (event == null || event.itemStack == null) return;
        if (event.toolTip == null) return;

        // If not applicable, ignore.
        if (!WeaponHakiHelper.canApply(event.itemStack)) return;

        HakiEdgeDamageBoost.appendTooltip(event.itemStack, event.toolTip);

        // Weapon Haki stats are not added to normal tooltips; the lore page shows them instead.
        EntityPlayer player = event.entityPlayer;
        if (player != null && WeaponHakiHelper.getPlayerHakiLevel(player) > 0) {
            // Intentionally empty.
        }
    }


    /**
     * The flag is set before the attempt, so a registration that throws is not retried.
     */
    private static void registerHakiLoreProvider() {
        if (loreProviderRegistered) return;
        loreProviderRegistered = true;
        try {
            LorePagesAPI.registerProvider(new HakiLoreProvider());
        } catch (Throwable ignored) { }
    }

    /**
     * Lore pages for the held coated weapon; null means no Haki pages for this stack and player.
     */
    private static final class HakiLoreProvider implements LorePagesAPI.Provider {
        @Override
        public List<List<String>> getPages(ItemStack stack, EntityPlayer player) {
            if (stack == null || player == null) return null;
            if (!WeaponHakiHelper.canApply(stack)) return null;

            // Only shown for the stack in the main hand, and only while a coating
            // (or Hakai) is active on it.
            ItemStack held = player.func_70694_bm();
            // Reference comparison: the stack must be the exact instance in the player's hand, not
            // an equal copy.
            if (held == null || held != stack) return null;

            int level = WeaponHakiHelper.getPlayerHakiLevel(player);
            if (level <= 0) return null;

            int rawMode = WeaponHakiHelper.getMode(held);
            int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
            // The page shows while the clamped mode is above 0 or Hakai is enabled on the stack;
            // with both off, no page is returned.
            boolean coatingActive = mode > 0 || WeaponHakiHelper.isHakaiEnabled(held);
            if (!coatingActive) return null;

            int maxMode = WeaponHakiHelper.getMaxModeForPlayer(player);
            List<List<String>> pages = new ArrayList<List<String>>();

            List<String> p1 = new ArrayList<String>();
            // Page one: title, current coating, Haki level and the highest mode the player has
            // unlocked, using the lore renderer's markup and colour codes.
            p1.add("<shadow><grad #050508 #2A2B33 #7A5CFF #FFFFFF scroll=0.26>WEAPON HAKI</grad></shadow>");
            p1.add("§7Coating: " + WeaponHakiHelper.getStyledModeName(player, mode));
            p1.add("§7Level: " + WeaponHakiHelper.getStyledLevelName(level));
            p1.add("§7Unlocked max: <grad #7A5CFF #B8FFF0 #FFFFFF>" + WeaponHakiHelper.getModeName(maxMode) + "</grad>");
            p1.add("§7Scales with §fWillPower§7 + §fMind§7.");
            p1.add("§8Haki is hidden from normal tooltips.");
            p1.add("§8Hold the lore key to view this page.");
            pages.add(p1);

            List<String> p2 = new ArrayList<String>();
            p2.add("<grad #B8FFF0 #FFFFFF #A98BFF scroll=0.30>CONTROLS & SLASHES</grad>");
            p2.add("§7Coating: §f" + HakiControlText.coatingActivationDescription() + "§7.");
            p2.add("§7Armament coats normal weapon hits.");
            p2.add("§7Ryuo adds flowing pressure damage.");
            p2.add("§7Conqueror adds pressure/stun flavor.");

            // Only the slash of the held weapon's family is listed.
            if (WeaponHakiHelper.canSwordSlashWith(stack)) {
                p2.add("§7" + HakiControlText.comboForTechnique("sword_slash") + " to fire a long slash.");
                p2.add("§7Haki slash reaches about §f20 blocks§7.");
            } else if (WeaponHakiHelper.canScytheSlashWith(stack)) {
                p2.add("§7" + HakiControlText.comboForTechnique("sword_slash") + " for Scythe Slash.");
                p2.add("§7Haki greatly increases scythe damage.");
            } else if (WeaponHakiHelper.canAxeSlashWith(stack)) {
                p2.add("§7" + HakiControlText.comboForTechnique("sword_slash") + " to fire a heavy Axe Cleave.");
                p2.add("§7Axe skills use gold/yellow energy with Haki hybrid accents.");
            }
            pages.add(p2);

            return pages;
        }
    }

    /**
     * Returns true (free hit) when Ki costs are disabled in config or inputs are missing. Example:
     * cooldown 10, last charge at tick 100 on target 42; a hit on 42 at tick 108 is free, at tick
     * 111 it is charged. The tick/target pair is only rewritten after a successful charge.
     */
    private static boolean consumeHakiHitKi(EntityPlayer player, EntityLivingBase target, int mode) {
        if (!ModConfig.hakiCoatingHitConsumeKi) return true;
        if (player == null || target == null || player.field_70170_p == null) return true;

        NBTTagCompound data = HexUnifiedNBT.entityData(player);
        long now = player.field_70170_p.func_82737_E();
        int cooldown = Math.max(0, ModConfig.hakiCoatingHitKiCooldownTicks);
        if (data != null && cooldown > 0) {
            long lastTick = data.func_74763_f(TAG_LAST_HIT_KI_TICK);
            int lastTarget = data.func_74762_e(TAG_LAST_HIT_KI_TARGET);
            if (lastTarget == target.func_145782_y() && (now - lastTick) <= cooldown) {
                return true;
            }
        }

        // The mode maps to a mastery track whose multiplier scales the Ki cost, together with the
        // mode's percent and minimum cost.
        String track = HakiMasteryBenefits.trackForMode(mode);
        double masteryMultiplier = HakiMasteryBenefits.getKiCostMultiplier(player, track);
        boolean ok = HexDBCPlayerEnergy.consumeKiScaled(
            player,
            getHakiHitKiPercent(mode),
            getHakiHitKiMinCost(mode),
            masteryMultiplier,
            false,
            "Weapon Haki"
        );
        if (ok) {
            if (data != null) {
                data.func_74772_a(TAG_LAST_HIT_KI_TICK, now);
                data.func_74768_a(TAG_LAST_HIT_KI_TARGET, target.func_145782_y());
            }
            return true;
        }

        // On failure the warning is sent at most once per 20 ticks; with no NBT data available it
        // is sent on every failed hit.
        if (data == null || (now - data.func_74763_f(TAG_LAST_HIT_KI_WARN_TICK)) >= 20L) {
            if (data != null) data.func_74772_a(TAG_LAST_HIT_KI_WARN_TICK, now);
            player.func_145747_a(new net.minecraft.util.ChatComponentText("§7[Haki] §cNot enough Ki to maintain weapon coating."));
        }
        return false;
    }

    /**
     * Tiers are checked from highest down, so each mode picks the cost of the highest tier it
     * reaches; negative config values become 0 and modes below armament cost nothing.
     */
    private static int getHakiHitKiPercent(int mode) {
        if (mode >= WeaponHakiHelper.MODE_CONQUEROR) return Math.max(0, ModConfig.hakiCoatingConquerorHitKiCostPercent);
        if (mode >= WeaponHakiHelper.MODE_RYUO) return Math.max(0, ModConfig.hakiCoatingRyuoHitKiCostPercent);
        if (mode >= WeaponHakiHelper.MODE_ARMAMENT) return Math.max(0, ModConfig.hakiCoatingArmamentHitKiCostPercent);
        return 0;
    }

    /**
     * Same tier order as the percent lookup; the minimum cost is also floored at 0.
     */
    private static int getHakiHitKiMinCost(int mode) {
        if (mode >= WeaponHakiHelper.MODE_CONQUEROR) return Math.max(0, ModConfig.hakiCoatingConquerorHitKiMinCost);
        if (mode >= WeaponHakiHelper.MODE_RYUO) return Math.max(0, ModConfig.hakiCoatingRyuoHitKiMinCost);
        if (mode >= WeaponHakiHelper.MODE_ARMAMENT) return Math.max(0, ModConfig.hakiCoatingArmamentHitKiMinCost);
        return 0;
    }

    /**
     * Applies only the additive Haki layer on top of damage already dealt. When requested, the
     * multiplier is added as a delta (damage * (multiplier - 1)).
     *
     * Duplicate protection is per attacker+target+tick.
     */
    private static boolean applyGuaranteedHakiBonusDamage(EntityPlayer player, EntityLivingBase target, float eventDamage, int mode, boolean includeMultiplierDelta) {
        // Example: eventDamage 6, bonus 2, Haki Edge 1.2, mode multiplier 1.5: bonus 2*1.2 = 2.4,
        // fullMult 1.8, delta 6*0.8 = 4.8, total 7.2. A combined multiplier below 1 adds no delta,
        // and a total of 0 or less deals nothing and returns false.
        if (player == null || target == null || mode <= 0) return false;
        if (!markOnce(player, target, TAG_LAST_DIRECT_TICK, TAG_LAST_DIRECT_TARGET, 0)) return false;

        ItemStack held = player.func_70694_bm();
        float hakiEdgeMult = HakiEdgeDamageBoost.getHakiDamageMultiplier(player, held);
        float bonus = WeaponHakiHelper.getBonusDamage(player, mode, eventDamage) * hakiEdgeMult;

        if (includeMultiplierDelta) {
            float fullMult = WeaponHakiHelper.getDamageMultiplier(player, mode) * hakiEdgeMult;
            float multDelta = eventDamage * Math.max(0.0f, fullMult - 1.0f);
            bonus += multDelta;
        }

        if (bonus <= 0f) return false;
        // Set around the damage call so the hurt event it fires is ignored by onLivingHurt;
        // finally clears it even if damage throws.
        applyingHakiDamage = true;
        try {
            dealHakiDamageAllTypes(player, target, bonus, "hexhaki");
        } finally {
            applyingHakiDamage = false;
        }
        return true;
    }

    /**
     * Claims the sweep slot for this primary target and tick first, so each primary hit sweeps at
     * most once per tick.
     */
    private static void performHakiSweep(EntityPlayer player, EntityLivingBase primaryTarget, float primaryDamage, int mode) {
        if (player == null || primaryTarget == null) return;
        World world = player.field_70170_p;
        if (world == null || world.field_72995_K) return;
        if (!markOnce(player, primaryTarget, TAG_LAST_SWEEP_TICK, TAG_LAST_SWEEP_TARGET, 0)) return;

        double range = WeaponHakiHelper.getSweepRange(player, mode);
        if (range <= 0.0) return;

        // Forward and side unit vectors from yaw, with yaw 0 facing +Z. Example: yaw 90 gives
        // forward (-1, 0) and side (0, 1).
        double yawRad = Math.toRadians(player.field_70177_z);
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        double sx = Math.cos(yawRad);
        double sz = Math.sin(yawRad);

        // Coarse search box grown by the sweep range horizontally and 2.2 vertically; the loop
        // below applies the finer shape.
        AxisAlignedBB box = player.field_70121_D.func_72314_b(range, 2.2D, range);
        List nearby = world.func_72872_a(EntityLivingBase.class, box);
        // Example: primary 6, sweep multiplier 0.5, sweep bonus 1 gives 4; the floor is 1, and
        // Haki Edge scaling is applied afterwards.
        float sweepDamage = Math.max(1.0f, (primaryDamage * WeaponHakiHelper.getSweepMultiplier(player, mode))
            + WeaponHakiHelper.getSweepBonusDamage(player, mode, primaryDamage));
        sweepDamage = HakiEdgeDamageBoost.applyHakiDamage(player, player.func_70694_bm(), sweepDamage);
        boolean hitAny = false;

        // Both guards are set so damage dealt to swept entities is not coated or swept again by
        // onLivingHurt.
        applyingSweep = true;
        applyingHakiDamage = true;
        try {
            for (Object obj : nearby) {
                if (!(obj instanceof EntityLivingBase)) continue;
                EntityLivingBase entity = (EntityLivingBase) obj;
                if (entity == player || entity == primaryTarget) continue;
                if (entity.field_70128_L) continue;

                double dx = entity.field_70165_t - player.field_70165_t;
                double dz = entity.field_70161_v - player.field_70161_v;
                // Targets must lie 0.45 to range blocks ahead; allowed sideways distance grows
                // with distance, e.g. forward 5 allows up to 2.25 + 1.0 = 3.25, giving a widening
                // wedge.
                double forward = (dx * fx) + (dz * fz);
                if (forward < 0.45D || forward > range) continue;
                double side = Math.abs((dx * sx) + (dz * sz));
                double allowedSide = 2.25D + (forward * 0.20D);
                if (side > allowedSide) continue;

                // Vertical check compares the middles of both bodies, allowing at most 2.55 blocks
                // of difference.
                double targetY = entity.field_70163_u + (entity.field_70131_O * 0.5D);
                double playerY = player.field_70163_u + (player.field_70131_O * 0.5D);
                if (Math.abs(targetY - playerY) > 2.55D) continue;
                // Entities outside the attacker's line of sight are skipped.
                if (!player.func_70685_l(entity)) continue;

                if (dealHakiDamageAllTypes(player, entity, sweepDamage, "hexhaki_sweep")) {
                    hitAny = true;
                }
                // Knockback, effects and pressure are applied to every entity that passed the
                // filters, even if its damage call returned false; conqueror mode pushes harder.
                entity.field_70159_w += fx * (mode >= WeaponHakiHelper.MODE_CONQUEROR ? 0.46D : 0.30D);
                entity.field_70179_y += fz * (mode >= WeaponHakiHelper.MODE_CONQUEROR ? 0.46D : 0.30D);
                entity.field_70181_x += mode >= WeaponHakiHelper.MODE_CONQUEROR ? 0.09D : 0.055D;
                spawnHakiHitEffects(world, player, entity, mode, sweepDamage, true);
                applyConquerorPressure(player, entity, mode);
            }
        } finally {
            applyingHakiDamage = false;
            applyingSweep = false;
        }

        // Sweep sound and arc effects play only if at least one swept entity took measured damage.
        if (hitAny) {
            playHakiSweepSound(world, player, mode);
            spawnHakiSweepEffects(world, player, mode, range, fx, fz, sx, sz);
        }
    }

    /**
     * Only conqueror mode at the maximum Haki level applies pressure: two potion effects, 35 ticks
     * at amplifier 1 and 45 ticks at amplifier 0.
     */
    private static void applyConquerorPressure(EntityPlayer player, EntityLivingBase target, int mode) {
        if (player == null || target == null || target == player || target.field_70128_L) return;
        if (mode < WeaponHakiHelper.MODE_CONQUEROR) return;
        if (WeaponHakiHelper.getPlayerHakiLevel(player) < WeaponHakiHelper.MAX_LEVEL) return;
        try {
            target.func_70690_d(new PotionEffect(Potion.field_76421_d.field_76415_H, 35, 1));
            target.func_70690_d(new PotionEffect(Potion.field_76437_t.field_76415_H, 45, 0));
        } catch (Throwable ignored) { }
    }

    /**
     * Read-only form of markOnce: true only when the stored target id matches and the stored tick
     * is within cooldownTicks; with no NBT data it reports false.
     */
    private static boolean wasMarkedRecently(EntityPlayer player, EntityLivingBase target, String tickKey, String targetKey, int cooldownTicks) {
        if (player == null || target == null || player.field_70170_p == null) return false;
        NBTTagCompound data = HexUnifiedNBT.entityData(player);
        if (data == null) return false;
        long gameTime = player.field_70170_p.func_82737_E();
        long last = data.func_74763_f(tickKey);
        int lastTarget = data.func_74762_e(targetKey);
        return lastTarget == target.func_145782_y() && (gameTime - last) <= cooldownTicks;
    }

    /**
     * Claims a tick/target slot: returns false if this target was already claimed within
     * cooldownTicks, otherwise stores the tick and target id and returns true. Example, cooldown
     * 0: claimed at tick 200 for target 7; another call at 200 for 7 fails, at 201 it succeeds.
     * Only one target is remembered, and with no NBT data every call succeeds.
     */
    private static boolean markOnce(EntityPlayer player, EntityLivingBase target, String tickKey, String targetKey, int cooldownTicks) {
        if (player == null || target == null || player.field_70170_p == null) return false;
        long gameTime = player.field_70170_p.func_82737_E();
        NBTTagCompound data = HexUnifiedNBT.entityData(player);
        if (data == null) return true;
        long last = data.func_74763_f(tickKey);
        int lastTarget = data.func_74762_e(targetKey);
        if (lastTarget == target.func_145782_y() && (gameTime - last) <= cooldownTicks) return false;
        data.func_74772_a(tickKey, gameTime);
        data.func_74768_a(targetKey, target.func_145782_y());
        return true;
    }

    /**
     * Both worlds must be server-side; a non-finite amount becomes 1 and a non-positive amount
     * deals nothing and returns false.
     */
    public static boolean dealHakiDamageAllTypes(EntityPlayer player, EntityLivingBase target, float amount, String damageType) {
        if (player == null || target == null) return false;
        World playerWorld = player.field_70170_p;
        if (playerWorld == null || playerWorld.field_72995_K) return false;
        if (target.field_70170_p == null || target.field_70170_p.field_72995_K) return false;
        if (Float.isNaN(amount) || Float.isInfinite(amount)) amount = 1.0f;
        if (amount <= 0.0f) return false;

        // Bleed ticks are not scaled again.
        boolean derivedBleed = "hexhaki_bleed".equalsIgnoreCase(damageType);

        // Non-bleed damage is multiplied by 1.22 and then by the attribute boost, e.g. 10 becomes
        // 12.2 before the boost.
        if (!derivedBleed) {
            amount *= 1.22f;
            amount = HexKamAttributes.applyHakiDamageBoost(player, amount);
        }

        // Apply the Hunter boss multiplier once and guard the downstream damage calls
        // against re-entry.
        boolean hunterGuard = false;
        // The Hunter boss multiplier is applied only by the outermost call; nested calls made
        // while the guard is active skip it, and only the call that entered the guard exits it in
        // finally.
        if (!derivedBleed && !HexHunterAttributes.isDamageGuarded()) {
            amount = HexHunterAttributes.applyBossDamage(player, target, amount);
            HexHunterAttributes.enterDamageGuard();
            hunterGuard = true;
        }
        try {
            // Body and health are snapshotted before any damage so each fallback can measure the
            // drop against the same starting point.
            EntityDamageSource source = new EntityDamageSource(damageType, player);
            DbcBodyRef bodyRef = findDbcBodyRef(target);
            double beforeBody = getDbcBody(bodyRef);
            float beforeHealth = safeGetHealth(target);

            // Preferred path: the DBC bridge applies the damage.
            DBC_DAMAGE.deal(player, target, amount, source);
            if (reconcileExactDamage(target, bodyRef, beforeBody, beforeHealth, amount)) {
                awardSkillProgress(player, target, damageType, amount);
                return true;
            }

            // Fallback: subtract directly from the target's DBC body value.
            if (bodyRef != null && subtractDbcBody(bodyRef, amount)) {
                reconcileExactDamage(target, bodyRef, beforeBody, beforeHealth, amount);
                awardSkillProgress(player, target, damageType, amount);
                return true;
            }

            // Vanilla attack fallback, reconciled against the requested amount.
            try {
                // Plain attack with the Haki damage source; any exception is swallowed so the
                // last-resort path can still run.
                target.func_70097_a(source, amount);
            } catch (Throwable ignored) {
            }
            if (reconcileExactDamage(target, bodyRef, beforeBody, beforeHealth, amount)) {
                awardSkillProgress(player, target, damageType, amount);
                return true;
            }

            // Last resort for non-player targets without a DBC body: set health directly.
            try {
                // Only non-player targets without a body value reach the direct health write.
                if (bodyRef == null && !(target instanceof EntityPlayer)) {
                    float before = target.func_110143_aJ();
                    if (before > 0.0f) {
                        float newHealth = Math.max(0.0f, before - amount);
                        target.func_70606_j(newHealth);
                        // Counts as dealt only if health actually dropped or the target died.
                        if (target.func_110143_aJ() < before || target.field_70128_L) {
                            awardSkillProgress(player, target, damageType, amount);
                            return true;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            return false;
        } finally {
            if (hunterGuard) HexHunterAttributes.exitDamageGuard();
        }
    }

    /**
     * Returns true once any damage is measured, whether or not a top-up was needed; the top-up
     * follows the same body-first, then health, rule as reconcilePrimaryDamageSilently.
     */
    private static boolean reconcileExactDamage(EntityLivingBase target, DbcBodyRef bodyRef, double beforeBody, float beforeHealth, float requestedAmount) {
        if (target == null || requestedAmount <= 0.0f) return false;
        double dealt = measuredDamage(target, bodyRef, beforeBody, beforeHealth);
        if (dealt <= 0.0D) return false;
        double missing = requestedAmount - dealt;
        if (missing > 0.01D && !target.field_70128_L) {
            if (bodyRef != null && beforeBody >= 0.0D) {
                subtractDbcBody(bodyRef, (float) missing);
            } else {
                try {
                    float hp = target.func_110143_aJ();
                    float newHp = hp - (float) missing;
                    if (newHp < 0.0f) newHp = 0.0f;
                    target.func_70606_j(newHp);
                } catch (Throwable ignored) { }
            }
        }
        return true;
    }

    /**
     * Prefers a drop in body value, then a drop in health. Example: body 500 before, 420 after
     * gives 80. A dead target with no measured drop counts its full starting body or health.
     */
    private static double measuredDamage(EntityLivingBase target, DbcBodyRef bodyRef, double beforeBody, float beforeHealth) {
        if (target == null) return 0.0D;
        if (beforeBody >= 0.0D && bodyRef != null) {
            double afterBody = getDbcBody(bodyRef);
            if (afterBody >= 0.0D && afterBody < beforeBody) return beforeBody - afterBody;
        }
        float afterHealth = safeGetHealth(target);
        if (afterHealth < beforeHealth) return (double) beforeHealth - afterHealth;
        if (target.field_70128_L && (beforeBody > 0.0D || beforeHealth > 0.0f)) {
            return beforeBody > 0.0D ? beforeBody : beforeHealth;
        }
        return 0.0D;
    }

    /**
     * Damage types that map to no technique give no progress and no bleed; bleed is only applied
     * when the attacker is an EntityPlayerMP.
     */
    private static void awardSkillProgress(EntityPlayer player, EntityLivingBase target, String damageType, float triggeringDamage) {
        String technique = HakiCombatProgression.techniqueFromDamageType(damageType);
        if (technique.length() <= 0) return;

        // The current clamped mode of the held item is read again here, so progress uses the mode
        // at the time damage landed.
        int mode = WeaponHakiHelper.clampModeForPlayer(player, WeaponHakiHelper.getMode(player.func_70694_bm()));
        HakiCombatProgression.awardSkillDamage(player, target, damageType, mode);

        if (player instanceof EntityPlayerMP) {
            HakiBleedController.applyBleed((EntityPlayerMP) player, target, triggeringDamage, technique);
        }
    }

    /**
     * Returns 0 for a null target or when reading health throws, which makes any later reading
     * count as no drop.
     */
    private static float safeGetHealth(EntityLivingBase target) {
        if (target == null) return 0.0f;
        try {
            return target.func_110143_aJ();
        } catch (Throwable ignored) {
            return 0.0f;
        }
    }

    /**
     * Looks in the PlayerPersisted compound (NBT type 10) first, then the root tag; returns null
     * when no candidate key is present or the lookup throws.
     */
    private static DbcBodyRef findDbcBodyRef(EntityLivingBase target) {
        if (target == null) return null;
        try {
            NBTTagCompound root = HexUnifiedNBT.entityData(target);
            if (root == null) return null;
            if (root.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
                NBTTagCompound persisted = root.func_74775_l(TAG_PLAYER_PERSISTED);
                String key = findBodyKey(persisted);
                if (key != null) return new DbcBodyRef(root, persisted, true, key);
            }
            String key = findBodyKey(root);
            if (key == null) return null;
            return new DbcBodyRef(root, root, false, key);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Type 99 matches any numeric NBT tag, so a body value stored as int, float or double is
     * found.
     */
    private static String findBodyKey(NBTTagCompound tag) {
        if (tag == null) return null;
        for (int i = 0; i < DBC_BODY_CUR_KEYS.length; i++) {
            String key = DBC_BODY_CUR_KEYS[i];
            try {
                if (!tag.func_150297_b(key, 99)) continue;
                return key;
            } catch (Throwable ignored) { }
        }
        return null;
    }

    /**
     * -1 stands for no readable value: missing ref or key, a non-finite number, or an exception.
     */
    private static double getDbcBody(DbcBodyRef ref) {
        if (ref == null || ref.store == null || ref.key == null) return -1.0D;
        try {
            double cur = ref.store.func_74769_h(ref.key);
            if (Double.isNaN(cur) || Double.isInfinite(cur)) return -1.0D;
            return cur;
        } catch (Throwable ignored) {
            return -1.0D;
        }
    }

    /**
     * Subtracts and clamps the result to 0 through 2,147,000,000, stores it as a float, sets
     * jrmcDamaged, and writes the compound back under PlayerPersisted when it came from there.
     * Returns true only if the value went down, so a body already at 0 reports false.
     */
    private static boolean subtractDbcBody(DbcBodyRef ref, float amount) {
        if (ref == null || ref.store == null || ref.key == null || amount <= 0.0f) return false;
        try {
            double cur = ref.store.func_74769_h(ref.key);
            if (Double.isNaN(cur) || Double.isInfinite(cur)) return false;
            double next = cur - amount;
            if (next < 0.0D) next = 0.0D;
            if (next > 2_147_000_000D) next = 2_147_000_000D;

            // Write the key that was found, and mirror the value into jrmcBdy when a
            // different key was used.
            ref.store.func_74776_a(ref.key, (float) next);
            ref.store.func_74757_a(TAG_JRMC_DAMAGED, true);
            if (!TAG_JRMC_BDY.equals(ref.key)) {
                ref.store.func_74776_a(TAG_JRMC_BDY, (float) next);
            }
            if (ref.persisted && ref.root != null) {
                ref.root.func_74782_a(TAG_PLAYER_PERSISTED, ref.store);
            }
            return next < cur;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Location of a target's body value: store is the compound holding key, root is the entity
     * data tag, and persisted marks that store sits under PlayerPersisted and must be written back
     * into root.
     */
    private static final class DbcBodyRef {
        private final NBTTagCompound root;
        private final NBTTagCompound store;
        private final boolean persisted;
        private final String key;

        private DbcBodyRef(NBTTagCompound root, NBTTagCompound store, boolean persisted, String key) {
            this.root = root;
            this.store = store;
            this.persisted = persisted;
            this.key = key;
        }
    }

    /**
     * Sound tier follows the mode: conqueror uses its own sound and pitch range, Ryuo a heavy hit,
     * anything lower a light hit.
     */
    private static void playHakiHitSound(World world, EntityPlayer player, int mode) {
        if (world == null || player == null) return;
        float pitch = 0.92f + (world.field_73012_v.nextFloat() * 0.14f);
        if (mode >= WeaponHakiHelper.MODE_CONQUEROR) {
            world.func_72908_a(player.field_70165_t, player.field_70163_u, player.field_70161_v, "hexcolortext:haki.break", 0.70f, 0.88f + (world.field_73012_v.nextFloat() * 0.10f));
        } else if (mode >= WeaponHakiHelper.MODE_RYUO) {
            world.func_72908_a(player.field_70165_t, player.field_70163_u, player.field_70161_v, "hexcolortext:haki.hit_heavy", 0.58f, pitch);
        } else {
            world.func_72908_a(player.field_70165_t, player.field_70163_u, player.field_70161_v, "hexcolortext:haki.hit_light", 0.46f, pitch);
        }
    }


    /**
     * Conqueror lowers pitch; Ryuo and above raise volume from 0.48 to 0.62.
     */
    private static void playHakiSweepSound(World world, EntityPlayer player, int mode) {
        if (world == null || player == null) return;
        float pitch = mode >= WeaponHakiHelper.MODE_CONQUEROR ? 0.78f + (world.field_73012_v.nextFloat() * 0.08f) : 0.94f + (world.field_73012_v.nextFloat() * 0.12f);
        float volume = mode >= WeaponHakiHelper.MODE_RYUO ? 0.62f : 0.48f;
        world.func_72908_a(player.field_70165_t, player.field_70163_u, player.field_70161_v, "hexcolortext:haki.sweep", volume, pitch);
    }

    /**
     * When the packet send reports success, the server particle fallback below is skipped;
     * hardening adds extra crit particles to that fallback.
     */
    private static void spawnHakiHitEffects(World world, EntityPlayer player, EntityLivingBase target, int mode, float damage, boolean sweep) {
        if (world == null || target == null || mode <= 0) return;
        boolean hardening = WeaponHakiHelper.isHardeningActive(player, mode);
        if (PacketHakiCoatingHitFX.send(world, player, target, mode, hardening, damage, sweep)) return;

        double x = target.field_70165_t;
        double y = target.field_70163_u + (target.field_70131_O * 0.62D);
        double z = target.field_70161_v;
        spawnParticles(world, "crit", x, y, z, hardening ? 6 : 4, 0.18D, 0.20D, 0.18D, 0.08D);
        if (mode >= WeaponHakiHelper.MODE_RYUO) {
            spawnParticles(world, "magicCrit", x, y, z, mode >= WeaponHakiHelper.MODE_CONQUEROR ? 8 : 5, 0.24D, 0.24D, 0.24D, 0.08D);
        }
    }

    /**
     * Only called after at least one swept entity was damaged; the accent is placed at least 1.5
     * blocks ahead, or 45 percent of the range if farther.
     */
    private static void spawnHakiSweepEffects(World world, EntityPlayer player, int mode, double range, double fx, double fz, double sx, double sz) {
        if (world == null || player == null) return;

        // One HexModern accent ahead of the player, then a light particle arc along the sweep.
        HexModernParticleAPI.spawnAt(world, mode >= WeaponHakiHelper.MODE_CONQUEROR ? "sculk_charge" : "sonic_boom",
            player.field_70165_t + (fx * Math.max(1.5D, range * 0.45D)),
            player.field_70163_u + 1.05D,
            player.field_70161_v + (fz * Math.max(1.5D, range * 0.45D)),
            mode >= WeaponHakiHelper.MODE_CONQUEROR ? 3 : 1, mode >= WeaponHakiHelper.MODE_CONQUEROR ? 0.45D : 0.0D,
            mode >= WeaponHakiHelper.MODE_CONQUEROR ? 0.035D : 0.0D, mode >= WeaponHakiHelper.MODE_CONQUEROR ? 1.15D : 1.75D,
            mode >= WeaponHakiHelper.MODE_CONQUEROR ? 0xFF245F : 0xB8FFF0, 22, true);

        // Arc points are spaced by t = i/(points+1). Example: 7 points, i = 4 gives t = 0.5,
        // placed 0.75 + 0.5*range ahead with the full sideways offset of 0.72 and the highest
        // lift.
        int points = mode >= WeaponHakiHelper.MODE_CONQUEROR ? 10 : 7;
        for (int i = 1; i <= points; i++) {
            double t = (double) i / (points + 1);
            double along = 0.75D + (t * range);
            double side = Math.sin(t * Math.PI) * (mode >= WeaponHakiHelper.MODE_CONQUEROR ? 1.15D : 0.72D);
            double x = player.field_70165_t + (fx * along) + (sx * side);
            double y = player.field_70163_u + 0.90D + (Math.sin(t * Math.PI) * 0.45D);
            double z = player.field_70161_v + (fz * along) + (sz * side);
            spawnParticles(world, "magicCrit", x, y, z, mode >= WeaponHakiHelper.MODE_RYUO ? 5 : 3, 0.10D, 0.10D, 0.10D, 0.03D);
            spawnParticles(world, "reddust", x, y, z, 4, 0.10D, 0.10D, 0.10D, 0.0D);
        }
    }

    /**
     * Particles are only broadcast from a WorldServer; any other world, or an exception while
     * spawning, produces nothing.
     */
    private static void spawnParticles(World world, String particle, double x, double y, double z, int count, double motionX, double motionY, double motionZ, double speed) {
        if (!(world instanceof WorldServer)) return;
        try {
            ((WorldServer) world).func_147487_a(particle, x, y, z, count, motionX, motionY, motionZ, speed);
        } catch (Throwable ignored) { }
    }
}
