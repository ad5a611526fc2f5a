package com.example.examplemod.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModTestSupport;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketWeaponHakiModeSync;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.GL11;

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
    public void headhunterItemGetsTheKamHunterLine() {
        ModTestSupport.run(host, "give iron_sword", "/hex attribute apply headhunter 30");
        List<String> lines = new ArrayList<String>(Arrays.asList("Iron Sword"));
        HexKamHunterLoreHooks.afterGetToolTip(lines, host.player.func_70694_bm().func_77978_p(), true);
        assertEquals(2, lines.size());
        assertTrue(lines.get(1), lines.get(1).startsWith("\u00a7a+30% \u00a7c-13.5% ") && lines.get(1).contains(">Headhunter<"));
    }

    private static int vertices(String modelLine) {
        return Integer.parseInt(found(modelLine, "(\\d+) vertices"));
    }

    private static double rightArmAngleY(String modelLine) {
        return Double.parseDouble(found(modelLine, "right arm angles \\S+ (\\S+)"));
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
        assertEquals(0.0D, rightArmAngleY(ModTestSupport.run(host, "place air 0 64 0", "tick 10", "model 20")), 0.0D);
        ModTestSupport.run(host, "keydown 29 false");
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
