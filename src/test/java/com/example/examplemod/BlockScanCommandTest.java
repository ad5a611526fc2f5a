package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;
import net.minecraft.init.Blocks;

public class BlockScanCommandTest {
    private static Host host;

    @BeforeClass
    public static void startMod() {
        host = ModTestSupport.start(Side.SERVER);
    }

    @Test
    public void scanCountsThenReplaceIsDryUntilConfirmed() {
        // Two stone blocks lie within radius 8; the dirt block must not be counted.
        String out = ModTestSupport.run(host, "place stone 1 60 2", "place stone 2 61 2", "place dirt 3 62 2", "/hexblockscan 8 minecraft:stone");
        assertTrue(out, out.contains("Found 2 matching block(s)"));
        assertTrue(out, out.contains("First match near: 1 60 2 (minecraft:stone:0)"));

        // Without confirm the replace only reports; the stone must still be there.
        out = ModTestSupport.run(host, "/hexblockscan replace minecraft:stone air 8");
        assertTrue(out, out.contains("Dry run: would replace 2 matching block(s) with minecraft:air."));
        assertEquals(Blocks.field_150348_b, host.world.func_147439_a(1, 60, 2));

        // A bare name stands for the mod's own block of that name, never another namespace's.
        out = ModTestSupport.run(host, "/hexblockscan replace stone air 8 confirm");
        assertTrue(out, out.contains("Replaced 0 matching block(s)"));
        assertEquals(Blocks.field_150348_b, host.world.func_147439_a(1, 60, 2));

        out = ModTestSupport.run(host, "/hexblockscan replace minecraft:stone air 8 confirm");
        assertTrue(out, out.contains("Replaced 2 matching block(s)"));
        assertEquals(Blocks.field_150350_a, host.world.func_147439_a(1, 60, 2));
        // Blocks that do not match the filter stay as they were.
        assertEquals(Blocks.field_150346_d, host.world.func_147439_a(3, 62, 2));
    }

    @Test
    public void replaceWithoutTargetGetsUsageAndUnknownBlockIsRefused() {
        String out = ModTestSupport.run(host, "/hexblockscan replace stone");
        // A replace with no target prints the usage instead of running.
        assertTrue(out, out.contains("Usage: /hexblockscan replace <filter> <air|blockId> [radius] confirm"));
        out = ModTestSupport.run(host, "/hexblockscan replace stone nosuchblock 8 confirm");
        assertTrue(out, out.contains("Unknown replacement block: nosuchblock"));
        out = ModTestSupport.run(host, "/hexblockscan help");
        assertTrue(out, out.contains("Apply replace: /hexblockscan replace glowglass air 32 confirm"));
    }
}
