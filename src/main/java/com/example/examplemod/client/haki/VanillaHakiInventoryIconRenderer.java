/*
 * Declares a register() hook whose body is empty, so calling it does nothing.
 */
package com.example.examplemod.client.haki;

public class VanillaHakiInventoryIconRenderer {
    public static void register() {}
}
