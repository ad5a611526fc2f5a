/** Stand-in for LWJGL 2: no display; draw calls are taken and counted, so the mod's render code can run. */
package org.lwjgl.input;

import java.util.HashSet;
import java.util.Set;

public class Keyboard {
    public static final int KEY_ESCAPE = 1, KEY_BACK = 14, KEY_RETURN = 28;
    private static final Set<Integer> down = new HashSet<Integer>();
    private static boolean repeat;

    public static void enableRepeatEvents(boolean enable) { repeat = enable; }
    /**
     * No check that the keyboard was created, unlike LWJGL, which throws.
     */
    public static boolean isKeyDown(int key) { return down.contains(key); }

    /** Host: presses or releases a key. */
    public static void setKeyDown(int key, boolean pressed) { if (pressed) down.add(key); else down.remove(key); }
}
