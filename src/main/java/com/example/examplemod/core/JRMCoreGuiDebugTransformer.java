/*
 * Rewrites the bytecode of selected JRMCore GUI classes as they load, using three independent
 * patch sets chosen by checking the class name against three sets. The debug set wraps chosen
 * methods with enter/exit calls to a static hook. The picker-font set passes every FontRenderer
 * field read through a static select call. The hex-tech set retargets two static damage and
 * ki-cost calls to a replacement owner. A class is parsed into a tree, each method goes through
 * every patcher that applies, and the class is written out again only when some patcher reports
 * true; any failure hands back the original bytes.
 */
package com.example.examplemod.core;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.GETFIELD;
import static org.objectweb.asm.Opcodes.ILOAD;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;
import static org.objectweb.asm.Opcodes.IRETURN;
import static org.objectweb.asm.Opcodes.RETURN;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class JRMCoreGuiDebugTransformer implements IClassTransformer {
    private static final String HOOK_OWNER = "com/example/examplemod/client/JRMGuiDebugHooks";
    private static final String PICKER_FONT_HOOK_OWNER = "com/example/examplemod/client/JRMCoreColorPickerFontHooks";
    private static final String HEX_TECH_GUI_HOOK_OWNER = "com/example/examplemod/client/jrmc/HexJrmcTechGuiHooks";
    /**
     * Class names in dotted form, compared with transformedName, or with name when that is null; a
     * class listed in several sets receives every matching patch.
     */
    private static final Set<String> TARGETS = new HashSet<String>();
    private static final Set<String> PICKER_FONT_TARGETS = new HashSet<String>();
    private static final Set<String> HEX_TECH_PREVIEW_TARGETS = new HashSet<String>();

    static {
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGui");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen2");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons00");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons01");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons02");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons03");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonC");
        TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonC1");

        // JRMCoreGuiBars appears only here; the tech patch uses the slash form of its name to pick
        // the charge-bar hook names.
        HEX_TECH_PREVIEW_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen");
        HEX_TECH_PREVIEW_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen2");
        HEX_TECH_PREVIEW_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiBars");

        // JRMCoreGuiSCM and JRMCoreGuiButtonsA3 get only the font patch, not the debug wrapping.
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGui");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiScreen2");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiSCM");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons00");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons01");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons02");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtons03");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonsA3");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonC");
        PICKER_FONT_TARGETS.add("JinRyuu.JRMCore.JRMCoreGuiButtonC1");
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // Without bytes there is nothing to parse, so null is passed through as is.
        if (basicClass == null) return null;
        String key = transformedName != null ? transformedName : name;
        boolean debugTarget = TARGETS.contains(key);
        boolean pickerFontTarget = PICKER_FONT_TARGETS.contains(key);
        boolean hexTechPreviewTarget = HEX_TECH_PREVIEW_TARGETS.contains(key);
        // Classes in none of the sets are returned untouched, without being parsed.
        if (!debugTarget && !pickerFontTarget && !hexTechPreviewTarget) return basicClass;

        try {
            ClassNode cn = new ClassNode();
            ClassReader cr = new ClassReader(basicClass);
            // Flag 0 keeps debug info and frames; the writer below recomputes frames anyway.
            cr.accept(cn, 0);

            boolean patched = false;
            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);
                // For each method the debug wrapping runs first, then the font hook, then the tech
                // redirect; a single true from any of them is enough to rewrite the class.
                if (debugTarget && patchMethod(cn.name, mn)) patched = true;
                if (pickerFontTarget && patchColorPickerFontReads(mn)) patched = true;
                if (hexTechPreviewTarget && patchHexTechPreviewCalls(cn.name, mn)) patched = true;
            }
            // Returning the original array skips reserialization when no method matched.
            if (!patched) return basicClass;

            // COMPUTE_FRAMES rebuilds the stack map frames for the whole class, and that needs
            // common superclasses of types, which this override computes from class-file resources
            // rather than by loading classes.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS) {
                @Override
                protected String getCommonSuperClass(String type1, String type2) {
                    // From the class bytes the launch loader sees: ASM's own loader cannot see (or safely load) mod classes.
                    Set<String> chain = new HashSet<String>();
                    // Collects type1 and every superclass up to java/lang/Object, then returns the
                    // first class in type2's chain that is also in that set; for example, with A
                    // and C both extending B, the result is B. Interfaces are not walked.
                    for (String t = type1; t != null; t = superName(t)) chain.add(t);
                    for (String t = type2; t != null; t = superName(t)) if (chain.contains(t)) return t;
                    return "java/lang/Object";
                }
            };
            cn.accept(cw);
            System.out.println("[HexColorText] JRMCoreGuiDebugTransformer patched " + key);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexColorText] JRMCoreGuiDebugTransformer failed for " + key + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Reads only the class header from the context class loader's resource, so no class is loaded;
     * null for Object ends the chain walk in getCommonSuperClass.
     */
    private static String superName(String type) {
        if ("java/lang/Object".equals(type)) return null;
        try {
            return new ClassReader(Thread.currentThread().getContextClassLoader().getResourceAsStream(type + ".class")).getSuperName();
        } catch (IOException e) {
            // Rethrown unchecked so that it passes through the ClassWriter callback and is caught
            // in transform.
            throw new RuntimeException("no class bytes for " + type, e);
        }
    }

    /**
     * Matches a GETFIELD of any field, on any owner, whose type is FontRenderer, and puts a select
     * call right after it. The call takes and returns a FontRenderer, so the stack keeps the same
     * shape and later code uses whatever select returns.
     */
    private static boolean patchColorPickerFontReads(MethodNode mn) {
        boolean changed = false;
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null;) {
            // Captured before insertion, so the newly inserted hook sits between insn and next and
            // is never visited.
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof FieldInsnNode) {
                FieldInsnNode fi = (FieldInsnNode) insn;
                if (fi.getOpcode() == GETFIELD
                        && "Lnet/minecraft/client/gui/FontRenderer;".equals(fi.desc)
                        && !isPickerFontHook(next)) {
                    MethodInsnNode hook = new MethodInsnNode(INVOKESTATIC,
                            PICKER_FONT_HOOK_OWNER,
                            "select",
                            "(Lnet/minecraft/client/gui/FontRenderer;)Lnet/minecraft/client/gui/FontRenderer;",
                            false);
                    mn.instructions.insert(insn, hook);
                    changed = true;
                }
            }
            insn = next;
        }
        return changed;
    }

    /**
     * Compares owner and name only; the descriptor is not checked.
     */
    private static boolean isPickerFontHook(AbstractInsnNode insn) {
        if (!(insn instanceof MethodInsnNode)) return false;
        MethodInsnNode mi = (MethodInsnNode) insn;
        return PICKER_FONT_HOOK_OWNER.equals(mi.owner) && "select".equals(mi.name);
    }

    /**
     * The owner argument is the internal slash-form name. Retargeted calls keep their descriptor
     * ([String;I[B)I, so the hook methods must accept the same arguments. A second pass finds
     * nothing, because a redirected call no longer has JRMCoreH as its owner.
     */
    private static boolean patchHexTechPreviewCalls(String owner, MethodNode mn) {
        boolean changed = false;
        boolean liveChargeBar = "JinRyuu/JRMCore/JRMCoreGuiBars".equals(owner);
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (!(insn instanceof MethodInsnNode)) continue;
            MethodInsnNode mi = (MethodInsnNode) insn;
            if (mi.getOpcode() != INVOKESTATIC || !"JinRyuu/JRMCore/JRMCoreH".equals(mi.owner)) continue;
            if ("techDBCdmg".equals(mi.name) && "([Ljava/lang/String;I[B)I".equals(mi.desc)) {
                mi.owner = HEX_TECH_GUI_HOOK_OWNER;
                // Inside JRMCoreGuiBars the ChargeBar variants are used; in the screen classes the
                // plain names are used.
                mi.name = liveChargeBar ? "techDamageChargeBar" : "techDamage";
                changed = true;
            } else if ("techDBCkic".equals(mi.name) && "([Ljava/lang/String;I[B)I".equals(mi.desc)) {
                mi.owner = HEX_TECH_GUI_HOOK_OWNER;
                mi.name = liveChargeBar ? "techKiCostChargeBar" : "techKiCost";
                changed = true;
            }
        }
        return changed;
    }

    private static boolean patchMethod(String owner, MethodNode mn) {
        if ("JinRyuu/JRMCore/JRMCoreGui".equals(owner)) {
            // In JRMCoreGui only renderActionMenu()V is wrapped.
            if (!"renderActionMenu".equals(mn.name) || !"()V".equals(mn.desc)) return false;
            if (alreadyPatched(mn, "onActionMenu")) return true;
            injectActionMenu(mn);
            return true;
        }
        if ("JinRyuu/JRMCore/JRMCoreGuiScreen".equals(owner) || "JinRyuu/JRMCore/JRMCoreGuiScreen2".equals(owner)) {
            if ("func_73866_w_".equals(mn.name) || "initGui".equals(mn.name)) {
                if (!"()V".equals(mn.desc)) return false;
                if (alreadyPatched(mn, "onGui")) return true;
                injectGuiPhase(mn, "initGui");
                return true;
            }
            if ("func_73863_a".equals(mn.name) || "drawScreen".equals(mn.name)) {
                if (!"(IIF)V".equals(mn.desc)) return false;
                if (alreadyPatched(mn, "onGuiMouse")) return true;
                injectGuiMousePhase(mn, "drawScreen");
                return true;
            }
            if ("func_146284_a".equals(mn.name) || "actionPerformed".equals(mn.name)) {
                if (!"(Lnet/minecraft/client/gui/GuiButton;)V".equals(mn.desc)) return false;
                // initGui and actionPerformed both use onGui; the check looks at one method's own
                // instructions, so hooks in one method do not block the other.
                if (alreadyPatched(mn, "onGui")) return true;
                injectGuiPhase(mn, "actionPerformed");
                return true;
            }
            return false;
        }

        // Reached for any target class other than JRMCoreGui and the two screens, which in
        // practice means the button classes, whose drawButton takes Minecraft and two ints.
        if (("func_146112_a".equals(mn.name) || "drawButton".equals(mn.name))
                && "(Lnet/minecraft/client/Minecraft;II)V".equals(mn.desc)) {
            if (alreadyPatched(mn, "onButtonDraw")) return true;
            injectButtonDraw(mn);
            return true;
        }
        return false;
    }

    /**
     * The head matches buildOwnerPhaseCall("onActionMenu", "enter") and is placed before the first
     * instruction; an exit call goes before each return.
     */
    private static void injectActionMenu(MethodNode mn) {
        InsnList head = new InsnList();
        head.add(new VarInsnNode(ALOAD, 0));
        head.add(new LdcInsnNode("enter"));
        head.add(new MethodInsnNode(INVOKESTATIC, HOOK_OWNER, "onActionMenu", "(Ljava/lang/Object;Ljava/lang/String;)V", false));
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);

        InsnList tail = buildOwnerPhaseCall("onActionMenu", "exit");
        injectBeforeReturns(mn, tail);
    }

    /**
     * Phase strings are built as, for example, "initGui.enter" and "initGui.exit".
     */
    private static void injectGuiPhase(MethodNode mn, String phaseBase) {
        InsnList head = buildOwnerPhaseCall("onGui", phaseBase + ".enter");
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);
        injectBeforeReturns(mn, buildOwnerPhaseCall("onGui", phaseBase + ".exit"));
    }

    /**
     * Slots 1 and 2 hold drawScreen's two int parameters; the float in slot 3 is not passed.
     */
    private static void injectGuiMousePhase(MethodNode mn, String phaseBase) {
        InsnList head = buildOwnerPhaseMouseCall("onGuiMouse", phaseBase + ".enter");
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);
        injectBeforeReturns(mn, buildOwnerPhaseMouseCall("onGuiMouse", phaseBase + ".exit"));
    }

    private static void injectButtonDraw(MethodNode mn) {
        InsnList head = new InsnList();
        head.add(new VarInsnNode(ALOAD, 0));
        head.add(new LdcInsnNode("enter"));
        // Slot 1 holds the Minecraft argument, so the two ints follow it in slots 2 and 3.
        head.add(new VarInsnNode(ILOAD, 2));
        head.add(new VarInsnNode(ILOAD, 3));
        head.add(new MethodInsnNode(INVOKESTATIC, HOOK_OWNER, "onButtonDraw", "(Ljava/lang/Object;Ljava/lang/String;II)V", false));
        mn.instructions.insertBefore(mn.instructions.getFirst(), head);

        InsnList tail = new InsnList();
        tail.add(new VarInsnNode(ALOAD, 0));
        tail.add(new LdcInsnNode("exit"));
        tail.add(new VarInsnNode(ILOAD, 2));
        tail.add(new VarInsnNode(ILOAD, 3));
        tail.add(new MethodInsnNode(INVOKESTATIC, HOOK_OWNER, "onButtonDraw", "(Ljava/lang/Object;Ljava/lang/String;II)V", false));
        injectBeforeReturns(mn, tail);
    }

    /**
     * ALOAD 0 assumes an instance method, with this in slot 0.
     */
    private static InsnList buildOwnerPhaseCall(String hook, String phase) {
        InsnList list = new InsnList();
        list.add(new VarInsnNode(ALOAD, 0));
        list.add(new LdcInsnNode(phase));
        list.add(new MethodInsnNode(INVOKESTATIC, HOOK_OWNER, hook, "(Ljava/lang/Object;Ljava/lang/String;)V", false));
        return list;
    }

    private static InsnList buildOwnerPhaseMouseCall(String hook, String phase) {
        InsnList list = new InsnList();
        list.add(new VarInsnNode(ALOAD, 0));
        list.add(new LdcInsnNode(phase));
        list.add(new VarInsnNode(ILOAD, 1));
        list.add(new VarInsnNode(ILOAD, 2));
        list.add(new MethodInsnNode(INVOKESTATIC, HOOK_OWNER, hook, "(Ljava/lang/Object;Ljava/lang/String;II)V", false));
        return list;
    }

    /**
     * Opcodes IRETURN through RETURN span all six return instructions (172 to 177), whatever the
     * return type. Exits by ATHROW get no exit call.
     */
    private static void injectBeforeReturns(MethodNode mn, InsnList template) {
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null;) {
            AbstractInsnNode next = insn.getNext();
            int op = insn.getOpcode();
            if (op >= IRETURN && op <= RETURN) {
                // Each site gets a fresh clone, because an instruction node can belong to only one
                // InsnList.
                mn.instructions.insertBefore(insn, cloneInsnList(template));
            }
            insn = next;
        }
    }

    /**
     * Any call to HOOK_OWNER with the given name, found anywhere in the method, counts as already
     * patched.
     */
    private static boolean alreadyPatched(MethodNode mn, String hookName) {
        for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (!(insn instanceof MethodInsnNode)) continue;
            MethodInsnNode mi = (MethodInsnNode) insn;
            if (HOOK_OWNER.equals(mi.owner) && hookName.equals(mi.name)) return true;
        }
        return false;
    }

    private static InsnList cloneInsnList(InsnList src) {
        InsnList out = new InsnList();
        // Starts empty because the templates hold no labels; clone uses the map to redirect label
        // references.
        Map labels = new HashMap();
        for (AbstractInsnNode cur = src.getFirst(); cur != null; cur = cur.getNext()) {
            out.add(cur.clone(labels));
        }
        return out;
    }
}
