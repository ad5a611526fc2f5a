package com.example.examplemod.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.client.swim.ModernSwimmingRenderHooks;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketModernSwimmingState;
import com.example.examplemod.network.PacketWeaponHakiModeSync;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.model.ModelBiped;

import org.junit.BeforeClass;
import org.junit.Test;

/** The client render hooks: arm coating (L2), swimming pose (L3), Kam Hunter tooltip (L4), DBC replica katana (L5). */
public class ClientRenderHooksTest {
    private static Host host;

    @BeforeClass
    public static void start() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    @Test
    public void armamentCoatingIsDrawnWithThePlayerModel() {
        ModTestSupport.run(host, "give iron_sword");
        WeaponHakiHelper.setMode(host.player.func_70694_bm(), WeaponHakiHelper.MODE_ARMAMENT);
        int bare = vertices(ModTestSupport.run(host, "model"));
        HexFracNet.CHANNEL.sendToAll(new PacketWeaponHakiModeSync(host.player.func_145782_y(), WeaponHakiHelper.MODE_ARMAMENT, 2, false));
        int coated = vertices(ModTestSupport.run(host, "model"));
        assertTrue(bare + " -> " + coated, coated > bare);
    }

    @Test
    public void hunterItemGetsTheKamHunterLinesInItsTooltip() {
        String plain = ModTestSupport.run(host, "give iron_sword", "tooltip");
        assertTrue(plain, plain.contains("[Tooltip] iron_sword") && !plain.contains("Hunter"));
        String out = ModTestSupport.run(host, "/hex attribute apply headhunter 20", "/hex attribute apply spirithunter 15", "tooltip");
        assertTrue(out, out.contains("[Tooltip] +20% -9% <grad") && out.contains(">Headhunter</grad>"));
        assertTrue(out, out.contains("[Tooltip] +15% <grad") && out.contains(">Spirit Hunter</grad>"));
    }

    private static int vertices(String modelLine) {
        Matcher m = Pattern.compile("(\\d+) vertices").matcher(modelLine);
        assertTrue(modelLine, m.find());
        return Integer.parseInt(m.group(1));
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
    public void heldReplicaKatanaIsDrawnWithItsTiersTexture() {
        int emptyHand = vertices(ModTestSupport.run(host, "hold 8", "model"));
        String gold = ModTestSupport.run(host, "give hexcolortext:dbc_katana_gold", "model");
        assertTrue(gold, gold.contains("drawn by RenderDbcReplicaKatana with texture hexcolortext:textures/models/dbc_katana_gold.png"));
        assertTrue(gold, vertices(gold) > emptyHand);
        String diamond = ModTestSupport.run(host, "give hexcolortext:dbc_katana_diamond", "model");
        assertTrue(diamond, diamond.contains("with texture hexcolortext:textures/models/dbc_katana_diamond.png"));
    }
}
