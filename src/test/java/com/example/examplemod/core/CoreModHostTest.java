package com.example.examplemod.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.example.examplemod.ModTestSupport;
import com.example.examplemod.client.HexFontRenderer;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;

/** S2 and L6: the loading plugin's transformers in force on classes the host loads, and hex chat drawn. */
public class CoreModHostTest {
    private static Host host;

    @BeforeClass
    public static void start() {
        host = ModTestSupport.start(Side.SERVER);
    }

    @Test
    public void pluginTransformersPatchModelBipedAndGuiNewChatOnly() {
        assertEquals(9, host.classLoader.getTransformers().size());
        String out = ModTestSupport.run(host, "load net.minecraft.client.model.ModelBiped",
                "load net.minecraft.client.gui.GuiNewChat", "load net.minecraft.client.model.ModelRenderer");
        assertTrue(out, out.contains("ModelBiped patched by [HakiArmCoatingTransformer, ModernSwimmingRenderTransformer]"));
        assertTrue(out, out.contains("GuiNewChat patched by [GuiNewChatTransformer]"));
        assertTrue(out, out.contains("ModelRenderer loaded unchanged"));
    }

    @Test
    public void hexChatLineIsWrappedWholeAndDrawnInItsColours() throws Exception {
        Minecraft mc = new Minecraft();
        mc.field_71441_e = host.world;
        FontRenderer font = mc.field_71466_p;
        Object chat = host.transformed("net.minecraft.client.gui.GuiNewChat").getConstructor(Minecraft.class).newInstance(mc);
        String words = " and more words so that the line is wrapped in the chat box of three hundred twenty";
        print(chat, "plain &#line");
        print(chat, "&#FF5555Hello &#55FF55world" + words);
        int from = FontRenderer.drawn.size();
        chat.getClass().getMethod("func_146230_a", int.class).invoke(chat, (int) host.world.func_82737_E());
        List<String> drawn = FontRenderer.drawn.subList(from, FontRenderer.drawn.size());
        List<Integer> colours = FontRenderer.colours.subList(from, FontRenderer.colours.size());
        assertEquals(4, drawn.size());
        assertTrue(drawn.get(0), drawn.get(0).endsWith("twenty"));
        assertEquals("Hello ", drawn.get(1));
        assertTrue(drawn.get(2), drawn.get(2).startsWith("world and more"));
        assertEquals("plain &#line", drawn.get(3));
        assertEquals(0x55FF55, colours.get(0) & 0xFFFFFF);
        assertEquals(0xFF5555, colours.get(1) & 0xFFFFFF);
        assertEquals(0x55FF55, colours.get(2) & 0xFFFFFF);
        assertFalse("the chat font context is closed", mc.field_71466_p instanceof HexFontRenderer);
        assertTrue(mc.field_71466_p == font);
    }

    private static void print(Object chat, String text) throws Exception {
        chat.getClass().getMethod("func_146227_a", IChatComponent.class).invoke(chat, new ChatComponentText(text));
    }
}
