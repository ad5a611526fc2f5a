/*
 * Its register method returns without doing anything.
 */
package com.example.examplemod.client.fx;

public class LegacyTotemClientEffects {
    public static void register() {}
}
