package com.example.examplemod.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.client.HexFontRenderer;
import com.example.examplemod.client.haki.HakiCoatingVisuals;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketModernSwimmingState;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

/** The core mod and the chat hooks in the console: the loading plugin's transformers in force on the classes the host loads. */
public class CoreModHostTest {
    private static Host host;

    @BeforeClass
    public static void start() {
        host = ModTestSupport.start(Side.CLIENT);
    }

    @Test
    public void pluginTransformersPatchModelBipedAndGuiNewChatOnly() {
        // Nine transformers are registered on the host's class loader.
        assertEquals(9, host.classLoader.getTransformers().size());
        String out = ModTestSupport.run(host, "load net.minecraft.client.model.ModelBiped",
                "load net.minecraft.client.gui.GuiNewChat", "load net.minecraft.client.model.ModelRenderer");
        // ModelBiped must be patched by exactly these two transformers, in this order.
        assertTrue(out, out.contains("ModelBiped patched by [HakiArmCoatingTransformer, ModernSwimmingRenderTransformer]"));
        assertTrue(out, out.contains("GuiNewChat patched by [GuiNewChatTransformer]"));
        // A class no transformer targets must load unchanged.
        assertTrue(out, out.contains("ModelRenderer loaded unchanged"));
    }

    @Test
    public void playerModelRendersThroughTheCoatingAndSwimmingHooks() {
        int plain = vertices(ModTestSupport.run(host, "give iron_sword", "model"));
        WeaponHakiHelper.setMode(host.player.func_70694_bm(), 1);
        // Applies the coating sync on the client directly rather than through the network.
        HakiCoatingVisuals.applySync(host.player.func_145782_y(), 1, 3, false);
        assertTrue("coated arms draw more", vertices(ModTestSupport.run(host, "model")) > plain);

        // Mode 2 is the swimming state.
        HexFracNet.CHANNEL.sendToAll(new PacketModernSwimmingState(host.player.func_145782_y(), 2, false));
        Matcher arm = Pattern.compile("right arm angles (\\S+) (\\S+)").matcher(ModTestSupport.run(host, "model 60"));
        assertTrue(arm.find());
        assertEquals("the swimming stroke turns the arm over", 0.88D * Math.PI, Math.abs(Double.parseDouble(arm.group(2))), 0.05D);
    }

    @Test
    public void markedUpChatLineIsWrappedWholeAndDrawnInItsColours() {
        String out = ModTestSupport.run(host, "chat plain <b>line</b>", "chat <grad #FF0000 #0000FF>Hello</grad> <grad #55FF55>world"
                + " and more words so that the line is wrapped in the chat box of three hundred twenty</grad>");
        // The red-to-blue gradient starts red on the first letter and ends blue on the last.
        assertTrue(out, out.contains("chat drew \"H\" in #FF0000"));
        assertTrue(out, out.contains("chat drew \"o\" in #0000FF"));
        // A gradient with one colour draws its whole run in that colour.
        assertTrue(out, Pattern.compile("chat drew \"world and more[^\"]*\" in #55FF55").matcher(out).find());
        // A line wrap inside an open tag must keep its colour on the next line.
        assertTrue("the tag open at the break goes on", Pattern.compile("twenty\" in #55FF55").matcher(out).find());
        // A line without a known tag is drawn as typed, in white.
        assertTrue(out, out.contains("chat drew \"plain <b>line</b>\" in #FFFFFF"));
        out = ModTestSupport.run(host, "chat <grad #ZZZZZZ>hi</grad> <pulse amp=abc>there</pulse>");
        // Malformed tags (a bad hex colour, a non-numeric amp) stay as text and their closing tags
        // are dropped.
        assertTrue(out, out.contains("chat drew \"<grad #ZZZZZZ>hi <pulse amp=abc>there\" in #FFFFFF"));
        // After drawing, the chat font renderer must be restored.
        assertTrue("the chat font context is closed", !(host.mc.field_71466_p instanceof HexFontRenderer));
    }

    @Test
    public void rainbowChatTextMovesWithTheClock() throws InterruptedException {
        String before = ModTestSupport.run(host, "chat <rainbow speed=1>a</rainbow>");
        // 150 ms is more than the tenth of a second the hue needs to move.
        Thread.sleep(150L);
        String after = ModTestSupport.run(host, "chat <rainbow speed=1>a</rainbow>");
        // The newest line is drawn first; a tenth of a second and more turns its hue on.
        assertNotEquals(after, before.substring(before.indexOf('#'), before.indexOf('#') + 7), after.substring(after.indexOf('#'), after.indexOf('#') + 7));
    }

    private static int vertices(String out) {
        // Reads the vertex count of the last drawn part.
        Matcher m = Pattern.compile("the last: (\\d+) vertices").matcher(out);
        assertTrue(out, m.find());
        return Integer.parseInt(m.group(1));
    }
}
