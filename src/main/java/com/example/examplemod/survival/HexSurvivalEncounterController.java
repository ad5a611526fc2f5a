package com.example.examplemod.survival;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

// PLACEHOLDER so HexFracNet builds: issue 8 writes this class.
public final class HexSurvivalEncounterController {
    private HexSurvivalEncounterController() {}

    public static void onServerTick() {}
    public static void onLivingAttack(LivingAttackEvent event) {}
    public static void onLivingHurt(LivingHurtEvent event) {}
    public static void onLivingHurtPost(LivingHurtEvent event) {}
    public static void onLivingDeath(LivingDeathEvent event) {}
    public static void onGuiAction(EntityPlayerMP player, int screenType, int action) {}
    public static void reportProcHit(EntityPlayerMP player, EntityLivingBase target, String id, float amount) {}
    public static void reportProcUtility(EntityPlayerMP player, String id, double value) {}
}
