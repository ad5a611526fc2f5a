/*
 * Holds at most one animation per entity id; applyRemote sets or clears it and get reads it. Each
 * client tick ages every animation and drops it once its age reaches the life chosen by its phase,
 * so animations end on their own even without a cancel sync. triggerImpact sends the local
 * player's own id through the same path. Every access to ACTIVE holds its lock.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.haki.SwordSkillAnimationTypes;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Client state of Sword Skill animations: phase 0 cancel, 1 charge, 2 cast, 3 impact, per entity id.
 * Synced by PacketSwordSkillAnimationSync (applyRemote) and posed by SwordSkillRenderHooks.
 */
@SideOnly(Side.CLIENT)
public final class SwordSkillAnimationController {
    private static final SwordSkillAnimationController INSTANCE = new SwordSkillAnimationController();
    /**
     * A new phase for an entity replaces its previous animation and restarts its age at zero.
     */
    private static final Map<Integer, Animation> ACTIVE = new HashMap<Integer, Animation>();
    private static boolean registered;

    private SwordSkillAnimationController() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    /** Called by PacketSwordSkillAnimationSync through reflection. */
    public static void applyRemote(int entityId, int phase, int type, int power, boolean finisher) {
        synchronized (ACTIVE) {
            // A phase of 0 or below removes the entity's animation.
            if (phase <= 0) ACTIVE.remove(entityId);
            else ACTIVE.put(entityId, new Animation(phase, power / 100.0F, finisher));
        }
    }

    /** The local player's impact pose for a Sword Skill impact FX close by. */
    public static void triggerImpact(int style, int strength, boolean finisher) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null) return;
        // Reuses applyRemote with the impact phase, so the local pose follows the same life and
        // clamping rules as synced ones.
        applyRemote(mc.field_71439_g.func_145782_y(), SwordSkillAnimationTypes.PHASE_IMPACT, style, strength, finisher);
    }

    /**
     * Returns null when the entity has no live animation.
     */
    static Animation get(int entityId) {
        synchronized (ACTIVE) {
            return ACTIVE.get(entityId);
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        synchronized (ACTIVE) {
            for (Iterator<Animation> it = ACTIVE.values().iterator(); it.hasNext();) {
                Animation a = it.next();
                // Uses the iterator's remove so entries can drop out during the walk.
                if (++a.age >= a.life) it.remove();
            }
        }
    }

    static final class Animation {
        final int phase;
        final float power;
        final boolean finisher;
        final int life;
        int age;

        Animation(int phase, float power, boolean finisher) {
            this.phase = phase;
            // Power arrives as a percentage: 150 becomes 1.0 and -20 becomes 0.
            this.power = Math.max(0.0F, Math.min(1.0F, power));
            this.finisher = finisher;
            // Life in ticks: charge lasts 100 and cast lasts 10. Impact, or any other phase, lasts
            // 10 for a finisher and 6 otherwise.
            this.life = phase == SwordSkillAnimationTypes.PHASE_CHARGE ? 100 : phase == SwordSkillAnimationTypes.PHASE_CAST ? 10 : finisher ? 10 : 6;
        }

        /** 0..1 through the phase. */
        float progress(float partial) {
            // Example: age 3, partial 0.5 and life 6 give 0.583. The cap holds it at 1 on the last
            // frame.
            return Math.min(1.0F, (age + partial) / life);
        }
    }
}
