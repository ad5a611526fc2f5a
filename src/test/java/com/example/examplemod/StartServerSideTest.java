package com.example.examplemod;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

/** The start on a dedicated server: CommonProxy, the network, the handlers and the commands, nothing skipped. */
public class StartServerSideTest {
    @Test
    public void startsWithNothingSkipped() {
        Host host = ModTestSupport.start(Side.SERVER);
        StartChecks.assertClean(host);
        // Exact class match: a subclass such as the client proxy would fail.
        assertTrue(ExampleMod.proxy.getClass() == CommonProxy.class);
    }
}
