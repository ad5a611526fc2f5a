package com.example.examplemod;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cpw.mods.fml.relauncher.Side;
import hexhost.Host;

/** The start on the client: ClientProxy.init runs the common part and every client registration, nothing skipped. */
public class StartClientSideTest {
    @Test
    public void startsWithNothingSkipped() {
        Host host = ModTestSupport.start(Side.CLIENT);
        StartChecks.assertClean(host);
        // On the client side the proxy must be ClientProxy, so the client registrations ran.
        assertEquals("com.example.examplemod.client.ClientProxy", ExampleMod.proxy.getClass().getName());
    }
}
