/*
 * Starts the mod through four lifecycle stages that FML runs once each, in order. preInit reads
 * ModConfig, then registers the items, blocks and entities before any later stage runs. init sets
 * up the two packet networks, puts the event handlers on the Forge and FML buses, adds the recipe
 * and hands off to the side's proxy. postInit appends to DBC's wish lists, and serverStarting adds
 * the commands and reloads the hub feed each time a server starts. The static item fields are
 * shared state that other classes read after preInit.
 */
package com.example.examplemod;

import com.example.examplemod.block.BlockHexPortalDecor;
import com.example.examplemod.block.BlockHexPortalFlat;
import com.example.examplemod.block.UselessMaterial2Blocks;
import com.example.examplemod.command.CommandHexBlockScan;
import com.example.examplemod.command.CommandHexDailyWeekly;
import com.example.examplemod.command.CommandHexData;
import com.example.examplemod.command.CommandHexHub;
import com.example.examplemod.command.CommandHexHubServer;
import com.example.examplemod.command.CommandHexHunter;
import com.example.examplemod.compat.DbcHakiWishIntegration;
import com.example.examplemod.entity.EntityDreamFracturePotion;
import com.example.examplemod.entity.EntityHakiSlashWave;
import com.example.examplemod.entity.EntityHexBlast;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.item.ItemDbcReplicaKatana;
import com.example.examplemod.item.ItemDreamFracturePotion;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.HexHubNet;
import com.example.examplemod.server.HexForcedKillHandler;
import com.example.examplemod.server.WeaponHakiEventHandler;
import com.example.examplemod.server.HakiBleedController;
import com.example.examplemod.server.HexJrmNormalDeathRepairHandler;
import com.example.examplemod.server.HexNextGenOrbRegenHandler;
import com.example.examplemod.server.HexPlayerDataCleanupHandler;
import com.example.examplemod.recipe.HexEquipmentEnhancementRecipe;
import com.example.examplemod.server.HexHunterCombatHandler;
import com.example.examplemod.server.HexGrappleController;
import com.example.examplemod.server.DragonFistRushController;
import com.example.examplemod.server.DbcNativeMeleeKiReductionHandler;
import com.example.examplemod.server.DreamFracturePotionHandler;
import com.example.examplemod.server.HexHubServerFeed;
import com.example.examplemod.survival.HexSurvivalTickHandler;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.registry.EntityRegistry;
import cpw.mods.fml.common.registry.GameRegistry;
import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.item.Item;
import net.minecraftforge.common.MinecraftForge;

/**
 * HexColorText: the start. preInit loads the config and creates the items, init joins the network, the event
 * handlers, the recipe and the proxy, serverStarting registers the commands.
 */
@Mod(modid = ExampleMod.MODID, name = "HexColorText", version = ExampleMod.VERSION)
public class ExampleMod {
    public static final String MODID = "hexcolortext";
    public static final String VERSION = "1.0";

    /**
     * FML fills this with the one object it creates, the same object preInit passes as this to
     * registerModEntity.
     */
    @Mod.Instance(MODID)
    public static ExampleMod instance;

    /**
     * FML assigns ClientProxy on a client and CommonProxy on a dedicated server before preInit, so
     * proxy.init() at the end of init reaches the side's own code.
     */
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
    // Thrown Dream Fracture potion.
    public static Item DREAM_FRACTURE_POTION;
    // Dragon Ball wish item, metadata 0-13 (DbcHakiWishIntegration's Shenron/Porunga entries).
    public static Item HAKI_SWORD_EXP_WISH;
    // DBC replica katana tiers, normal and reinforced.
    public static Item DBC_KATANA_WOOD, DBC_KATANA_FORGED_IRON, DBC_KATANA_GOLD, DBC_KATANA_DIAMOND, DBC_KATANA_OBSIDIAN, DBC_KATANA_EMERALD;
    /**
     * Each reinforced field is built with the same material string as its normal tier, so in the
     * code here the pair differs only by registry name.
     */
    public static Item DBC_KATANA_WOOD_REINFORCED, DBC_KATANA_FORGED_IRON_REINFORCED, DBC_KATANA_GOLD_REINFORCED,
            DBC_KATANA_DIAMOND_REINFORCED, DBC_KATANA_OBSIDIAN_REINFORCED, DBC_KATANA_EMERALD_REINFORCED;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Runs first in preInit so ModConfig's fields hold the file's values rather than the
        // compiled defaults before anything registered after this point can read them.
        ModConfig.load(event.getSuggestedConfigurationFile());

