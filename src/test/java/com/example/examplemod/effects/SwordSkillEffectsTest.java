/*
 * Checks sword-skill animation packets. A request from another player is relayed to this client
 * once and poses that player's right arm. A request with an unknown type is not relayed, and the
 * arm returns to rest. An impact packet sent to the client poses the arm and draws a ring that
 * fades within 40 ticks.
 */
package com.example.examplemod.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.client.haki.SwordSkillRenderHooks;
import com.example.examplemod.network.PacketSwordSkillAnimationRequest;
import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;

/** Sword-skill animation requests are relayed to nearby clients and posed; an impact packet plays its FX and ring. */
public class SwordSkillEffectsTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    @Test
    public void anotherPlayersRequestReachesThisClientOnceAndPoses() {
        // A second player is placed in the world at x 4.5, so the request comes from someone other
        // than the client player.
        EntityPlayerMP other = new EntityPlayerMP(host.world, new GameProfile(UUID.randomUUID(), "Other"));
        other.func_70012_b(4.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        host.world.func_72838_d(other);
        // Only log entries added after this size count, so earlier traffic on the shared host is
        // ignored.
        int before = host.channel().log.size();
        new PacketSwordSkillAnimationRequest.Handler().onMessage(new PacketSwordSkillAnimationRequest(2, 1, 80, false),
                new MessageContext(new NetHandlerPlayServer(other), Side.SERVER));
        assertEquals(host.channel().log.subList(before, host.channel().log.size()).toString(), 1, host.channel().log.size() - before);

        ModelBiped model = new ModelBiped();
        // The vanilla rotation pass runs first, and the hook then sets the right arm's pitch. That
        // pitch must be below -2 radians at the start of the cast.
        model.func_78087_a(0.0F, 0.0F, other.field_70173_aa, 0.0F, 0.0F, 0.0625F, other);
        SwordSkillRenderHooks.afterSetRotationAngles(model, other.field_70173_aa, other);
        assertTrue("cast swing starts over the shoulder: " + model.field_78112_f.field_78795_f, model.field_78112_f.field_78795_f < -2.0F);

        String out = ModTestSupport.run(host, "send server PacketSwordSkillAnimationRequest 1 1 80 false", "tick 4", "model");
        assertTrue(out, out.contains("right arm angles -1.23"));
        // 200 ticks is long enough for the earlier animation to end, so the arm is back at 0.0.
        out = ModTestSupport.run(host, "send server PacketSwordSkillAnimationRequest 1 99 80 false", "tick 200", "model");
        assertFalse("an unknown type is not relayed: " + out, out.contains("to client: PacketSwordSkillAnimationSync"));
        assertTrue(out, out.contains("right arm angles 0.0"));
    }

    @Test
    public void impactPacketPlaysImpactPoseAndRing() {
        String out = ModTestSupport.run(host, "world", "send client PacketSwordSkillImpactFX 0.5 65 3.5 2 4 80 0xFF3040 0x40C0FF true", "model", "world");
        assertTrue(out, out.contains("rendered the world: 0 vertices"));
        assertTrue(out, out.contains("right arm angles -"));
        // Only output after the packet is searched, since the world render before it is expected
        // to be empty.
        assertFalse(out, out.substring(out.indexOf("PacketSwordSkillImpactFX")).contains("rendered the world: 0 vertices"));
        out = ModTestSupport.run(host, "tick 40", "world");
        assertTrue("the ring fades: " + out, out.contains("rendered the world: 0 vertices"));
    }
}
