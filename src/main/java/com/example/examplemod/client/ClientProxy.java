/*
 * Wires the mod's client-side features into the game during init. It first runs the common setup
 * from CommonProxy, then registers keybinds, event-bus listeners, HUD overlays, item and block
 * renderers, particle handlers and finally entity renderers. Most registrations have their own
 * try/catch on Throwable, so a failing optional feature is logged or silently dropped and the rest
 * of init still runs. Calls outside a try, such as the lore, swimming, tooltip and several HUD
 * overlay registrations, are not protected: an exception there aborts init and skips every
 * registration after it, including the entity renderers at the end.
 */
package com.example.examplemod.client;

import com.example.examplemod.CommonProxy;
import com.example.examplemod.ExampleMod;
import com.example.examplemod.block.BlockHexPortalDecor;
import com.example.examplemod.block.BlockHexPortalFlat;
import com.example.examplemod.block.UselessMaterial2Blocks;
import com.example.examplemod.client.blackcoffin.BlackCoffinChargeController;
import com.example.examplemod.client.command.CommandHexSignFps;
import com.example.examplemod.client.fractured.FracturedClientBootstrap;
import com.example.examplemod.client.fx.BlackblazeKatanaParticleHandler;
import com.example.examplemod.client.fx.LegacyTotemClientEffects;
import com.example.examplemod.client.fx.ScytheSweepParticleHandler;
import com.example.examplemod.client.fx.ShadowBurnClientFX;
import com.example.examplemod.client.fxrender.BlackCoffinRenderer;
import com.example.examplemod.client.fxrender.HexModernParticleRenderer;
import com.example.examplemod.client.fxrender.SwordSkillImpactFX;
import com.example.examplemod.client.grapple.GrappleInputController;
import com.example.examplemod.client.haki.AsuraWeaponRenderer;
import com.example.examplemod.client.haki.HakiCoatingVisuals;
import com.example.examplemod.client.haki.HakiPlayerCoatingRenderer;
import com.example.examplemod.client.haki.HexSwordTrailRenderer;
import com.example.examplemod.client.haki.SwordSkillAnimationController;
import com.example.examplemod.client.haki.TrichiliocosmWeaponOrbitRenderer;
import com.example.examplemod.client.haki.VanillaHakiInventoryIconRenderer;
import com.example.examplemod.client.haki.VanillaHakiTextureStitcher;
import com.example.examplemod.client.haki.WeaponHakiKeyHandler;
import com.example.examplemod.client.hud.BlackCoffinChargeHud;
import com.example.examplemod.client.hud.BlackCoffinCooldownOverlay;
import com.example.examplemod.client.hud.DarkfirePillHudOverlay;
import com.example.examplemod.client.hud.DragonFistCooldownOverlay;
import com.example.examplemod.client.hud.DragonWishBuffHudOverlay;
import com.example.examplemod.client.hud.DreamResonanceHudOverlay;
import com.example.examplemod.client.hud.FirePillHudOverlay;
import com.example.examplemod.client.hud.GrappleCooldownOverlay;
import com.example.examplemod.client.hud.HakiFinisherWindowOverlay;
import com.example.examplemod.client.hud.HakiMasteryExpOverlay;
import com.example.examplemod.client.hud.HakiSlashCooldownOverlay;
import com.example.examplemod.client.hud.HexChaoticHudOverlay;
import com.example.examplemod.client.hud.HexLightHudOverlay;
import com.example.examplemod.client.hud.LegacyTotemBuffHudOverlay;
import com.example.examplemod.client.hud.PerfectCoreHudOverlay;
import com.example.examplemod.client.hud.SwirlyOrbHudOverlay;
import com.example.examplemod.client.hud.SwordSkillChargeOverlay;
import com.example.examplemod.client.hud.VoidOrbHudOverlay;
import com.example.examplemod.client.inventory.GemUpgradeCraftingOverlay;
import com.example.examplemod.client.inventory.InventorySortButtonClient;
import com.example.examplemod.client.item.CursedBladeReachClient;
import com.example.examplemod.client.jrmc.HexJrmcTechChargeController;
import com.example.examplemod.client.render.FastSignRenderer;
import com.example.examplemod.client.render.ItemCursedDiamondFoodRenderer;
import com.example.examplemod.client.render.RenderBlackblazeKatana;
import com.example.examplemod.client.render.RenderCursedBlade;
import com.example.examplemod.client.render.RenderDbcReplicaKatana;
import com.example.examplemod.client.render.RenderEnergyScythe;
import com.example.examplemod.client.render.RenderFlatPortal;
import com.example.examplemod.client.render.RenderHakiSlashWave;
import com.example.examplemod.client.render.RenderHexBlast;
import com.example.examplemod.client.render.RenderHexDragon;
import com.example.examplemod.client.render.RenderHexPortalDecor;
import com.example.examplemod.client.render.RenderPhoenixNodachi;
import com.example.examplemod.client.render.RenderSpiralGuardKatana;
import com.example.examplemod.client.survival.SurvivalCombatHudOverlay;
import com.example.examplemod.client.survival.SurvivalDbcNativeOpponentRenderHandler;
import com.example.examplemod.client.survival.SurvivalTransformAnimationClientTicker;
import com.example.examplemod.client.swim.ModernSwimmingClientHandler;
import com.example.examplemod.client.swim.ModernSwimmingRenderHooks;
import com.example.examplemod.entity.EntityDreamFracturePotion;
import com.example.examplemod.entity.EntityHakiSlashWave;
import com.example.examplemod.entity.EntityHexBlast;
import com.example.examplemod.entity.EntityHexDragon;

