/*
 * Makes handleDBCwish in the target server packet handler call a static intercept first, with its
 * int, String and player arguments. If the intercept returns true, the method returns at once;
 * otherwise the original body runs. The target is matched by transformedName, or by name when that
 * is null, in dotted or slash form. When nothing is patched, or an exception occurs, the original
 * bytes are returned and the class name is logged.
 */
package com.example.examplemod.core.jrmc;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Intercepts JRMCore DBC wishes before JRMCore handles them; the hook
 * returning true skips the original handling.
 */
public final class DbcProgressiveSkillWishTransformer implements IClassTransformer, Opcodes {

    private static final String TARGET = "JinRyuu.JRMCore.p.DBC.DBCPacketHandlerServer";
    private static final String TARGET_INTERNAL =
            "JinRyuu/JRMCore/p/DBC/DBCPacketHandlerServer";
    private static final String METHOD_DESC =
            "(ILjava/lang/String;Lnet/minecraft/entity/player/EntityPlayer;)V";
    private static final String HOOK_OWNER =
            "com/example/examplemod/server/DragonSkillWishHandler";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) {
            return null;
        }

        // Prefers transformedName and falls back to name when it is null.
        String key = transformedName != null ? transformedName : name;
        if (!TARGET.equals(key) && !TARGET_INTERNAL.equals(key)) {
            return basicClass;
        }

        try {
            ClassNode cn = new ClassNode();
            // EXPAND_FRAMES only changes how existing frames are read. The writer below recomputes
            // them all.
            new ClassReader(basicClass).accept(cn, ClassReader.EXPAND_FRAMES);

            boolean patched = false;
            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);
                // Name and descriptor together pick the method, and any match is passed to
                // injectHook.
                if (!"handleDBCwish".equals(mn.name) || !METHOD_DESC.equals(mn.desc)) {
                    continue;
                }
                if (injectHook(mn)) {
                    patched = true;
                }
            }

            // A method that already has the call makes injectHook return false, so the class is
            // left as loaded and this message is printed.
            if (!patched) {
                System.out.println("[HexColorText] DbcProgressiveSkillWishTransformer: no patch applied to "
                        + key);
                return basicClass;
            }

            // COMPUTE_FRAMES is required because continueLabel becomes a new jump target.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            System.out.println("[HexColorText] DbcProgressiveSkillWishTransformer patched " + key);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexColorText] DbcProgressiveSkillWishTransformer failed for "
                    + key + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Slots 1 to 3 hold the int, String and player, with slot 0 as this, so the method is treated
     * as an instance method. A true (1) result does not take IFEQ, which leads to RETURN. A false
     * (0) result jumps to continueLabel ahead of the original code. Returns false when already
     * patched or when the method has no instructions.
     */
    private static boolean injectHook(MethodNode mn) {
        if (alreadyPatched(mn)) {
            return false;
        }

        AbstractInsnNode first = mn.instructions.getFirst();
        if (first == null) {
            return false;
        }

        LabelNode continueLabel = new LabelNode();
        InsnList ins = new InsnList();
        ins.add(new VarInsnNode(ILOAD, 1));
        ins.add(new VarInsnNode(ALOAD, 2));
        ins.add(new VarInsnNode(ALOAD, 3));
        ins.add(new MethodInsnNode(
                INVOKESTATIC,
                HOOK_OWNER,
                "interceptWish",
                "(ILjava/lang/String;Lnet/minecraft/entity/player/EntityPlayer;)Z",
                false));
        ins.add(new JumpInsnNode(IFEQ, continueLabel));
        ins.add(new InsnNode(RETURN));
        ins.add(continueLabel);

        // Inserting before the current first node places the check ahead of all original code.
        mn.instructions.insertBefore(first, ins);
        return true;
    }

    /**
     * Matches on owner and method name only; the descriptor is not checked.
     */
    private static boolean alreadyPatched(MethodNode mn) {
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) insn;
                if (HOOK_OWNER.equals(mi.owner) && "interceptWish".equals(mi.name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
