/*
 * Its register method returns without doing anything.
 */
package com.example.examplemod.client;

public class HexMasterGuiHooks {
    public static void register() {}
}