import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.entity.RenderSnowball;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;

/**
 * Client-only overrides.
 * Registers client-side handlers, renderers and HUD overlays; optional ones are skipped if they fail.
 */
@SideOnly(Side.CLIENT)
public class ClientProxy extends CommonProxy {

    /**
     * Order matters in two places here: each portal block copies its render ID only after its
     * renderer has registered, and entity renderers come last, so they are reached only if every
     * unguarded step above succeeded.
     */
    @Override
    public void init() {
        // The shared initialisation from CommonProxy runs before any client-only registration
        // below.
        super.init();

        // Legacy totem client effects
        try { LegacyTotemClientEffects.register(); } catch (Throwable t) { System.out.println("[LegacyTotemClientEffects] Registration skipped: " + t); }

        // Master GUI colour/hover hooks.
        try { HexMasterGuiHooks.register(); } catch (Throwable t) { System.err.println("[HexColorText] HexMasterGuiHooks registration failed: " + t); t.printStackTrace(); }

        // Daily/Weekly client hooks.
        try { DailyWeeklyClientHooks.register(); } catch (Throwable t) { System.err.println("[HexColorText] DailyWeeklyClientHooks registration failed: " + t); t.printStackTrace(); }

        // NPC hair GUI hooks.
        try { HexNpcHairGuiHooks.register(); } catch (Throwable t) { System.err.println("[HexColorText] NPC HexHair GUI tick registration failed: " + t); t.printStackTrace(); }

        // Chat hex colour handler (Forge and FML buses)
        ChatHexHandler handler = new ChatHexHandler();
        // One ChatHexHandler instance goes on both the Forge event bus and the FML bus, so it
        // receives events from each and any state it keeps is shared between them. Neither call is
        // guarded, so a failure here stops the rest of init.
        MinecraftForge.EVENT_BUS.register(handler);
        FMLCommonHandler.instance().bus().register(handler);

        // Lore Pages keybinds
        LoreKeybinds.init();

        // Weapon Haki key handler
        WeaponHakiKeyHandler.register();

        // Haki coating visuals for items and players.
        try { HakiCoatingVisuals.register(); HakiPlayerCoatingRenderer.register(); } catch (Throwable t) { System.out.println("[HakiCoatingVisuals] Registration skipped: " + t); }

        // Modern swimming client input and render hooks.
        ModernSwimmingClientHandler.register();
        // Registered unguarded, right after the swimming input handler; an exception from either
        // call ends init here.
        ModernSwimmingRenderHooks.register();

        // Vanilla-texture Haki overlays and inventory icons.
        try { MinecraftForge.EVENT_BUS.register(new VanillaHakiTextureStitcher()); } catch (Throwable t) { System.out.println("[VanillaHakiTextureStitcher] Registration skipped: " + t); }
        // This is a separate try block from the stitcher above, so the inventory icons still
        // register if the texture stitcher fails, and the reverse.
        try { VanillaHakiInventoryIconRenderer.register(); } catch (Throwable t) { System.out.println("[VanillaHakiInventoryIconRenderer] Registration skipped: " + t); }

        // Hex Signs renderer + sign FPS client command.
        try { FastSignRenderer.register(); ClientCommandHandler.instance.func_71560_a(new CommandHexSignFps()); } catch (Throwable t) { System.out.println("[FastSignRenderer] Registration skipped: " + t); }

        // CustomNPCs script GUI font guard.
        try { MinecraftForge.EVENT_BUS.register(new CustomNpcScriptGuiFontGuard()); } catch (Throwable t) { System.out.println("[CustomNpcScriptGuiFontGuard] Registration skipped: " + t); }

        // DBC-style wish client hooks.
        try { MinecraftForge.EVENT_BUS.register(new DbcWishClientHooks()); } catch (Throwable t) { System.out.println("[DbcWishClientHooks] Registration skipped: " + t); }

        // Hex enhancement lore + tooltip support
        HexEnhancementLoreProvider.register();
        // HexEnhancementLoreProvider.register on the previous line catches and logs its own
        // failures, but these three registrations have no guard, so an exception in any of them
        // aborts init.
        MinecraftForge.EVENT_BUS.register(new LoreTooltipPager());
        MinecraftForge.EVENT_BUS.register(new HexEnhancementTooltipHandler());
        FMLCommonHandler.instance().bus().register(new ClientConfigReload());

        // Hex Hub client hooks.
        FMLCommonHandler.instance().bus().register(new HexHubClientHooks());

        // Portal block renderers; the blocks take over the assigned render IDs
        try { RenderHexPortalDecor.register(); BlockHexPortalDecor.RENDER_ID = RenderHexPortalDecor.RENDER_ID; } catch (Throwable t) { System.out.println("[RenderHexPortalDecor] Registration skipped: " + t); }
        // Each portal block's RENDER_ID is assigned inside the same try as its renderer's register
        // call, so it is copied only after register has produced the ID. If register throws, the
        // block keeps whatever RENDER_ID it already had.
        try { RenderFlatPortal.register(); BlockHexPortalFlat.RENDER_ID = RenderFlatPortal.RENDER_ID; } catch (Throwable t) { System.out.println("[RenderFlatPortal] Registration skipped: " + t); }

        // Cursed Diamond food block renderer
        try { ItemCursedDiamondFoodRenderer.register(UselessMaterial2Blocks.CURSED_DIAMOND_FOOD); } catch (Throwable t) { System.out.println("[CursedDiamondFoodRenderer] Registration skipped: " + t); }

        // Cursed Blade renderer
        try { RenderCursedBlade.register(ExampleMod.CURSED_BLADE); } catch (Throwable ignored) {}

        // Blackblaze Katana renderer
        try { RenderBlackblazeKatana.register(ExampleMod.BLACKBLAZE_KATANA); } catch (Throwable ignored) {}

        // Phoenix Nodachi renderer
        try { RenderPhoenixNodachi.register(ExampleMod.PHOENIX_NODACHI); } catch (Throwable ignored) {}

        // Spiral Guard Katana renderer
        try { RenderSpiralGuardKatana.register(ExampleMod.SPIRAL_GUARD_KATANA); } catch (Throwable ignored) {}

        // DBC replica katana tiers, normal and reinforced.
        try {
            // All twelve katana tiers share one try block with an empty catch. If one registration
            // throws, the tiers after it in this list are skipped with no log output, while the
            // ones before it stay registered.
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_WOOD);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_FORGED_IRON);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_GOLD);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_DIAMOND);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_OBSIDIAN);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_EMERALD);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_WOOD_REINFORCED);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_FORGED_IRON_REINFORCED);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_GOLD_REINFORCED);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_DIAMOND_REINFORCED);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_OBSIDIAN_REINFORCED);
            RenderDbcReplicaKatana.register(ExampleMod.DBC_KATANA_EMERALD_REINFORCED);
        } catch (Throwable ignored) {}

        // Energy Scythe stages renderer, plus sweep and katana particle handlers
        try { RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE_STAGE1); RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE_STAGE2); RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE_STAGE3); RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE); } catch (Throwable ignored) {}
        // The particle handlers get their own silent try blocks, so they still register if the
        // energy scythe renderers on the previous line failed partway through the four stages.
        try { ScytheSweepParticleHandler.register(); } catch (Throwable ignored) {}
        try { BlackblazeKatanaParticleHandler.register(); } catch (Throwable ignored) {}

        // Generic item beam renderer
        try { ItemBeamRenderer.register(); } catch (Throwable t) { System.out.println("[ItemBeamRenderer] Registration skipped: " + t); }

        // From here on, each registration has its own try block that prints a tag and the
        // Throwable to standard output on failure, so one failing feature does not prevent the
        // next.
        try { BlackCoffinRenderer.register(); } catch (Throwable t) { System.out.println("[BlackCoffinRenderer] Registration skipped: " + t); }
        try { HexModernParticleRenderer.register(); } catch (Throwable t) { System.out.println("[HexModernParticleRenderer] Registration skipped: " + t); }
        try { SwordSkillImpactFX.register(); } catch (Throwable t) { System.out.println("[SwordSkillImpactFX] Registration skipped: " + t); }
        try { SwordSkillAnimationController.register(); } catch (Throwable t) { System.out.println("[SwordSkillAnimationController] Registration skipped: " + t); }
        try { HexSwordTrailRenderer.register(); } catch (Throwable t) { System.out.println("[HexSwordTrailRenderer] Registration skipped: " + t); }
        try { BlackCoffinChargeController.register(); } catch (Throwable t) { System.out.println("[BlackCoffinChargeController] Registration skipped: " + t); }
        try { HexJrmcTechChargeController.register(); } catch (Throwable t) { System.out.println("[HexJrmcTechChargeController] Registration skipped: " + t); }
        try { GrappleInputController.register(); } catch (Throwable t) { System.out.println("[GrappleInputController] Registration skipped: " + t); }
        // Construction happens inside the try, so the catch also covers exceptions thrown by the
        // overlay's constructor, not just by the bus registration.
        try { MinecraftForge.EVENT_BUS.register(new BlackCoffinChargeHud()); } catch (Throwable t) { System.out.println("[BlackCoffinChargeHud] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new BlackCoffinCooldownOverlay()); } catch (Throwable t) { System.out.println("[BlackCoffinCooldownOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new DragonFistCooldownOverlay()); } catch (Throwable t) { System.out.println("[DragonFistCooldownOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new GrappleCooldownOverlay()); } catch (Throwable t) { System.out.println("[GrappleCooldownOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new HakiSlashCooldownOverlay()); } catch (Throwable t) { System.out.println("[HakiSlashCooldownOverlay] Registration skipped: " + t); }
        // This overlay uses its own static register call instead of being instantiated and put on
        // the Forge bus here.
        try { HakiFinisherWindowOverlay.register(); } catch (Throwable t) { System.out.println("[HakiFinisherWindowOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new DragonWishBuffHudOverlay()); } catch (Throwable t) { System.out.println("[DragonWishBuffHudOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new LegacyTotemBuffHudOverlay()); } catch (Throwable t) { System.out.println("[LegacyTotemBuffHudOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new HakiMasteryExpOverlay()); } catch (Throwable t) { System.out.println("[HakiMasteryExpOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new SwordSkillChargeOverlay()); } catch (Throwable t) { System.out.println("[SwordSkillChargeOverlay] Registration skipped: " + t); }
        // The orbit, Asura and dream resonance renderers are instantiated and registered the same
        // way as the overlays above, each with its own logged guard.
        try { MinecraftForge.EVENT_BUS.register(new TrichiliocosmWeaponOrbitRenderer()); } catch (Throwable t) { System.out.println("[TrichiliocosmWeaponOrbitRenderer] Registration skipped: " + t); }
        // Asura-class weapon renderer.
        try { MinecraftForge.EVENT_BUS.register(new AsuraWeaponRenderer()); } catch (Throwable t) { System.out.println("[AsuraWeaponRenderer] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new DreamResonanceHudOverlay()); } catch (Throwable t) { System.out.println("[DreamResonanceHudOverlay] Registration skipped: " + t); }
        // The survival registrations log under a shared [HexSurvival] tag rather than their class
        // name, so their failure messages differ only in the text after the tag.
        try { MinecraftForge.EVENT_BUS.register(new SurvivalCombatHudOverlay()); } catch (Throwable t) { System.out.println("[HexSurvival] Combat HUD registration skipped: " + t); }
        // DBC/NPCDBC transformation rendering and animation ticker.
        try { MinecraftForge.EVENT_BUS.register(new SurvivalDbcNativeOpponentRenderHandler()); } catch (Throwable t) { System.out.println("[HexSurvival] DBC/NPCDBC transform renderer registration skipped: " + t); }
        // The transform animation ticker goes on the FML bus, while the transform renderer above
        // goes on the Forge bus. Each has its own guard, so one can be active without the other.
        try { FMLCommonHandler.instance().bus().register(new SurvivalTransformAnimationClientTicker()); } catch (Throwable t) { System.out.println("[HexSurvival] NPCDBC transform animation ticker registration skipped: " + t); }

        // HexSlotOverlay.register and the eight registrations below, from CursedBladeReachClient
        // through FirePillHudOverlay, are unguarded. An exception in any of them stops init before
        // the fractured bootstrap and the entity renderers.
        HexSlotOverlay.register();
        // The inventory sort button and the gem upgrade crafting overlay are guarded individually,
        // unlike the HUD overlays that follow.
        try { MinecraftForge.EVENT_BUS.register(new InventorySortButtonClient()); } catch (Throwable t) { System.out.println("[InventorySortButton] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new GemUpgradeCraftingOverlay()); } catch (Throwable t) { System.out.println("[GemUpgradeCraftingOverlay] Registration skipped: " + t); }
        MinecraftForge.EVENT_BUS.register(new CursedBladeReachClient());
        MinecraftForge.EVENT_BUS.register(new HexLightHudOverlay());
        MinecraftForge.EVENT_BUS.register(new HexChaoticHudOverlay());
        MinecraftForge.EVENT_BUS.register(new VoidOrbHudOverlay());
        MinecraftForge.EVENT_BUS.register(new DarkfirePillHudOverlay());
        MinecraftForge.EVENT_BUS.register(new SwirlyOrbHudOverlay());
        MinecraftForge.EVENT_BUS.register(new PerfectCoreHudOverlay());
        MinecraftForge.EVENT_BUS.register(new FirePillHudOverlay());
        // A single ShadowBurnClientFX instance goes on both buses, so its state is shared between
        // them. ShadowFireStitch is registered first inside the same silent try, so if it fails,
        // the burn effects are left unregistered and nothing is logged.
        try { ShadowBurnClientFX fx = new ShadowBurnClientFX(); MinecraftForge.EVENT_BUS.register(new ShadowFireStitch()); MinecraftForge.EVENT_BUS.register(fx); FMLCommonHandler.instance().bus().register(fx); } catch (Throwable ignored) {}

        // Fractured client bootstrap.
        FracturedClientBootstrap.init();

        // Entity renderers
        RenderingRegistry.registerEntityRenderingHandler(EntityHexBlast.class, new RenderHexBlast());
        // Entity renderers are bound last and unguarded, so they depend on every unguarded step
        // above completing.
        RenderingRegistry.registerEntityRenderingHandler(EntityHexDragon.class, new RenderHexDragon());
        RenderingRegistry.registerEntityRenderingHandler(EntityHakiSlashWave.class, new RenderHakiSlashWave());
        // Vanilla RenderSnowball draws the given item's icon as a flat sprite facing the camera,
        // so the thrown entity looks like the DREAM_FRACTURE_POTION item.
        RenderingRegistry.registerEntityRenderingHandler(EntityDreamFracturePotion.class,
            new RenderSnowball(ExampleMod.DREAM_FRACTURE_POTION));
    }
}
