/*
 * Lets external scripts set and read Headhunter and Spirit Hunter boss-damage attributes on items,
 * query and override boss status on entities, and scale script damage. Held-item handles go
 * through item(), which repeats the reflective lookup in HexEnhancementAPI, so a change to one
 * should be mirrored in the other. Entity handles go through HexScriptEntity.living. Every call
 * then delegates to HexHunterAttributes, the player-only getters return 0 for anything that is not
 * a player, and boss overrides are sent as 1, -1 or 0.
 */
package com.example.examplemod.api;

import com.example.examplemod.server.HexHunterAttributes;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * Public API for external scripts.
 *
 *   HexHunterAttributeAPI.setHeadhunter(held, 15.0D);
 *   HexHunterAttributeAPI.setSpiritHunter(held, 10.0D);
 */
public final class HexHunterAttributeAPI {
    private HexHunterAttributeAPI(){}

    /**
     * No validation happens here: the percentage is forwarded as given, and the returned flag
     * comes from HexHunterAttributes.
     */
    public static boolean setHeadhunter(Object heldMCObj, double bossDamagePct){ return HexHunterAttributes.setHeadhunter(item(heldMCObj), bossDamagePct); }
    /** The third parameter is ignored. */
    public static boolean setHeadhunter(Object heldMCObj, double bossDamagePct, double ignoredStrengthDecreasePct){ return HexHunterAttributes.setHeadhunter(item(heldMCObj), bossDamagePct); }
    public static boolean setSpiritHunter(Object heldMCObj, double spiritBossDamagePct){ return HexHunterAttributes.setSpiritHunter(item(heldMCObj), spiritBossDamagePct); }
    public static boolean applyRequirement(Object heldMCObj, String key, Object requirement){ return HexHunterAttributes.applyRequirement(item(heldMCObj), key, requirement); }
    public static boolean removeRequirement(Object heldMCObj, String key){ return HexHunterAttributes.removeRequirement(item(heldMCObj), key); }
    public static boolean remove(Object heldMCObj, String attributeKey){ return HexHunterAttributes.remove(item(heldMCObj), attributeKey); }
    public static void removeAll(Object heldMCObj){ HexHunterAttributes.removeAll(item(heldMCObj)); }
    public static double getItemHeadhunterBossDamagePct(Object heldMCObj){ return HexHunterAttributes.getItemHeadhunterBossPct(item(heldMCObj)); }
    /**
     * The script-facing name says strength, but the value comes from the item's attack decrease
     * percentage in HexHunterAttributes.
     */
    public static double getItemHeadhunterStrengthDecreasePct(Object heldMCObj){ return HexHunterAttributes.getItemHeadhunterAttackDecreasePct(item(heldMCObj)); }
    public static double getItemHeadhunterStrengthModifierPct(Object heldMCObj){ return HexHunterAttributes.getItemHeadhunterStrengthModifierPct(item(heldMCObj)); }
    /**
     * Pure calculation on the given boss damage percentage, with no item or entity involved.
     */
    public static double calculateHeadhunterStrengthTradeoffPct(double bossDamagePct){ return HexHunterAttributes.calculateHeadhunterStrengthTradeoffPct(bossDamagePct); }
    public static double getItemSpiritHunterBossDamagePct(Object heldMCObj){ return HexHunterAttributes.getItemSpiritHunterBossPct(item(heldMCObj)); }
    /**
     * Non-player entities, and handles that do not resolve to a living entity, give 0 without
     * reaching HexHunterAttributes.
     */
    public static double getEquippedBossDamagePct(Object entityObj){ EntityLivingBase e=HexScriptEntity.living(entityObj); return e instanceof EntityPlayer ? HexHunterAttributes.getEquippedBossDamagePct((EntityPlayer)e) : 0D; }
    /**
     * Like the boss damage getter, this getter and the next one map the strength names to the
     * attack-side values and return 0 for non-players.
     */
    public static double getEquippedHeadhunterStrengthDecreasePct(Object entityObj){ EntityLivingBase e=HexScriptEntity.living(entityObj); return e instanceof EntityPlayer ? HexHunterAttributes.getEquippedHeadhunterAttackDecreasePct((EntityPlayer)e) : 0D; }
    public static double getEquippedHeadhunterStrengthModifierPct(Object entityObj){ EntityLivingBase e=HexScriptEntity.living(entityObj); return e instanceof EntityPlayer ? HexHunterAttributes.getEquippedHeadhunterStrengthModifierPct((EntityPlayer)e) : 0D; }
    public static boolean isBoss(Object entityObj){ return HexHunterAttributes.isBoss(HexScriptEntity.living(entityObj)); }
    public static double getResolvedBossHealth(Object entityObj){ return HexHunterAttributes.getResolvedBossHealth(HexScriptEntity.living(entityObj)); }
    /**
     * true is sent as override 1 and false as -1, which leaves 0 for clearBossOverride below.
     */
    public static void forceBoss(Object entityObj, boolean boss){ HexHunterAttributes.setBossOverride(HexScriptEntity.living(entityObj), boss?1:-1); }
    public static void clearBossOverride(Object entityObj){ HexHunterAttributes.setBossOverride(HexScriptEntity.living(entityObj), 0); }
    public static void clearAutomaticBossMark(Object entityObj){ HexHunterAttributes.clearAutomaticBossMark(HexScriptEntity.living(entityObj)); }

