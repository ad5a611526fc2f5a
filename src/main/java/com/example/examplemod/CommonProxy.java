package com.example.examplemod;

/** Server and common side of the start; {@link com.example.examplemod.client.ClientProxy} extends it. */
public class CommonProxy {
    /**
     * Does nothing on this side; ExampleMod.init calls it once, after all handlers are registered,
     * and the client proxy overrides it.
     */
    public void init() {
    }
}
