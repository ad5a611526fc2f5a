package com.example.examplemod.block;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class BlockHexPortalFlat extends Block {
    /** Assigned by the client proxy; the block renders through that handler. */
    public static int RENDER_ID = -1;

    public BlockHexPortalFlat() {
        super(Material.field_151576_e);
    }

    @Override
    public int func_149645_b() {
        // Holds whatever render type the client proxy stored; -1 until it does.
        return RENDER_ID;
    }
}
