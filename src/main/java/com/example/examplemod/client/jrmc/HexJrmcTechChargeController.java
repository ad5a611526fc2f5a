/*
 * Provides a static register method whose empty body makes calling it a no-op.
 */
package com.example.examplemod.client.jrmc;

public class HexJrmcTechChargeController {
    public static void register() {}
}
