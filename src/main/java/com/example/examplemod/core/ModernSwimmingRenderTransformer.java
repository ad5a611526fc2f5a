/*
 * Adds static hook calls before each plain RETURN in pose-related methods of three model classes
 * and one player renderer, as they load. ModelBiped and the JRMCore body model get a swim hook
 * that receives all setRotationAngles arguments. The CustomNPC male model instead gets a combat
 * hook that receives one float and the entity. The JBRA renderer's rotateCorpse gets a whole-body
 * rotation hook. Each patcher skips methods that already call its hook and counts the methods it
 * changes; a count of zero or an exception returns the original bytes.
 */
package com.example.examplemod.core;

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

public final class ModernSwimmingRenderTransformer implements IClassTransformer {
    private static final String VANILLA_BIPED = "net.minecraft.client.model.ModelBiped";
    private static final String JRMCORE_BIPED = "JinRyuu.JRMCore.entity.ModelBipedBody";
    private static final String CUSTOMNPC_BIPED = "noppes.npcs.client.model.ModelNPCMale";
    private static final String JBRA_PLAYER_RENDERER = "JinRyuu.JBRA.RenderPlayerJBRA";
    private static final String SWIM_HOOK =
            "com/example/examplemod/client/swim/ModernSwimmingRenderHooks";
    private static final String COMBAT_HOOK =
            "com/example/examplemod/client/haki/SwordSkillRenderHooks";
    private static final String SET_ANGLES_DESC = "(FFFFFFLnet/minecraft/entity/Entity;)V";
    private static final String JBRA_ROTATE_DESC = "(Lnet/minecraft/client/entity/AbstractClientPlayer;FFF)V";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) {
            return null;
        }
        String className = transformedName != null ? transformedName : name;
        // Both the raw name and the transformed name are checked. The NPC model also counts as a
        // biped so that it passes the filter below.
        boolean npc = CUSTOMNPC_BIPED.equals(name) || CUSTOMNPC_BIPED.equals(className);
        boolean biped = VANILLA_BIPED.equals(name)
                || VANILLA_BIPED.equals(className)
                || JRMCORE_BIPED.equals(name)
                || JRMCORE_BIPED.equals(className)
                || npc;
        boolean jbraRenderer = JBRA_PLAYER_RENDERER.equals(name) || JBRA_PLAYER_RENDERER.equals(className);
        if (!biped && !jbraRenderer) {
            return basicClass;
        }

        try {
            ClassNode node = new ClassNode();
            new ClassReader(basicClass).accept(node, 0);
            // Routing order is NPC first, then the biped models, then the JBRA renderer, so the
            // NPC model never receives the swim hook.
            int patched = npc
                    ? patchNpcSetRotationAngles(node)
                    : biped ? patchSetRotationAngles(node) : patchJbraRotation(node);
            // Also reached when every matching method already carries its hook.
            if (patched <= 0) {
                System.out.println("[HexColorText] Direct pose hook found no target method on " + className);
                return basicClass;
            }
            // Only maximum stack and locals are recomputed; frames read in are written back as
            // they were. The inserted calls consume everything they push, so the stack at each
            // return is left as it was.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            System.out.println("[HexColorText] Direct pose hook applied to " + className
                    + " (" + patched + " method" + (patched == 1 ? "" : "s") + ")");
            return writer.toByteArray();
        } catch (Throwable t) {
            System.err.println("[HexColorText] Direct pose patch failed for " + className + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * In setRotationAngles(FFFFFF, Entity), slot 0 is this, slots 1 to 6 are the floats and slot 7
     * is the entity, and all of them are forwarded in order. Only the void RETURN opcode is
     * matched, which fits the V descriptor.
     */
    private static int patchSetRotationAngles(ClassNode node) {
        int patched = 0;
        for (MethodNode method : node.methods) {
            if (!SET_ANGLES_DESC.equals(method.desc)
                    || !("func_78087_a".equals(method.name) || "setRotationAngles".equals(method.name))
                    || hasHook(method, SWIM_HOOK, "afterSetRotationAngles")) {
                continue;
            }
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; ) {
                AbstractInsnNode next = insn.getNext();
                if (insn.getOpcode() == Opcodes.RETURN) {
                    InsnList call = new InsnList();
                    call.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 1));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 2));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 3));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 4));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 5));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 6));
                    call.add(new VarInsnNode(Opcodes.ALOAD, 7));
                    call.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                            SWIM_HOOK,
                            "afterSetRotationAngles",
                            "(Ljava/lang/Object;FFFFFFLnet/minecraft/entity/Entity;)V",
                            false));
                    method.instructions.insertBefore(insn, call);
                }
                insn = next;
            }
            // A matched method is counted even if it had no RETURN to hook.
            patched++;
        }
        return patched;
    }

    /**
     * Same match as the swim patch but checked against the combat hook. Only the float in slot 3
     * (the third float) and the entity in slot 7 are forwarded.
     */
    private static int patchNpcSetRotationAngles(ClassNode node) {
        int patched = 0;
        for (MethodNode method : node.methods) {
            if (!SET_ANGLES_DESC.equals(method.desc)
                    || !("func_78087_a".equals(method.name) || "setRotationAngles".equals(method.name))
                    || hasHook(method, COMBAT_HOOK, "afterSetRotationAngles")) {
                continue;
            }
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; ) {
                AbstractInsnNode next = insn.getNext();
                if (insn.getOpcode() == Opcodes.RETURN) {
                    InsnList call = new InsnList();
                    call.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 3));
                    call.add(new VarInsnNode(Opcodes.ALOAD, 7));
                    call.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                            COMBAT_HOOK,
                            "afterSetRotationAngles",
                            "(Ljava/lang/Object;FLnet/minecraft/entity/Entity;)V",
                            false));
                    method.instructions.insertBefore(insn, call);
                }
                insn = next;
            }
            patched++;
        }
        return patched;
    }

    /**
     * rotateCorpse takes the player in slot 1 and floats in slots 2 to 4; the player and the float
     * in slot 4 are forwarded, with the player passed where the hook declares EntityPlayer, its
     * supertype.
     */
    private static int patchJbraRotation(ClassNode node) {
        int patched = 0;
        for (MethodNode method : node.methods) {
            if (!JBRA_ROTATE_DESC.equals(method.desc)
                    || !("func_77043_a".equals(method.name) || "rotateCorpse".equals(method.name))
                    || hasHook(method, SWIM_HOOK, "applyJbraWholeBodyRotation")) {
                continue;
            }
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; ) {
                AbstractInsnNode next = insn.getNext();
                if (insn.getOpcode() == Opcodes.RETURN) {
                    InsnList call = new InsnList();
                    call.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 4));
                    call.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                            SWIM_HOOK,
                            "applyJbraWholeBodyRotation",
                            "(Lnet/minecraft/entity/player/EntityPlayer;F)V",
                            false));
                    method.instructions.insertBefore(insn, call);
                }
                insn = next;
            }
            patched++;
        }
        return patched;
    }

    /**
     * Matches by owner and name anywhere in the method; the descriptor is not compared.
     */
    private static boolean hasHook(MethodNode method, String owner, String hookName) {
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (!(insn instanceof MethodInsnNode)) {
                continue;
            }
            MethodInsnNode call = (MethodInsnNode) insn;
            if (owner.equals(call.owner) && hookName.equals(call.name)) {
                return true;
            }
        }
        return false;
    }
}
