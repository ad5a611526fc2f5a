package com.example.examplemod.block;

import net.minecraft.block.Block;

public class BlockHexPortalFlat extends Block {
    public static int RENDER_ID = -1;
}
