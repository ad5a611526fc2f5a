/*
 * Its init method returns without doing anything.
 */
package com.example.examplemod.client.fractured;

public class FracturedClientBootstrap {
    public static void init() {}
}
