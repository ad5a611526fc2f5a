/*
 * Opens the survival screen with the given NBT data. When one is already showing, it passes the
 * data to that screen's refresh method instead, so the same screen object stays up rather than
 * being replaced. Does nothing when there is no client instance.
 */
package com.example.examplemod.client.survival;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;

/** Client-only GUI navigation: refreshes an open survival screen or opens a new one. */
@SideOnly(Side.CLIENT)
public final class SurvivalGuiClientHooks {

    private SurvivalGuiClientHooks() {}

    public static void open(NBTTagCompound data) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) return;
        if (mc.field_71462_r instanceof GuiHexSurvival) {
            ((GuiHexSurvival) mc.field_71462_r).refresh(data);
            return;
        }
        mc.func_147108_a(new GuiHexSurvival(data));
    }
}
