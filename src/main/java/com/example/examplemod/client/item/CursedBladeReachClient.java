/*
 * Defines an empty class with no members and no behavior of its own.
 */
package com.example.examplemod.client.item;

public class CursedBladeReachClient {
}