        CURSED_BLADE = item("cursed_blade");
        BLACKBLAZE_KATANA = item("blackblaze_katana");
        PHOENIX_NODACHI = item("phoenix_nodachi");
        SPIRAL_GUARD_KATANA = item("spiral_guard_katana");
        ENERGY_SCYTHE = item("energy_scythe");
        ENERGY_SCYTHE_STAGE1 = item("energy_scythe_stage1");
        ENERGY_SCYTHE_STAGE2 = item("energy_scythe_stage2");
        ENERGY_SCYTHE_STAGE3 = item("energy_scythe_stage3");
        // Registered directly instead of through item(), so it does not get item()'s
        // func_77625_d(1) call; its func_77627_a(true) goes with the metadata 0-13 wish entries.
        HAKI_SWORD_EXP_WISH = register(new Item().func_77627_a(true), "haki_sword_exp_wish");
        DBC_KATANA_WOOD = register(new ItemDbcReplicaKatana("wood"), "dbc_katana_wood");
        DBC_KATANA_WOOD_REINFORCED = register(new ItemDbcReplicaKatana("wood"), "dbc_katana_wood_reinforced");
        DBC_KATANA_FORGED_IRON = register(new ItemDbcReplicaKatana("forged_iron"), "dbc_katana_forged_iron");
        DBC_KATANA_FORGED_IRON_REINFORCED = register(new ItemDbcReplicaKatana("forged_iron"), "dbc_katana_forged_iron_reinforced");
        DBC_KATANA_GOLD = register(new ItemDbcReplicaKatana("gold"), "dbc_katana_gold");
        DBC_KATANA_GOLD_REINFORCED = register(new ItemDbcReplicaKatana("gold"), "dbc_katana_gold_reinforced");
        DBC_KATANA_DIAMOND = register(new ItemDbcReplicaKatana("diamond"), "dbc_katana_diamond");
        DBC_KATANA_DIAMOND_REINFORCED = register(new ItemDbcReplicaKatana("diamond"), "dbc_katana_diamond_reinforced");
        DBC_KATANA_OBSIDIAN = register(new ItemDbcReplicaKatana("obsidian"), "dbc_katana_obsidian");
        DBC_KATANA_OBSIDIAN_REINFORCED = register(new ItemDbcReplicaKatana("obsidian"), "dbc_katana_obsidian_reinforced");
        DBC_KATANA_EMERALD = register(new ItemDbcReplicaKatana("emerald"), "dbc_katana_emerald");
        DBC_KATANA_EMERALD_REINFORCED = register(new ItemDbcReplicaKatana("emerald"), "dbc_katana_emerald_reinforced");
        DREAM_FRACTURE_POTION = register(new ItemDreamFracturePotion(), "dream_fracture_potion");

        // Only this block is kept in a field; the two portal blocks below are registered but not
        // stored anywhere here.
        UselessMaterial2Blocks.CURSED_DIAMOND_FOOD = block(new Block(Material.field_151576_e) {}, "cursed_diamond_food");
        block(new BlockHexPortalDecor(), "hex_portal_decor");
        block(new BlockHexPortalFlat(), "hex_portal_flat");

