/*
 * Offers a static register method with an empty body, so calls change nothing.
 */
package com.example.examplemod.client.render;

public class FastSignRenderer {
    public static void register() {}
}
