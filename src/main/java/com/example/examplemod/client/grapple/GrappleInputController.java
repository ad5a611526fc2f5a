/*
 * Declares a register() hook whose body is empty, so calling it has no effect.
 */
package com.example.examplemod.client.grapple;

public class GrappleInputController {
    public static void register() {}
}
