/**
 * Stand-in for launchwrapper's LaunchClassLoader: every class asked of it passes through the registered
 * transformers in order; a class whose bytes they change is defined here, any other comes from the parent as
 * it is (so the host and the mod keep sharing one Minecraft), but for the classes the host names to be defined here
 * (another mod's class whose calls must reach a patched class, as they do when FML loads that mod).
 */
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LaunchClassLoader extends ClassLoader {
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
    /** Host: for each class defined here, the transformers that changed its bytes. */
    public final Map<String, List<String>> patchedBy = new LinkedHashMap<String, List<String>>();
    /** Host: classes defined here even when no transformer changes them. */
    public final Set<String> definedHere = new HashSet<String>();

    public LaunchClassLoader(ClassLoader parent) { super(parent); }

    public void registerTransformer(String transformerClassName) {
        try {
            transformers.add((IClassTransformer) Class.forName(transformerClassName, true, getParent()).newInstance());
        } catch (Exception e) {
            throw new RuntimeException("Could not register transformer " + transformerClassName, e);
        }
    }

    public List<IClassTransformer> getTransformers() { return transformers; }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> c = findLoadedClass(name);
        if (c == null && !name.startsWith("java.")) {
            byte[] basic = getClassBytes(name);
            if (basic != null) {
                List<String> by = new ArrayList<String>();
                byte[] bytes = basic;
                for (IClassTransformer t : transformers) {
                    // Both names are equal here; launchwrapper remaps transformedName when it has
                    // a rename transformer.
                    byte[] out = t.transform(name, name, bytes);
                    if (out != null && !Arrays.equals(out, bytes)) by.add(t.getClass().getSimpleName());
                    // A null result keeps the prior bytes here; launchwrapper passes the null on.
                    if (out != null) bytes = out;
                }
                if (!by.isEmpty()) patchedBy.put(name, by);
                if (!by.isEmpty() || definedHere.contains(name)) c = defineClass(name, bytes, 0, bytes.length);
            }
        }
        if (c == null) c = getParent().loadClass(name);
        if (resolve) resolveClass(c);
        return c;
    }

    public byte[] getClassBytes(String name) {
        InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
