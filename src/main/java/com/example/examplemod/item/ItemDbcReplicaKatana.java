package com.example.examplemod.item;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

/** A replica of DragonBC's katana in one material tier; normal and reinforced share the tier's model texture. */
public class ItemDbcReplicaKatana extends Item {
    private final ResourceLocation modelTexture;

    public ItemDbcReplicaKatana(String tier) {
        // For tier "steel" this names hexcolortext:textures/models/dbc_katana_steel.png.
        this.modelTexture = new ResourceLocation("hexcolortext", "textures/models/dbc_katana_" + tier + ".png");
        this.func_77625_d(1);
    }

    /**
     * The stack is ignored, so every stack of one tier returns the same texture.
     */
    public ResourceLocation getModelTexture(ItemStack stack) {
        return modelTexture;
    }
}
