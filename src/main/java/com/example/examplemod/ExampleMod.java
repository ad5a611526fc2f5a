package com.example.examplemod;

import com.example.examplemod.command.CommandHexBlockScan;
import com.example.examplemod.network.HexFracNet;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.registry.GameRegistry;
import net.minecraft.item.Item;

/**
 * HexColorText: the start. preInit loads the config and creates the items, init joins the network, the event
 * handlers, the recipe and the proxy, serverStarting registers the commands.
 */
@Mod(modid = ExampleMod.MODID, name = "HexColorText", version = ExampleMod.VERSION)
public class ExampleMod {
    public static final String MODID = "hexcolortext";
    public static final String VERSION = "1.0";

    @Mod.Instance(MODID)
    public static ExampleMod instance;

    @SidedProxy(clientSide = "com.example.examplemod.client.ClientProxy", serverSide = "com.example.examplemod.CommonProxy")
    public static CommonProxy proxy;

    // Weapons the client proxy gives renderers to.
    public static Item CURSED_BLADE;
    public static Item BLACKBLAZE_KATANA;
    public static Item PHOENIX_NODACHI;
    public static Item SPIRAL_GUARD_KATANA;
    public static Item ENERGY_SCYTHE;
    public static Item ENERGY_SCYTHE_STAGE1;
    public static Item ENERGY_SCYTHE_STAGE2;
    public static Item ENERGY_SCYTHE_STAGE3;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        ModConfig.load(event.getSuggestedConfigurationFile());

        CURSED_BLADE = item("cursed_blade");
        BLACKBLAZE_KATANA = item("blackblaze_katana");
        PHOENIX_NODACHI = item("phoenix_nodachi");
        SPIRAL_GUARD_KATANA = item("spiral_guard_katana");
        ENERGY_SCYTHE = item("energy_scythe");
        ENERGY_SCYTHE_STAGE1 = item("energy_scythe_stage1");
        ENERGY_SCYTHE_STAGE2 = item("energy_scythe_stage2");
        ENERGY_SCYTHE_STAGE3 = item("energy_scythe_stage3");
    }

    private static Item item(String name) {
        return register(new Item().func_77625_d(1), name);
    }

    private static Item register(Item item, String name) {
        item.func_77655_b(MODID + "." + name);
        GameRegistry.registerItem(item, name);
        return item;
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        HexFracNet.init();

        proxy.init();
    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent event) {
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new CommandHexBlockScan());
    }
}
