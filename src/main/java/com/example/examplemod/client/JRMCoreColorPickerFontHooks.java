package com.example.examplemod.client;

import net.minecraft.client.gui.FontRenderer;

/**
 * Each FontRenderer field that JRMCore's GUIs and colour picker read passes through select
 * (JRMCoreGuiDebugTransformer), so their text draws the mod's colour markup in its colours.
 */
public final class JRMCoreColorPickerFontHooks {

    private JRMCoreColorPickerFontHooks() {
    }

    /**
     * The injected call uses the returned renderer in place of the field's own value, so every
     * read gets HexFontRenderer.of.
     */
    public static FontRenderer select(FontRenderer font) {
        return HexFontRenderer.of(font);
    }
}
