/*
 * A client class declared with no fields or methods.
 */
package com.example.examplemod.client.fx;

public class ShadowBurnClientFX {
}
