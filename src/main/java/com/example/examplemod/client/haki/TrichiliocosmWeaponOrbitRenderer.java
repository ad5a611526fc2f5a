/*
 * Declares an empty class with no fields or methods.
 */
package com.example.examplemod.client.haki;

public class TrichiliocosmWeaponOrbitRenderer {
}
