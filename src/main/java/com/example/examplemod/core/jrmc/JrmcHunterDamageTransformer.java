/*
 * Prepends to damageEntity in the target event handler a call that passes the entity, damage
 * source and amount to a static scaler. The returned float is stored back into the amount slot, so
 * the original body runs with the scaled value. For example, an amount of 10.0 and a hook result
 * of 7.5 leave 7.5 in slot 3. Slots 1 to 3 match the descriptor only for an instance method, with
 * slot 0 as this. A method that already has the call counts as patched, and any exception returns
 * the original bytes.
 */
package com.example.examplemod.core.jrmc;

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

public final class JrmcHunterDamageTransformer implements IClassTransformer, Opcodes {
    private static final String TARGET = "JinRyuu.JRMCore.JRMCoreEH";
    private static final String TARGET_INTERNAL = "JinRyuu/JRMCore/JRMCoreEH";
    private static final String DAMAGE_NAME = "damageEntity";
    private static final String DAMAGE_DESC =
            "(Lnet/minecraft/entity/EntityLivingBase;Lnet/minecraft/util/DamageSource;F)V";
    private static final String HOOK_OWNER = "com/example/examplemod/server/HexHunterCombatHandler";
    private static final String HOOK_NAME = "scaleJrmcDamage";
    private static final String HOOK_DESC =
            "(Lnet/minecraft/entity/EntityLivingBase;Lnet/minecraft/util/DamageSource;F)F";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        String key = transformedName != null ? transformedName : name;
        // Matches when either the chosen key or the raw name equals the dotted or slash form.
        if (!TARGET.equals(key) && !TARGET_INTERNAL.equals(key) && !TARGET.equals(name) && !TARGET_INTERNAL.equals(name)) {
            return basicClass;
        }
        try {
            ClassReader reader = new ClassReader(basicClass);
            ClassNode node = new ClassNode();
            reader.accept(node, 0);
            boolean patched = false;
            for (int i = 0; i < node.methods.size(); i++) {
                MethodNode method = node.methods.get(i);
                if (!DAMAGE_NAME.equals(method.name) || !DAMAGE_DESC.equals(method.desc)) continue;
                // An existing scaler call counts as success, so the class is still written out.
                if (alreadyPatched(method)) {
                    patched = true;
                    break;
                }
                InsnList hook = new InsnList();
                hook.add(new VarInsnNode(ALOAD, 1));
                hook.add(new VarInsnNode(ALOAD, 2));
                hook.add(new VarInsnNode(FLOAD, 3));
                hook.add(new MethodInsnNode(INVOKESTATIC, HOOK_OWNER, HOOK_NAME, HOOK_DESC, false));
                // Overwrites parameter slot 3 in place. Every later read of the amount in the
                // method sees the scaled value.
                hook.add(new VarInsnNode(FSTORE, 3));
                // Goes at the very head, ahead of the first original instruction.
                method.instructions.insert(hook);
                patched = true;
                break;
            }
            if (!patched) {
                System.out.println("[HexColorText] JrmcHunterDamageTransformer: final non-player damage method not found");
                return basicClass;
            }
            // Only maxes are recomputed. The new code has no branches and slot 3 stays a float, so
            // the frames read with the class still hold.
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            System.out.println("[HexColorText] JrmcHunterDamageTransformer: patched final JRMCore non-player damage method");
            return writer.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexColorText] JrmcHunterDamageTransformer failed: " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Owner, name and descriptor must all match.
     */
    private static boolean alreadyPatched(MethodNode method) {
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if (HOOK_OWNER.equals(call.owner) && HOOK_NAME.equals(call.name) && HOOK_DESC.equals(call.desc)) return true;
            }
        }
        return false;
    }
}
