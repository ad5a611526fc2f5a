/*
 * Lets external scripts work with equipment enhancement through loosely typed handles. Each public
 * method turns its held-item argument into an ItemStack through item(), and any entity argument
 * into a player through player(), then delegates straight to HexEquipmentEnhancement. Null or
 * unrecognised handles therefore reach that class as null. The scaling helpers build on getLevel,
 * refresh acts only on server-side players, and the class keeps no state of its own.
 */
package com.example.examplemod.api;

import com.example.examplemod.server.HexEnhancementResult;
import com.example.examplemod.server.HexEquipmentEnhancement;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;

/**
 * Public static API for external weapon/armor/accessory scripts.
 *
 *   HexEnhancementAPI.attempt(this, held);
 */
public final class HexEnhancementAPI {
    private HexEnhancementAPI(){}

    public static int getLevel(Object heldMCObj){ return HexEquipmentEnhancement.getLevel(item(heldMCObj)); }
    public static int getMaxLevel(Object heldMCObj){ return HexEquipmentEnhancement.getMaxLevel(item(heldMCObj)); }
    public static String getType(Object heldMCObj){ return HexEquipmentEnhancement.getType(item(heldMCObj)); }
    public static String getDetectedType(Object heldMCObj){ return HexEquipmentEnhancement.getDetectedType(item(heldMCObj)); }
    public static boolean setType(Object heldMCObj, String type){ return HexEquipmentEnhancement.setType(item(heldMCObj), type); }
    public static void clearType(Object heldMCObj){ HexEquipmentEnhancement.clearType(item(heldMCObj)); }
    public static boolean isEligible(Object heldMCObj){ return HexEquipmentEnhancement.isEligible(item(heldMCObj)); }
    public static boolean canEnhance(Object heldMCObj){ return HexEquipmentEnhancement.canEnhance(item(heldMCObj)); }
    public static double getSuccessChance(Object heldMCObj){ return HexEquipmentEnhancement.getSuccessChancePercent(item(heldMCObj)); }
    public static double getRolledStatBonusPercent(Object heldMCObj){ return HexEquipmentEnhancement.getRolledStatBonusPercent(item(heldMCObj)); }
    public static double getStatPercentPerLevel(Object heldMCObj){ return HexEquipmentEnhancement.getStatPercentPerLevel(item(heldMCObj)); }
    public static int getRolledStatCount(Object heldMCObj){ return HexEquipmentEnhancement.getRolledStatCount(item(heldMCObj)); }
    public static boolean reconcileRolledStats(Object heldMCObj){ return HexEquipmentEnhancement.reconcileRolledStats(item(heldMCObj)); }
    public static boolean canCombine(Object a,Object b,Object c){ return HexEquipmentEnhancement.canCombine(item(a),item(b),item(c)); }
    public static boolean setLevel(Object heldMCObj, int level){ return HexEquipmentEnhancement.setLevel(item(heldMCObj), level); }
    public static boolean addLevels(Object heldMCObj, int levels){ return HexEquipmentEnhancement.addLevels(item(heldMCObj), levels); }
    public static void removeEnhancement(Object heldMCObj){ HexEquipmentEnhancement.removeEnhancement(item(heldMCObj)); }

    /**
     * A living entity that is not a player is passed on as a null player, as is any handle
     * player() cannot resolve.
     */
    public static HexEnhancementResult attempt(Object entityObj, Object heldMCObj){
        return HexEquipmentEnhancement.attempt(player(entityObj), item(heldMCObj));
    }

    /**
     * Works like the two-argument form, and forwards the caller's normal chance percent to
     * HexEquipmentEnhancement unchanged.
     */
    public static HexEnhancementResult attempt(Object entityObj, Object heldMCObj, double normalChancePercent){
        return HexEquipmentEnhancement.attempt(player(entityObj), item(heldMCObj), normalChancePercent);
    }

    /**
     * 1 + level * percentPerLevel / 100.
     */
    public static double getScaleMultiplier(Object heldMCObj, double percentPerLevel){
        // NaN or infinite percentages yield 1.0, so values stay unscaled. Example: level 5 at 10
        // percent per level gives 1 + 5 * 10 / 100 = 1.5, and a negative percentage gives a
        // multiplier below 1.
        if(Double.isNaN(percentPerLevel) || Double.isInfinite(percentPerLevel)) return 1.0D;
        return 1.0D + (getLevel(heldMCObj) * percentPerLevel / 100.0D);
    }

    public static double scaleValue(Object heldMCObj, double baseValue, double percentPerLevel){
        // NaN or infinite base values are passed back untouched. Example: base 20 at level 5 and
        // 10 percent per level gives 20 * 1.5 = 30.
        if(Double.isNaN(baseValue) || Double.isInfinite(baseValue)) return baseValue;
        return baseValue * getScaleMultiplier(heldMCObj, percentPerLevel);
    }

    /** Forces the server-side inventory/container packet path after NBT edits. */
    public static void refresh(Object entityObj){
        EntityPlayer p = player(entityObj);
        // Client-side players, non-player entities and handles that resolve to null return without
        // doing anything.
        if(!(p instanceof EntityPlayerMP)) return;
        EntityPlayerMP sp = (EntityPlayerMP)p;
        sp.field_71071_by.func_70296_d();
        sp.field_71069_bz.func_75142_b();
    }

    public static String getWeaponType(){ return "weapon"; }
    public static String getArmorType(){ return "armor"; }
    public static String getAccessoryType(){ return "accessory"; }

    private static EntityPlayer player(Object entityObj){
        EntityLivingBase living = HexScriptEntity.living(entityObj);
        return living instanceof EntityPlayer ? (EntityPlayer)living : null;
    }

    /**
     * Null gives null and an ItemStack is used as is. Otherwise the public no-argument methods
     * getMCItemStack, getItemStack and getMCStack are tried in that order, then the fields item,
     * stack and itemStack declared on the class and on each superclass up to Object. The first
     * result that is an ItemStack wins. Any lookup, access or invocation failure is swallowed and
     * the next candidate is tried, and the result is null when nothing matches.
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
        // getDeclaredField sees the fields of only one class, so the loop climbs the superclass
        // chain to reach fields, private ones included, that are declared on parents.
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
