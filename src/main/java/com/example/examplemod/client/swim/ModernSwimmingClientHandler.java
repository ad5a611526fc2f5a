package com.example.examplemod.client.swim;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketModernSwimmingInput;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

/** Modern swimming client input: the local player's water, forward and sprint state, sent to the server (packet 50) when it changes. */
@SideOnly(Side.CLIENT)
public final class ModernSwimmingClientHandler {
    /**
     * One shared instance, so lastSent carries over between ticks.
     */
    private static final ModernSwimmingClientHandler INSTANCE = new ModernSwimmingClientHandler();
    private static boolean registered;
    /** The input last sent: 4 in water, 2 moving forward, 1 sprinting; at first none, as the server starts. */
    private int lastSent;

    private ModernSwimmingClientHandler() {
    }

    public static void register() {
        // Registers once; later calls return at once.
        if (registered) return;
        registered = true;
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Without a channel lastSent stays as it was, so the current input goes out once a channel
        // exists.
        if (event == null || event.phase != TickEvent.Phase.END || HexFracNet.CHANNEL == null) return;
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc == null ? null : mc.field_71439_g;
        if (player == null) return;
        boolean inWater = player.func_70090_H();
        boolean forward = player.field_70701_bs > 0.0F;
        boolean sprint = player.func_70051_ag();
        // Bit mask of the three flags: in water and moving forward without sprint gives 6.
        int input = (inWater ? 4 : 0) | (forward ? 2 : 0) | (sprint ? 1 : 0);
        // Only a change is sent; the first tick on dry land while standing still equals 0 and
        // sends nothing.
        if (input == lastSent) return;
        // Recorded before sending, so the same input is not sent twice.
        lastSent = input;
        HexFracNet.CHANNEL.sendToServer(new PacketModernSwimmingInput(inWater, forward, sprint));
    }
}
