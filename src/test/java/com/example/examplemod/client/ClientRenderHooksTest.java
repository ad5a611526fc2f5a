package com.example.examplemod.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModTestSupport;
import com.example.examplemod.client.swim.ModernSwimmingRenderHooks;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketModernSwimmingState;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.GL11;

/** The client render hooks: swimming pose (L3), DBC replica katana (L5). */
public class ClientRenderHooksTest {
    private static Host host;

    @BeforeClass
    public static void start() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    @Test
    public void swimmingPlayerGetsTheSwimmingPose() {
        HexFracNet.CHANNEL.sendToAll(new PacketModernSwimmingState(host.player.func_145782_y(), 2, false));
        // The pose blends in over render time, frame after frame; each frame starts from a freshly set-up model.
        ModelBiped model = null;
        for (int t = 0; t <= 60; t++) {
            model = new ModelBiped();
            ModernSwimmingRenderHooks.afterSetRotationAngles(model, 0, 0, t, 0, 0, 0.0625F, host.player);
        }
        // The stroke turns both arms over (rotateAngleY toward PI, at the stroke's 0.88 arm weight).
        assertEquals(0.88D * Math.PI, Math.abs(model.field_78112_f.field_78796_g), 0.05D);
        assertEquals(0.88D * Math.PI, Math.abs(model.field_78113_g.field_78796_g), 0.05D);
    }

    @Test
    public void replicaKatanaRendersWithItsTiersTexture() {
        IItemRenderer renderer = MinecraftForgeClient.getItemRenderer(ExampleMod.DBC_KATANA_GOLD_REINFORCED);
        int before = GL11.vertexCount;
        renderer.renderItem(IItemRenderer.ItemRenderType.EQUIPPED, new ItemStack(ExampleMod.DBC_KATANA_GOLD_REINFORCED));
        assertEquals("hexcolortext:textures/models/dbc_katana_gold.png", String.valueOf(host.mc.field_71446_o.bound));
        assertTrue(GL11.vertexCount > before);
    }
}
