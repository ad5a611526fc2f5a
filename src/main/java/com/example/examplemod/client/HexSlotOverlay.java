/*
 * Its register method returns without doing anything.
 */
package com.example.examplemod.client;

public class HexSlotOverlay {
    public static void register() {}
}
