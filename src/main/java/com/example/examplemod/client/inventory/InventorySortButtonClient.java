/*
 * A class with an empty body; it keeps no state and acts on nothing.
 */
package com.example.examplemod.client.inventory;

public class InventorySortButtonClient {
}
