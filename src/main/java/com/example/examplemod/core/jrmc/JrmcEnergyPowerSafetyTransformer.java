/*
 * Replaces the whole body of getPower(Entity) in the target class with a static call to
 * safeGetPower. The entity in slot 1 is passed to it, and its long result is returned with
 * LRETURN. Using slot 1 for the entity means the method is treated as an instance method. The
 * original instructions, try-catch entries and local-variable table are dropped. Only the first
 * matching method is handled. A method that already calls the wrapper counts as patched, so the
 * class is still rewritten and logged as patched. Any exception returns the original bytes.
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
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Replaces the body of JRMCore's EntityEnergyAtt.getPower with a call to a
 * safe wrapper that receives the same entity argument.
 */
public final class JrmcEnergyPowerSafetyTransformer implements IClassTransformer, Opcodes {

    private static final String TARGET = "JinRyuu.JRMCore.entity.EntityEnergyAtt";
    private static final String TARGET_INTERNAL = "JinRyuu/JRMCore/entity/EntityEnergyAtt";
    private static final String GET_POWER_DESC = "(Lnet/minecraft/entity/Entity;)J";
    private static final String HOOK_OWNER =
            "com/example/examplemod/survival/SurvivalJrmEnergyAttackSafety";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;

        // Uses transformedName when present, otherwise name, and accepts dotted or slash form.
        String key = transformedName != null ? transformedName : name;
        if (!TARGET.equals(key) && !TARGET_INTERNAL.equals(key)) return basicClass;

        try {
            ClassNode cn = new ClassNode();
            new ClassReader(basicClass).accept(cn, ClassReader.EXPAND_FRAMES);

            boolean patched = false;
            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);
                if (!"getPower".equals(mn.name) || !GET_POWER_DESC.equals(mn.desc)) continue;

                // Already patched counts as success, so the unchanged method is still written back
                // out below.
                if (alreadyPatched(mn)) {
                    patched = true;
                    break;
                }

                // ALOAD 1 pushes the entity, the call pops it and pushes a long, and LRETURN
                // returns that long.
                InsnList replacement = new InsnList();
                replacement.add(new VarInsnNode(ALOAD, 1));
                replacement.add(new MethodInsnNode(
                        INVOKESTATIC,
                        HOOK_OWNER,
                        "safeGetPower",
                        GET_POWER_DESC,
                        false));
                replacement.add(new InsnNode(LRETURN));

                // Try-catch entries and local variables refer to labels in the removed code, so
                // they are cleared with it.
                mn.instructions.clear();
                mn.tryCatchBlocks.clear();
                if (mn.localVariables != null) mn.localVariables.clear();
                mn.instructions.add(replacement);
                patched = true;
                // Stops after the first match, whether or not anything was replaced.
                break;
            }

            if (!patched) {
                System.out.println("[HexColorText] JrmcEnergyPowerSafetyTransformer: "
                        + "getPower target not found in " + key);
                return basicClass;
            }

            // Maxes and frames are recomputed for the new body, which has no branches.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            System.out.println("[HexColorText] JrmcEnergyPowerSafetyTransformer patched " + key);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexColorText] JrmcEnergyPowerSafetyTransformer failed for "
                    + key + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Matches on owner and method name only; the descriptor is not checked.
     */
    private static boolean alreadyPatched(MethodNode mn) {
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (!(insn instanceof MethodInsnNode)) continue;
            MethodInsnNode mi = (MethodInsnNode) insn;
            if (HOOK_OWNER.equals(mi.owner) && "safeGetPower".equals(mi.name)) return true;
        }
        return false;
    }
}
