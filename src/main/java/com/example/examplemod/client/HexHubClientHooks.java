package com.example.examplemod.client;

import com.example.examplemod.client.gui.GuiHexHub;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Client side of the Hex Hub: the server feed and the hub the server asked to open (HexHubNet). The packet
 * arrives off the client thread, so an open waits here for the next client tick, which opens the screen.
 */
@SideOnly(Side.CLIENT)
public class HexHubClientHooks {
    /**
     * Guards feed, pendingMode and mode, which the packet thread writes and the client thread
     * reads.
     */
    private static final Object LOCK = new Object();
    private static List<String> feed = new ArrayList<String>();
    /**
     * -1 means no open is waiting; any value of 0 or more is opened on the next tick.
     */
    private static int pendingMode = -1;
    private static int mode = -1;

    /** Called by HexHubNet.PacketHexHub. */
    public static void receive(boolean open, int newMode, List<String> posts) {
        synchronized (LOCK) {
            // The feed is replaced even when open is false, so an already open hub shows the new
            // posts. The caller's list is kept as given, not copied.
            feed = posts == null ? new ArrayList<String>() : posts;
            if (open) pendingMode = newMode;
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        synchronized (LOCK) {
            // Only the latest open survives. Two opens before one tick open a single screen in the
            // later mode.
            if (pendingMode < 0) return;
            mode = pendingMode;
            pendingMode = -1;
        }
        // Runs outside the lock, on the client thread, so the screen is never set from the packet
        // thread.
        Minecraft.func_71410_x().func_147108_a(new GuiHexHub());
    }

    /** The hub mode open (0 normal, 1 client, 2 server), -1 before the server opened one. */
    public static int getMode() { synchronized (LOCK) { return mode; } }

    public static List<String> getFeed() { synchronized (LOCK) { return feed; } }
}
