/** Stand-in for LWJGL 2: no display; draw calls are taken and counted, so the mod's render code can run. */
package org.lwjgl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

public class BufferUtils {
    public static FloatBuffer createFloatBuffer(int size) { return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer(); }
    public static DoubleBuffer createDoubleBuffer(int size) { return ByteBuffer.allocateDirect(size * 8).order(ByteOrder.nativeOrder()).asDoubleBuffer(); }
}
