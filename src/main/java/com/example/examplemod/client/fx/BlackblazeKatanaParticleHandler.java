/*
 * Its register method returns without doing anything.
 */
package com.example.examplemod.client.fx;

public class BlackblazeKatanaParticleHandler {
    public static void register() {}
}
