/*
 * Its register method returns without doing anything.
 */
package com.example.examplemod.client.fxrender;

public class BlackCoffinRenderer {
    public static void register() {}
}
