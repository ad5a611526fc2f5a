/** Stand-in for LWJGL 2: no display; draw calls are taken and counted, so the mod's render code can run. */
package org.lwjgl.opengl;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GL11 {
    public static final int GL_CURRENT_BIT = 0x1, GL_POINT_BIT = 0x2, GL_LINE_BIT = 0x4, GL_POLYGON_BIT = 0x8,
            GL_LIGHTING_BIT = 0x40, GL_DEPTH_BUFFER_BIT = 0x100, GL_COLOR_BUFFER_BIT = 0x4000, GL_ENABLE_BIT = 0x2000,
            GL_TRANSFORM_BIT = 0x1000, GL_TEXTURE_BIT = 0x40000, GL_ALL_ATTRIB_BITS = 0xFFFFF;
    public static final int GL_POINTS = 0, GL_LINES = 1, GL_LINE_LOOP = 2, GL_LINE_STRIP = 3, GL_TRIANGLES = 4, GL_TRIANGLE_FAN = 6, GL_QUADS = 7;
    public static final int GL_LEQUAL = 0x203, GL_GREATER = 0x204, GL_ONE = 1, GL_SRC_ALPHA = 0x302, GL_ONE_MINUS_SRC_ALPHA = 0x303;
    public static final int GL_POINT_SMOOTH = 0xB10, GL_LINE_SMOOTH = 0xB20, GL_CULL_FACE = 0xB44, GL_LIGHTING = 0xB50,
            GL_COLOR_MATERIAL = 0xB57, GL_DEPTH_TEST = 0xB71, GL_MATRIX_MODE = 0xBA0, GL_MODELVIEW_MATRIX = 0xBA6,
            GL_ALPHA_TEST = 0xBC0, GL_BLEND = 0xBE2, GL_TEXTURE_2D = 0xDE1, GL_POLYGON_OFFSET_FILL = 0x8037,
            GL_MODELVIEW = 0x1700, GL_CLIP_PLANE0 = 0x3000, GL_CLIP_PLANE1 = 0x3001;

    /** Host: how many vertices were sent, so a render can be seen to have drawn. */
    public static int vertexCount;
    private static int matrixDepth;
    private static int matrixMode = GL_MODELVIEW;

    public static void glEnable(int cap) {}
    public static void glDisable(int cap) {}
    public static void glBlendFunc(int s, int d) {}
    public static void glAlphaFunc(int f, float ref) {}
    public static void glDepthFunc(int f) {}
    public static void glDepthMask(boolean flag) {}
    public static void glColor3f(float r, float g, float b) {}
    public static void glColor4f(float r, float g, float b, float a) {}
    public static void glLineWidth(float w) {}
    public static void glPointSize(float s) {}
    public static void glPolygonOffset(float f, float u) {}
    public static void glPushAttrib(int mask) {}
    public static void glPopAttrib() {}
    /**
     * Pushes and pops only move a counter; no matrix is saved or restored.
     */
    public static void glPushMatrix() { matrixDepth++; }
    public static void glPopMatrix() { matrixDepth--; }
    public static void glMatrixMode(int mode) { matrixMode = mode; }
    public static void glLoadMatrix(FloatBuffer m) {}
    public static void glRotatef(float a, float x, float y, float z) {}
    public static void glScalef(float x, float y, float z) {}
    public static void glTranslatef(float x, float y, float z) {}
    public static void glTranslated(double x, double y, double z) {}
    public static void glClipPlane(int plane, DoubleBuffer eq) {}
    public static void glBegin(int mode) {}
    public static void glEnd() {}
    public static void glVertex2f(float x, float y) { vertexCount++; }
    public static void glVertex3f(float x, float y, float z) { vertexCount++; }
    public static void glVertex3d(double x, double y, double z) { vertexCount++; }

    /**
     * Only the matrix mode is tracked; any other query gives 0, where OpenGL returns the real
     * state.
     */
    public static int glGetInteger(int name) { return name == GL_MATRIX_MODE ? matrixMode : 0; }

    public static void glGetFloat(int name, FloatBuffer out) {
        // Always writes the identity (1 at indices 0, 5, 10, 15), ignoring the transforms above,
        // unlike real OpenGL.
        if (name == GL_MODELVIEW_MATRIX) for (int i = 0; i < 16; i++) out.put(i, i % 5 == 0 ? 1.0F : 0.0F);
    }

    /** Host: the push/pop balance, 0 when every push was popped. */
    public static int matrixDepth() { return matrixDepth; }
}
