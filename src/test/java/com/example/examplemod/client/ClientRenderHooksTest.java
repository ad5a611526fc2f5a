package com.example.examplemod.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketWeaponHakiModeSync;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The client render hooks: arm coating, swimming pose, Kam Hunter tooltip, DBC replica katana. */
public class ClientRenderHooksTest {
    /**
     * One host serves all tests in the class, so held items, keys and blocks carry over between
     * them.
     */
    private static Host host;

    @BeforeClass
    public static void start() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    @Test
    public void armamentCoatingIsDrawnWithThePlayerModel() {
        ModTestSupport.run(host, "give iron_sword");
        // Setting the item's mode alone draws nothing new; the coating appears only after the sync
        // packet below.
        WeaponHakiHelper.setMode(host.player.func_70694_bm(), WeaponHakiHelper.MODE_ARMAMENT);
        int bare = vertices(ModTestSupport.run(host, "model"));
        HexFracNet.CHANNEL.sendToAll(new PacketWeaponHakiModeSync(host.player.func_145782_y(), WeaponHakiHelper.MODE_ARMAMENT, 2, false));
        int coated = vertices(ModTestSupport.run(host, "model"));
        // The coating adds geometry, so the vertex count must grow.
        assertTrue(bare + " -> " + coated, coated > bare);
    }

    @Test
    public void hunterItemGetsTheKamHunterLinesInItsTooltip() {
        String plain = ModTestSupport.run(host, "give iron_sword", "tooltip");
        assertTrue(plain, plain.contains("[Tooltip] iron_sword") && !plain.contains("Hunter"));
        // Each applied attribute adds its own tooltip line with its percentage.
        String out = ModTestSupport.run(host, "/hex attribute apply headhunter 20", "/hex attribute apply spirithunter 15", "tooltip");
        assertTrue(out, out.contains("[Tooltip] +20% -9% <grad") && out.contains(">Headhunter</grad>"));
        assertTrue(out, out.contains("[Tooltip] +15% <grad") && out.contains(">Spirit Hunter</grad>"));
    }

    private static int vertices(String modelLine) {
        return Integer.parseInt(found(modelLine, "(\\d+) vertices"));
    }

    private static double rightArmAngleY(String modelLine) {
        return Double.parseDouble(found(modelLine, "right arm angles \\S+ ([-\\d.]+)"));
    }

    private static String found(String output, String regex) {
        Matcher m = Pattern.compile(regex).matcher(output);
        assertTrue(output, m.find());
        return m.group(1);
    }

    @Test
    public void playerSwimmingInWaterGetsTheSwimmingPose() {
        // Forward in water: the client sends its input, the server decides swimming (mode 2) and tells the client.
        String swim = ModTestSupport.run(host, "place water 0 64 0", "keydown 17", "tick 10", "model 20");
        assertTrue(swim, swim.contains("to server: PacketModernSwimmingInput") && swim.contains("to client: PacketModernSwimmingState"));
        // The stroke turns the arm over (rotateAngleY toward PI, at the stroke's arm weight: 0.88, 0.96 sprinting).
        assertEquals(0.88D * Math.PI, Math.abs(rightArmAngleY(swim)), 0.05D);
        assertEquals(0.96D * Math.PI, Math.abs(rightArmAngleY(ModTestSupport.run(host, "keydown 29", "tick 10", "model 20"))), 0.05D);
        // Still in water: treading (arm yaw 0.12 at weight 0.72); out of the water: mode 0, the arm at rest.
        assertEquals(0.0864D, rightArmAngleY(ModTestSupport.run(host, "keydown 17 false", "tick 10", "model 20")), 0.01D);
        // Out of the water the arm yaw must be exactly 0.
        assertEquals(0.0D, rightArmAngleY(ModTestSupport.run(host, "place air 0 64 0", "tick 10", "model 20")), 0.0D);
        // Releases the key so later tests start without it held.
        ModTestSupport.run(host, "keydown 29 false");
    }

    @Test
    public void heldReplicaKatanaIsDrawnWithItsTiersTexture() {
        // The empty hand gives the baseline vertex count for the katana check.
        int emptyHand = vertices(ModTestSupport.run(host, "hold 8", "model"));
        String gold = ModTestSupport.run(host, "give hexcolortext:dbc_katana_gold", "model");
        assertTrue(gold, gold.contains("drawn by RenderDbcReplicaKatana with texture hexcolortext:textures/models/dbc_katana_gold.png"));
        assertTrue(gold, vertices(gold) > emptyHand);
        String diamond = ModTestSupport.run(host, "give hexcolortext:dbc_katana_diamond", "model");
        assertTrue(diamond, diamond.contains("with texture hexcolortext:textures/models/dbc_katana_diamond.png"));
    }
}
