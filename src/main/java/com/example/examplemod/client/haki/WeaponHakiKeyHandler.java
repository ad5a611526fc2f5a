/*
 * Watches the coating key each client tick. On the tick the key goes from up to down, it sends a
 * toggle packet asking the server to cycle the held weapon's mode. Presses made while a GUI is
 * open, or with no player, are ignored. sendToggle can also be called directly with a specific
 * mode.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.haki.HakiControlText;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketWeaponHakiToggle;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;

/** The coating key: a press (outside GUIs) asks the server to step the held weapon's Haki mode. */
@SideOnly(Side.CLIENT)
public final class WeaponHakiKeyHandler {
    private static final WeaponHakiKeyHandler INSTANCE = new WeaponHakiKeyHandler();
    private static boolean registered;
    /**
     * Key state from the previous tick, used to detect a fresh press.
     */
    private boolean wasDown;

    private WeaponHakiKeyHandler() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    /** Sends the toggle: mode -1 steps to the next mode, 0..3 asks for that mode. */
    public static boolean sendToggle(int mode) {
        // Returns false and sends nothing when the network channel isn't set up.
        if (HexFracNet.CHANNEL == null) return false;
        HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiToggle(mode));
        return true;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        boolean down = Keyboard.isKeyDown(HakiControlText.COATING_KEY);
        boolean pressed = down && !wasDown;
        // Updated before the guard below, so a key held down while a screen closes isn't seen as a
        // new press.
        wasDown = down;
        // A non-null current screen means a GUI is open.
        if (!pressed || mc == null || mc.field_71439_g == null || mc.field_71462_r != null) return;
        sendToggle(PacketWeaponHakiToggle.CYCLE);
    }
}
