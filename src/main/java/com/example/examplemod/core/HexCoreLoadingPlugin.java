/*
 * Tells FML which bytecode transformers to install at launch, and declares no mod container, setup
 * class or access transformer. The transformers are named by plain strings, so a renamed or moved
 * transformer class is not caught at compile time.
 */
package com.example.examplemod.core;

import java.util.Map;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

/**
 * The core mod: names the class transformers for FML. They match SRG/MCP names, so they sort after FML's
 * deobfuscation transformer (index 1000).
 */
@IFMLLoadingPlugin.Name("HexColorText Core")
@IFMLLoadingPlugin.MCVersion("1.7.10")
@IFMLLoadingPlugin.SortingIndex(1001)
public class HexCoreLoadingPlugin implements IFMLLoadingPlugin {

    @Override
    public String[] getASMTransformerClass() {
        // Each entry must be a fully qualified class name that FML can load at launch.
        return new String[] {
                "com.example.examplemod.core.HakiArmCoatingTransformer",
                "com.example.examplemod.core.ModernSwimmingRenderTransformer",
                "com.example.examplemod.core.JRMCoreGuiDebugTransformer",
                "com.example.examplemod.core.chat.GuiNewChatTransformer",
                "com.example.examplemod.core.customnpc.CustomNpcHyperTextTransformer",
                "com.example.examplemod.core.customnpc.KamHunterLoreTransformer",
                "com.example.examplemod.core.jrmc.DbcProgressiveSkillWishTransformer",
                "com.example.examplemod.core.jrmc.JrmcEnergyPowerSafetyTransformer",
                "com.example.examplemod.core.jrmc.JrmcHunterDamageTransformer"
        };
    }

    @Override
    public String getModContainerClass() {
        // Null: the core mod supplies no mod container.
        return null;
    }

    @Override
    public String getSetupClass() {
        // No setup class runs before the transformers.
        return null;
    }

    /**
     * The launch data FML passes in is ignored.
     */
    @Override
    public void injectData(Map<String, Object> data) {
    }

    @Override
    public String getAccessTransformerClass() {
        // No access transformer is added.
        return null;
    }
}