        // Ids 0-3 are numbered within this mod and must stay distinct; 64 is the tracking range in
        // blocks and the next number is the update interval, so the potion entity is updated every
        // 10 ticks while the other three update every tick.
        EntityRegistry.registerModEntity(EntityHexBlast.class, "HexBlast", 0, this, 64, 1, true);
        EntityRegistry.registerModEntity(EntityHakiSlashWave.class, "HakiSlashWave", 1, this, 64, 1, true);
        EntityRegistry.registerModEntity(EntityHexDragon.class, "HexDragon", 2, this, 64, 1, true);
        EntityRegistry.registerModEntity(EntityDreamFracturePotion.class, "DreamFracturePotion", 3, this, 64, 10, true);
    }

    /**
     * Shared by the eight plain weapons: each one gets func_77625_d(1) before register names it.
     */
    private static Item item(String name) {
        return register(new Item().func_77625_d(1), name);
    }

    /**
     * The unlocalized name gets the mod prefix, so "cursed_blade" becomes
     * "hexcolortext.cursed_blade", while GameRegistry files the item under the bare name for this
     * mod; returning the item lets each caller assign a field in one line.
     */
    private static Item register(Item item, String name) {
        item.func_77655_b(MODID + "." + name);
        GameRegistry.registerItem(item, name);
        return item;
    }

    /**
     * Same naming as register, but for blocks; GameRegistry.registerBlock with a name also
     * registers the block's item form.
     */
    private static Block block(Block block, String name) {
        block.func_149663_c(MODID + "." + name);
        GameRegistry.registerBlock(block, name);
        return block;
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // The networks are set up before the handlers and the proxy, because the APIs skip sending
        // while HexFracNet.CHANNEL is still null.
        HexFracNet.init();
        HexHubNet.init();
        // Player data: forced kills (Forge bus), login/respawn cleanup, DBC death repair, orb regeneration (FML bus).
        MinecraftForge.EVENT_BUS.register(new HexForcedKillHandler());
        FMLCommonHandler.instance().bus().register(new HexPlayerDataCleanupHandler());
        FMLCommonHandler.instance().bus().register(new HexJrmNormalDeathRepairHandler());
        FMLCommonHandler.instance().bus().register(new HexNextGenOrbRegenHandler());
        MinecraftForge.EVENT_BUS.register(new DreamFracturePotionHandler());
        // DBC native melee Ki windows: opened by attack/hurt events, settled on the player tick.
        DbcNativeMeleeKiReductionHandler dbcNativeMelee = new DbcNativeMeleeKiReductionHandler();
        MinecraftForge.EVENT_BUS.register(dbcNativeMelee);
        FMLCommonHandler.instance().bus().register(dbcNativeMelee);
        MinecraftForge.EVENT_BUS.register(new DragonFistRushController());
        // A single shared instance goes on both buses here too, so any state its Forge-bus methods
        // keep is visible to its FML-bus methods.
        HexHunterCombatHandler hunterCombat = new HexHunterCombatHandler();
        MinecraftForge.EVENT_BUS.register(hunterCombat);
        FMLCommonHandler.instance().bus().register(hunterCombat);
        HexEquipmentEnhancementRecipe.register();
        FMLCommonHandler.instance().bus().register(new HexGrappleController());
        MinecraftForge.EVENT_BUS.register(new HexSurvivalTickHandler());
        FMLCommonHandler.instance().bus().register(new HexSurvivalTickHandler());
        // Weapon Haki: coated hits and the Haki tooltip (Forge bus), bleed pulses (FML bus).
        MinecraftForge.EVENT_BUS.register(new WeaponHakiEventHandler());
        FMLCommonHandler.instance().bus().register(new HakiBleedController());

        // Called last, after every common handler and the recipe are in place; CommonProxy.init is
        // empty, so on a dedicated server this step adds nothing.
        proxy.init();
    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent event) {
        // Every mod has finished init here, so DBC's wish lists are there to append to.
        DbcHakiWishIntegration.ensureRegistered();
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        // New command objects are created on every server start, for example each time a
        // single-player world is opened.
        event.registerServerCommand(new CommandHexBlockScan());
        event.registerServerCommand(new CommandHexData());
        event.registerServerCommand(new CommandHexDailyWeekly());
        event.registerServerCommand(new CommandHexHub());
        event.registerServerCommand(new CommandHexHubServer());
        event.registerServerCommand(new CommandHexHunter());
        // The Hex Hub server feed, so its posts are there without a /hexhubserver reload.
        HexHubServerFeed.reload();
    }
}
