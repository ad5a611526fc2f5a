/*
 * A client class declared with no fields or methods.
 */
package com.example.examplemod.client;

public class ClientConfigReload {
}
