/*
 * Rewrites the bytecode of three client classes, matched by name at load time, so a coating
 * renderer in `HakiPlayerCoatingRenderer` runs at arm render points. In the vanilla and JRMCore
 * biped models, each `ModelRenderer.render(float)` call on an arm field read from `this` gets a
 * static `renderArmCoating` call inserted right after it. In the JBRA player renderer,
 * `renderEquippedItemsJBRA` gets a begin call at entry and a flush call before each void return.
 * Methods that already contain the hooks are skipped, so transforming twice adds nothing. When
 * nothing is patched, or anything throws, the original bytes are returned unchanged.
 */
package com.example.examplemod.core;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class HakiArmCoatingTransformer implements IClassTransformer {

    private static final String VANILLA_BIPED = "net.minecraft.client.model.ModelBiped";
    private static final String JRMCORE_BIPED = "JinRyuu.JRMCore.entity.ModelBipedBody";
    private static final String JBRA_RENDER_PLAYER = "JinRyuu.JBRA.RenderPlayerJBRA";
    private static final String MODEL_RENDERER = "net/minecraft/client/model/ModelRenderer";
    private static final String HOOK = "com/example/examplemod/client/haki/HakiPlayerCoatingRenderer";
    /**
     * Must match the push order in `patchArmCalls`: the model as Object, the entity, the parent
     * renderer (possibly null), the arm renderer, the scale float, the left flag, then the JRMCore
     * flag.
     */
    private static final String HOOK_DESC = "(Ljava/lang/Object;"
            + "Lnet/minecraft/entity/Entity;"
            + "Lnet/minecraft/client/model/ModelRenderer;"
            + "Lnet/minecraft/client/model/ModelRenderer;"
            + "FZZ)V";
    private static final String JBRA_PLAYER_DESC = "(Lnet/minecraft/entity/player/EntityPlayer;)V";
    private static final Set<String> RIGHT_DIRECT_FIELDS = new HashSet<>(Arrays.asList(
            "bipedRightArm", "field_78112_f",
            "rightarm"));
    private static final Set<String> LEFT_DIRECT_FIELDS = new HashSet<>(Arrays.asList(
            "bipedLeftArm", "field_78113_g",
            "leftarm"));

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // Null bytes pass straight through as null.
        if (basicClass == null) {
            return null;
        }
        String className = transformedName == null ? name : transformedName;
        // Both the raw and the transformed names are checked, since either may carry the readable
        // class name.
        boolean vanilla = VANILLA_BIPED.equals(name) || VANILLA_BIPED.equals(className);
        boolean jrmcore = JRMCORE_BIPED.equals(name) || JRMCORE_BIPED.equals(className);
        boolean jbraRenderer = JBRA_RENDER_PLAYER.equals(name) || JBRA_RENDER_PLAYER.equals(className);
        if (!vanilla && !jrmcore && !jbraRenderer) {
            return basicClass;
        }
        try {
            ClassNode node = new ClassNode();
            new ClassReader(basicClass).accept(node, 0);
            // Only one of the three flags can be true, because each constant names a different
            // class.
            int patched = jbraRenderer ? patchJbraRenderer(node) : (jrmcore ? patchJrmCore(node) : patchVanilla(node));
            // Zero also covers "already hooked", so an already patched class is handed back
            // untouched.
            if (patched <= 0) {
                log("Haki arm coating hook found no arm renders on " + className);
                return basicClass;
            }
            // `COMPUTE_MAXS` recomputes stack depth for the up to seven values a hook pushes. The
            // inserted code has no branches and leaves the stack as it found it, so the existing
            // frames still hold.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            log("Haki arm coating installed " + patched + " hook point(s) on " + className);
            return writer.toByteArray();
        } catch (Throwable t) {
            System.err.println("[HexColorText] Haki arm coating patch failed for " + className + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Only the exact name and descriptor are patched. Local 1 is the `AbstractClientPlayer`
     * parameter, which fits the `EntityPlayer` descriptor of the hooks.
     */
    private static int patchJbraRenderer(ClassNode node) {
        for (MethodNode method : node.methods) {
            if (!"renderEquippedItemsJBRA".equals(method.name)
                    || !"(Lnet/minecraft/client/entity/AbstractClientPlayer;F)V".equals(method.desc)) {
                continue;
            }
            // Only the presence of both hooks counts as patched. If just one is present, both are
            // inserted again.
            if (hasJbraLifecycleHook(method)) {
                return 0;
            }
            InsnList begin = new InsnList();
            begin.add(new VarInsnNode(Opcodes.ALOAD, 1));
            begin.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK,
                    "beginJbraRender", JBRA_PLAYER_DESC, false));
            method.instructions.insert(begin);
            int exits = 0;
            // The loop matches only void `RETURN`, so a path ending in `ATHROW` never reaches the
            // flush call.
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn.getOpcode() == Opcodes.RETURN) {
                    InsnList flush = new InsnList();
                    flush.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    flush.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK,
                            "flushJbraCoating", JBRA_PLAYER_DESC, false));
                    method.instructions.insertBefore(insn, flush);
                    exits++;
                }
            }
            // With two returns this reports 3 (two flushes plus one begin). With none it reports
            // 0: the begin call is then in the node, but `transform` discards it and returns the
            // original bytes.
            return exits > 0 ? exits + 1 : 0;
        }
        return 0;
    }

    private static int patchJrmCore(ClassNode node) {
        for (MethodNode method : node.methods) {
            if (!"renderBody".equals(method.name) || !"(F)V".equals(method.desc)) {
                continue;
            }
            if (hasHook(method)) {
                return 0;
            }
            return patchArmCalls(node, method, true);
        }
        return 0;
    }

    private static int patchVanilla(ClassNode node) {
        for (MethodNode method : node.methods) {
            if (!"(Lnet/minecraft/entity/Entity;FFFFFF)V".equals(method.desc)) {
                continue;
            }
            if (!"func_78088_a".equals(method.name) && !"render".equals(method.name)) {
                continue;
            }
            if (hasHook(method)) {
                return 0;
            }
            return patchArmCalls(node, method, false);
        }
        return 0;
    }

    /**
     * Returns how many hooks were inserted.
     */
    private static int patchArmCalls(ClassNode node, MethodNode method, boolean jrmcore) {
        int patched = 0;
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; ) {
            // `next` is taken before inserting, so the walk never visits the hook instructions it
            // just added.
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if (isModelRenderCall(call)) {
                    VarInsnNode scaleLoad = exactScaleLoad(call);
                    FieldInsnNode renderedField = exactRenderedField(call);
                    // Only the exact shape `ALOAD 0`, `GETFIELD ModelRenderer`, `FLOAD n`, render
                    // call is hooked. Renderers reached any other way are left alone.
                    if (scaleLoad != null && renderedField != null) {
                        ArmTarget target = resolveTarget(renderedField, jrmcore);
                        if (target != null) {
                            InsnList hook = new InsnList();
                            // `this` is passed as the model, the first Object argument.
                            hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
                            appendEntityLoad(hook, node, jrmcore);
                            // Direct arm fields have no parent, so null is pushed. The JRMCore `B`
                            // fields pass the rendered field as parent and the matching plain arm
                            // as the arm.
                            if (target.parentField == null) {
                                hook.add(new InsnNode(Opcodes.ACONST_NULL));
                            } else {
                                hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
                                hook.add(new FieldInsnNode(Opcodes.GETFIELD,
                                        target.parentOwner, target.parentField,
                                        "L" + MODEL_RENDERER + ";"));
                            }
                            hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
                            hook.add(new FieldInsnNode(Opcodes.GETFIELD,
                                    target.armOwner, target.armField,
                                    "L" + MODEL_RENDERER + ";"));
                            // The same local slot that fed the original render call supplies the
                            // scale.
                            hook.add(new VarInsnNode(Opcodes.FLOAD, scaleLoad.var));
                            hook.add(new InsnNode(target.left ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
                            hook.add(new InsnNode(jrmcore ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
                            hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK,
                                    "renderArmCoating", HOOK_DESC, false));
                            // Inserted after the call, so the coating renders after the arm does.
                            method.instructions.insert(insn, hook);
                            patched++;
                        }
                    }
                }
            }
            insn = next;
        }
        return patched;
    }

    private static boolean isModelRenderCall(MethodInsnNode call) {
        return call != null
                && call.getOpcode() == Opcodes.INVOKEVIRTUAL
                && MODEL_RENDERER.equals(call.owner)
                && "(F)V".equals(call.desc)
                && ("func_78785_a".equals(call.name) || "render".equals(call.name));
    }

    private static FieldInsnNode exactRenderedField(MethodInsnNode call) {
        // The three real instructions before the call must be the scale load, the field read and
        // the owner load, in that order.
        AbstractInsnNode scale = previousReal(call);
        AbstractInsnNode fieldNode = previousReal(scale);
        AbstractInsnNode ownerLoad = previousReal(fieldNode);
        if (!(scale instanceof VarInsnNode) || scale.getOpcode() != Opcodes.FLOAD) {
            return null;
        }
        if (!(fieldNode instanceof FieldInsnNode)) {
            return null;
        }
        FieldInsnNode field = (FieldInsnNode) fieldNode;
        if (field.getOpcode() != Opcodes.GETFIELD
                || !("L" + MODEL_RENDERER + ";").equals(field.desc)) {
            return null;
        }
        if (!(ownerLoad instanceof VarInsnNode)
                || ownerLoad.getOpcode() != Opcodes.ALOAD
                || ((VarInsnNode) ownerLoad).var != 0) {
            return null;
        }
        return field;
    }

    private static VarInsnNode exactScaleLoad(MethodInsnNode call) {
        AbstractInsnNode scale = previousReal(call);
        return scale instanceof VarInsnNode && scale.getOpcode() == Opcodes.FLOAD
                ? (VarInsnNode) scale : null;
    }

    private static AbstractInsnNode previousReal(AbstractInsnNode node) {
        AbstractInsnNode cursor = node == null ? null : node.getPrevious();
        // Labels, line numbers and frames report opcode -1 and are skipped, so debug info does not
        // break the pattern match.
        while (cursor != null && cursor.getOpcode() < 0) {
            cursor = cursor.getPrevious();
        }
        return cursor;
    }

    /**
     * For example, a JRMCore read of "Brightarm" resolves to parent "Brightarm", arm "rightarm",
     * right side. Outside JRMCore the `B` fields return null and are not hooked.
     */
    private static ArmTarget resolveTarget(FieldInsnNode renderedField, boolean jrmcore) {
        String field = renderedField.name;
        if (RIGHT_DIRECT_FIELDS.contains(field)) {
            return new ArmTarget(null, null, renderedField.owner, field, false);
        }
        if (LEFT_DIRECT_FIELDS.contains(field)) {
            return new ArmTarget(null, null, renderedField.owner, field, true);
        }
        if (jrmcore && "Brightarm".equals(field)) {
            return new ArmTarget(
                    renderedField.owner, "Brightarm",
                    renderedField.owner, "rightarm",
                    false);
        }
        if (jrmcore && "Bleftarm".equals(field)) {
            return new ArmTarget(
                    renderedField.owner, "Bleftarm",
                    renderedField.owner, "leftarm",
                    true);
        }
        return null;
    }

    /**
     * JRMCore models read a field named "Entity" on the class being patched. The vanilla render
     * passes its first parameter, the `Entity` in local 1.
     */
    private static void appendEntityLoad(InsnList hook, ClassNode node, boolean jrmcore) {
        if (jrmcore) {
            hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
            hook.add(new FieldInsnNode(Opcodes.GETFIELD,
                    node.name, "Entity", "Lnet/minecraft/entity/Entity;"));
        } else {
            hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
        }
    }

    private static boolean hasJbraLifecycleHook(MethodNode method) {
        boolean begin = false;
        boolean flush = false;
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (!(insn instanceof MethodInsnNode)) {
                continue;
            }
            MethodInsnNode call = (MethodInsnNode) insn;
            if (!HOOK.equals(call.owner)) {
                continue;
            }
            if ("beginJbraRender".equals(call.name)) {
                begin = true;
            } else if ("flushJbraCoating".equals(call.name)) {
                flush = true;
            }
        }
        return begin && flush;
    }

    /**
     * Only `renderArmCoating` counts here. The JBRA hooks are checked separately.
     */
    private static boolean hasHook(MethodNode method) {
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if (HOOK.equals(call.owner) && "renderArmCoating".equals(call.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void log(String message) {
        System.out.println("[HexColorText] " + message);
    }

    /**
     * Holds which renderer fields to push for one hook. A null `parentField` makes the hook push
     * null instead of a parent renderer.
     */
    private static final class ArmTarget {
        final String parentOwner;
        final String parentField;
        final String armOwner;
        final String armField;
        final boolean left;

        ArmTarget(String parentOwner, String parentField,
                  String armOwner, String armField, boolean left) {
            this.parentOwner = parentOwner;
            this.parentField = parentField;
            this.armOwner = armOwner;
            this.armField = armField;
            this.left = left;
        }
    }
}
