/*
 * Its register method returns without doing anything.
 */
package com.example.examplemod.client;

public class ItemBeamRenderer {
    public static void register() {}
}
