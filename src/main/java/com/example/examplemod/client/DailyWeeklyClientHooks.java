package com.example.examplemod.client;

import com.example.examplemod.client.gui.GuiHexDailyWeekly;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Client side of the native Daily/Weekly GUI: packet 45 arrives off the client thread, so the view and the
 * DWQ_* quest keys it carries wait here and are taken up on the next client tick, which opens the screen on them.
 */
@SideOnly(Side.CLIENT)
public final class DailyWeeklyClientHooks {
    private static final Object LOCK = new Object();
    private static boolean registered;
    private static int pendingView = -1;
    private static NBTTagCompound pendingQuests;
    private static int view = -1;
    private static NBTTagCompound quests = new NBTTagCompound();

    public static void register() {
        // Later calls do nothing, so only one tick handler is ever registered.
        if (registered) return;
        registered = true;
        FMLCommonHandler.instance().bus().register(new DailyWeeklyClientHooks());
    }

    /** Called by PacketDailyWeeklyOpen. */
    public static void open(int newView, NBTTagCompound newQuests) {
        synchronized (LOCK) {
            pendingView = newView;
            // Null becomes an empty compound, so getQuests never returns null after a screen
            // opens.
            pendingQuests = newQuests == null ? new NBTTagCompound() : newQuests;
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, so each tick takes pending data at most once.
        if (event == null || event.phase != TickEvent.Phase.END) return;
        synchronized (LOCK) {
            // -1 marks nothing pending, so open() with a negative view never opens the screen.
            if (pendingView < 0) return;
            view = pendingView;
            quests = pendingQuests;
            pendingView = -1;
            pendingQuests = null;
        }
        // The screen opens outside the lock; it reads the view and quests through the getters.
        Minecraft.func_71410_x().func_147108_a(new GuiHexDailyWeekly());
    }

    /** The open view (HexDailyWeeklyAPI.VIEW_*), -1 before the server opened one. */
    public static int getView() { synchronized (LOCK) { return view; } }

    /**
     * Returns the stored compound itself, not a copy.
     */
    public static NBTTagCompound getQuests() { synchronized (LOCK) { return quests; } }
}