    /** Applies the attacker's boss damage modifiers to a script hit. Returns the new damage amount. */
    public static double applyDamageModifier(Object attackerObj, Object targetObj, double amount){
        EntityLivingBase attacker = HexScriptEntity.living(attackerObj);
        EntityLivingBase target = HexScriptEntity.living(targetObj);
        // The hit is returned unchanged unless the attacker is a player, the target resolves, and
        // the amount is a finite positive number. This keeps NaN, infinities, zero and negative
        // damage away from the boss calculation.
        if(!(attacker instanceof EntityPlayer) || target == null || Double.isNaN(amount) || Double.isInfinite(amount) || amount <= 0D){
            return amount;
        }
        // Narrowing a double above Float.MAX_VALUE would give float infinity, so large amounts are
        // clamped first. For example, 1e40 becomes about 3.4e38. The backend result is then
        // returned as a double.
        float value = amount > Float.MAX_VALUE ? Float.MAX_VALUE : (float)amount;
        return HexHunterAttributes.applyBossDamage((EntityPlayer)attacker, target, value);
    }

    /** Refreshes the player's hunter attribute state. */
    public static void refreshPlayer(Object entityObj){
        EntityLivingBase living = HexScriptEntity.living(entityObj);
        // Anything that is not a player is ignored silently.
        if(living instanceof EntityPlayer) HexHunterAttributes.refreshPlayer((EntityPlayer)living);
    }

    /**
     * These key strings are literals in this class and are not read from HexHunterAttributes.
     */
    public static String getHeadhunterKey(){ return "hex.Headhunter"; }
    public static String getHeadhunterStrengthDecreaseKey(){ return "hex.HeadhunterStrengthDecrease"; }
    public static String getSpiritHunterKey(){ return "hex.SpiritHunter"; }

    /**
     * Uses the same resolution order as HexEnhancementAPI.item. A direct ItemStack comes first,
     * then the three public getter methods, then the three fields on each class up the hierarchy.
     * Failures are skipped, and the result is null when nothing yields an ItemStack.
     */
    private static ItemStack item(Object heldMCObj){
        if(heldMCObj == null) return null;
        if(heldMCObj instanceof ItemStack) return (ItemStack)heldMCObj;
        String[] methods = new String[]{"getMCItemStack","getItemStack","getMCStack"};
        for(int i=0;i<methods.length;i++){
            try{
                Method m = heldMCObj.getClass().getMethod(methods[i]);
                Object out = m.invoke(heldMCObj);
                if(out instanceof ItemStack) return (ItemStack)out;
            }catch(Throwable ignored){}
        }
        String[] fields = new String[]{"item","stack","itemStack"};
        Class<?> c = heldMCObj.getClass();
        while(c != null){
            for(int i=0;i<fields.length;i++){
                try{
                    Field f = c.getDeclaredField(fields[i]);
                    f.setAccessible(true);
                    Object out = f.get(heldMCObj);
                    if(out instanceof ItemStack) return (ItemStack)out;
                }catch(Throwable ignored){}
            }
            c = c.getSuperclass();
        }
        return null;
    }
}
