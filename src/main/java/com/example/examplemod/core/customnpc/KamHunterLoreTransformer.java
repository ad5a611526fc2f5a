/*
 * Rewrites getToolTip in the target class so that the list it returns passes through a static hook
 * before it leaves the method. Before each ARETURN, the list about to be returned is still on the
 * stack. The code then pushes slots 1 and 2 and calls a hook with the same descriptor as
 * getToolTip, and the list the hook returns is returned instead. Slots 1 and 2 match the
 * descriptor's compound and boolean only when the method is static, with the list in slot 0. A
 * method that already contains the call makes the original bytes come back unchanged, and so does
 * any exception.
 */
package com.example.examplemod.core.customnpc;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class KamHunterLoreTransformer implements IClassTransformer, Opcodes {
    private static final String TARGET = "kamkeel.npcs.util.AttributeItemUtil";
    private static final String METHOD = "getToolTip";
    private static final String DESC = "(Ljava/util/List;Lnet/minecraft/nbt/NBTTagCompound;Z)Ljava/util/List;";
    private static final String HOOK = "com/example/examplemod/client/HexKamHunterLoreHooks";
    private static final String HOOK_METHOD = "afterGetToolTip";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        // Accepts a match on either the raw or the transformed name.
        if (!TARGET.equals(name) && !TARGET.equals(transformedName)) return basicClass;
        try {
            ClassReader reader = new ClassReader(basicClass);
            ClassNode node = new ClassNode();
            reader.accept(node, 0);
            boolean patched = false;
            for (int i = 0; i < node.methods.size(); i++) {
                MethodNode method = node.methods.get(i);
                if (METHOD.equals(method.name) && DESC.equals(method.desc)) {
                    // Returns at once with the unmodified bytes, so a class that is already
                    // patched is never rewritten.
                    if (alreadyPatched(method)) return basicClass;
                    for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; ) {
                        // The next node is saved before the hook is inserted so the walk moves
                        // through the original instructions only.
                        AbstractInsnNode next = insn.getNext();
                        if (insn.getOpcode() == ARETURN) {
                            InsnList hook = new InsnList();
                            hook.add(new VarInsnNode(ALOAD, 1));
                            hook.add(new VarInsnNode(ILOAD, 2));
                            hook.add(new MethodInsnNode(INVOKESTATIC, HOOK, HOOK_METHOD, DESC, false));
                            method.instructions.insertBefore(insn, hook);
                            patched = true;
                        }
                        insn = next;
                    }
                }
            }
            // Stays false when no method matches or when the matching method has no ARETURN.
            if (!patched) {
                System.out.println("[HexColorText] KamHunterLoreTransformer: target method not found");
                return basicClass;
            }
            // Passing the reader lets unchanged methods be copied as they were read. Only maxes
            // are recomputed: the hook adds no branch targets, and it leaves one List on the stack
            // at each ARETURN as before, so the frames read with the class still apply.
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            System.out.println("[HexColorText] KamHunterLoreTransformer: patched KAM attribute tooltip return");
            return writer.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexColorText] KamHunterLoreTransformer failed: " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    private static boolean alreadyPatched(MethodNode method) {
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if (HOOK.equals(call.owner) && HOOK_METHOD.equals(call.name) && DESC.equals(call.desc)) return true;
            }
        }
        return false;
    }
}
