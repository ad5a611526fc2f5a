package com.example.examplemod.server;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Haki bleed: a technique hit leaves the target bleeding a share of that hit over a few pulses, dealt as
 * "hexhaki_bleed" (not scaled again). A new bleed from the same player on the same target replaces the old one.
 */
public final class HakiBleedController {
    /** Share of the triggering damage dealt over all pulses, the pulse count and the ticks between pulses. */
    private static final float BLEED_SHARE = 0.20F;
    /**
     * Example: a 50-damage hit bleeds 50 × 0.20 / 4 = 2.5 per pulse, 10 in all.
     */
    private static final int PULSES = 4;
    /**
     * Pulses land 20, 40, 60 and 80 ticks after the bleed is applied.
     */
    private static final int PULSE_TICKS = 20;

    /**
     * Read and changed only while holding its own lock.
     */
    private static final List<Bleed> ACTIVE = new ArrayList<Bleed>();

    /**
     * onServerTick is an instance method, so an instance must be registered on the event bus.
     */
    public HakiBleedController() {
    }

    public static void applyBleed(EntityPlayerMP player, EntityLivingBase target, float triggeringDamage, String technique) {
        if (player == null || target == null || target == player || target.field_70128_L) return;
        if (triggeringDamage <= 0.0F || Float.isNaN(triggeringDamage) || Float.isInfinite(triggeringDamage)) return;
        synchronized (ACTIVE) {
            for (Iterator<Bleed> it = ACTIVE.iterator(); it.hasNext();) {
                Bleed b = it.next();
                // Matches by identity. Only the same player on the same target is replaced. Other
                // players' bleeds on that target stay.
                if (b.player == player && b.target == target) it.remove();
            }
            ACTIVE.add(new Bleed(player, target, triggeringDamage * BLEED_SHARE / PULSES));
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so ticks advance once per server tick.
        if (event == null || event.phase != TickEvent.Phase.END) return;
        List<Bleed> due = new ArrayList<Bleed>();
        synchronized (ACTIVE) {
            for (Iterator<Bleed> it = ACTIVE.iterator(); it.hasNext();) {
                Bleed b = it.next();
                // A bleed whose player or target has died is dropped, and its remaining pulses are
                // never dealt.
                if (b.target.field_70128_L || b.player.field_70128_L) { it.remove(); continue; }
                if (++b.ticks % PULSE_TICKS != 0) continue;
                due.add(b);
                if (++b.pulses >= PULSES) it.remove();
            }
        }
        // Damage is dealt after the lock is released, so a nested applyBleed call cannot change
        // ACTIVE mid-iteration.
        for (int i = 0; i < due.size(); i++) {
            Bleed b = due.get(i);
            WeaponHakiEventHandler.dealHakiDamageAllTypes(b.player, b.target, b.perPulse, "hexhaki_bleed");
        }
    }

    private static final class Bleed {
        final EntityPlayerMP player;
        final EntityLivingBase target;
        final float perPulse;
        int ticks;
        int pulses;

        Bleed(EntityPlayerMP player, EntityLivingBase target, float perPulse) {
            this.player = player;
            this.target = target;
            this.perPulse = perPulse;
        }
    }
}
