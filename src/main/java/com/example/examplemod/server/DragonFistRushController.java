/*
 * arm stores one pending strike per caster in ARMED, which holds its keys weakly, and shows the
 * client the strike window. onAttack, as an event handler, takes that entry on the player's next
 * melee attack against a living entity. It closes the client window and, if the hit falls inside
 * the window and the Ki is paid, spawns the JRMC tech at the struck target. The entry is removed
 * on that first attack whether or not the strike launches, so each arm gives at most one attempt.
 * Arming again before attacking replaces the earlier entry.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexDragonFistAPI;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDragonFistRushWindowSync;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/**
 * Armed Dragon Fist strikes: after arm() the caster's next melee hit inside the window launches the dragon
 * at the struck target (a player pays the method's Ki then).
 */
public final class DragonFistRushController {
    private static final Map<EntityLivingBase, Armed> ARMED = new WeakHashMap<EntityLivingBase, Armed>();

    public static boolean arm(EntityLivingBase owner, byte attack, float damage, int windowTicks, boolean carryPlayerAsDragon) {
        // Only a player's melee hit (AttackEntityEvent) launches the armed strike.
        if (!(owner instanceof EntityPlayerMP) || owner.field_70170_p == null) return false;
        // A non-positive window falls back to 60 ticks. For example, arming at time 500 with 0
        // gives until = 560.
        int window = windowTicks > 0 ? windowTicks : 60;
        ARMED.put(owner, new Armed(attack, damage, owner.field_70170_p.func_82737_E() + window, carryPlayerAsDragon));
        sync(owner, attack, window);
        return true;
    }

    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        if (event == null || !(event.target instanceof EntityLivingBase)) return;
        EntityPlayer player = event.entityPlayer;
        // Removing first means a late hit, or a hit without enough Ki, still spends the arming.
        Armed armed = ARMED.remove(player);
        if (armed == null || player.field_70170_p.field_72995_K) return;
        sync(player, armed.attack, 0);
        // The comparison is strict, so a hit on exactly the until tick still counts.
        if (player.field_70170_p.func_82737_E() > armed.until) return;
        if (!(player instanceof EntityPlayerMP) || !HexDBCPlayerEnergy.consumeDragonFistKi(player, armed.attack, true)) return;
        HexDragonFistAPI.spawnJrmcTech((EntityPlayerMP) player, event.target, HexDBCPlayerEnergy.dragonFistName(armed.attack), armed.damage, armed.carry);
    }

    /**
     * onAttack sends 0 ticks to close the client's window display.
     */
    private static void sync(EntityLivingBase owner, byte attack, int ticks) {
        if (!(owner instanceof EntityPlayerMP) || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendTo(new PacketDragonFistRushWindowSync(HexDBCPlayerEnergy.dragonFistName(attack), ticks), (EntityPlayerMP) owner);
    }

    /**
     * The armed strike's settings. until is an absolute world time and carry is passed straight to
     * spawnJrmcTech.
     */
    private static final class Armed {
        final byte attack;
        final float damage;
        final long until;
        final boolean carry;

        Armed(byte attack, float damage, long until, boolean carry) {
            this.attack = attack;
            this.damage = damage;
            this.until = until;
            this.carry = carry;
        }
    }
}
