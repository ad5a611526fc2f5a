/*
 * Its register method returns without doing anything.
 */
package com.example.examplemod.client.blackcoffin;

public class BlackCoffinChargeController {
    public static void register() {}
}
