/*
 * Declares a register() hook whose body is empty, so calling it does nothing.
 */
package com.example.examplemod.client.hud;

public class HakiFinisherWindowOverlay {
    public static void register() {}
}
