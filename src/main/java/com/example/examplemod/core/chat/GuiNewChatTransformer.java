/*
 * Patches GuiNewChat as it loads, using the ASM tree API: the bytes are read into a ClassNode, two
 * methods found by SRG or readable name plus descriptor are edited, and the class is written back
 * with maxes and frames recomputed. At the head of the line-adding method it calls a static hook,
 * and a true result returns early so the rest of that method is skipped. The draw method gets a
 * begin call at entry and an end call before each RETURN or ATHROW. Each edit first looks for its
 * own call, so a class that already has the hooks is not patched again. Any exception is logged
 * and the original bytes are returned.
 */
package com.example.examplemod.core.chat;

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
 * Lets a hook take over adding a chat line to GuiNewChat before vanilla wraps it,
 * and wraps chat drawing in a begin/end font render context.
 */
public class GuiNewChatTransformer implements IClassTransformer, Opcodes {

    private static final String TARGET = "net.minecraft.client.gui.GuiNewChat";
    private static final String HOOK = "com/example/examplemod/client/PlayerChatHyperTextHooks";
    private static final String HOOK_NAME = "addCompleteHyperTextLines";
    /**
     * The hook takes the GuiNewChat instance as a plain Object, then the four arguments of the
     * patched method, and returns whether it handled the line.
     */
    private static final String HOOK_DESC = "(Ljava/lang/Object;Lnet/minecraft/util/IChatComponent;IIZ)Z";
    private static final String FONT_HOOK = "com/example/examplemod/client/HexFontRenderer";
    private static final String CHAT_BEGIN = "beginChatRender";
    private static final String CHAT_END = "endChatRender";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null) return null;
        if (!TARGET.equals(transformedName)) return bytes;

        try {
            ClassNode cn = new ClassNode();
            ClassReader cr = new ClassReader(bytes);
            cr.accept(cn, 0);

            boolean wrappedHook = false;
            boolean renderHook = false;
            for (int i = 0; i < cn.methods.size(); i++) {
                MethodNode mn = cn.methods.get(i);
                // Either name is accepted. The descriptor check keeps other overloads out.
                if (("func_146237_a".equals(mn.name) || "setChatLine".equals(mn.name))
                        && "(Lnet/minecraft/util/IChatComponent;IIZ)V".equals(mn.desc)) {
                    // The flag is assigned, not OR-ed, so the last matching method sets it. The
                    // flag is also true when the hook was already present, which counts as
                    // applied.
                    wrappedHook = injectCompleteLineHook(mn) || alreadyHasHook(mn);
                }
                if (("func_146230_a".equals(mn.name) || "drawChat".equals(mn.name))
                        && "(I)V".equals(mn.desc)) {
                    renderHook = injectChatRenderContext(mn) || alreadyHasRenderHook(mn);
                }
            }

            if (!wrappedHook) {
                System.out.println("[HexChat] WARNING: complete-line player chat hook was not applied");
            }
            if (!renderHook) {
                System.out.println("[HexChat] WARNING: chat render performance context was not applied");
            }
            // The class is written out when either flag is true, including when both hooks were
            // found already present.
            if (!wrappedHook && !renderHook) return bytes;

            // COMPUTE_FRAMES is needed because the injected IFEQ adds a new branch target that
            // needs a stack map frame.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
            cn.accept(cw);
            System.out.println("[HexChat] Complete-line + render performance hooks applied");
            return cw.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexChat] ERROR patching GuiNewChat: " + t);
            t.printStackTrace();
            return bytes;
        }
    }

    /**
     * Pushes this and arguments 1 to 4 (the component, two ints and the boolean, loaded with ILOAD
     * as an int). If the hook returns 1, IFEQ does not jump, so RETURN skips vanilla code. If it
     * returns 0, control jumps to the label in front of the original first instruction. Returns
     * false without changes when the call is already there.
     */
    private static boolean injectCompleteLineHook(MethodNode mn) {
        if (alreadyHasHook(mn)) return false;

        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 0));
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new VarInsnNode(ILOAD, 2));
        in.add(new VarInsnNode(ILOAD, 3));
        in.add(new VarInsnNode(ILOAD, 4));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, HOOK_NAME, HOOK_DESC, false));
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new InsnNode(RETURN));
        in.add(vanilla);
        // insert with no anchor puts the list ahead of every existing instruction.
        mn.instructions.insert(in);
        return true;
    }

    private static boolean injectChatRenderContext(MethodNode mn) {
        if (alreadyHasRenderHook(mn)) return false;

        InsnList begin = new InsnList();
        begin.add(new MethodInsnNode(INVOKESTATIC, FONT_HOOK, CHAT_BEGIN, "()V", false));
        mn.instructions.insert(begin);

        // The walk also visits the begin call just inserted, which matches neither opcode. Only
        // RETURN and ATHROW opcodes written in this method receive the end call.
        for (AbstractInsnNode n = mn.instructions.getFirst(); n != null; ) {
            AbstractInsnNode next = n.getNext();
            int op = n.getOpcode();
            if (op == RETURN || op == ATHROW) {
                InsnList end = new InsnList();
                end.add(new MethodInsnNode(INVOKESTATIC, FONT_HOOK, CHAT_END, "()V", false));
                mn.instructions.insertBefore(n, end);
            }
            n = next;
        }
        return true;
    }

    /**
     * Looks only for the begin call, so any method that has it counts as patched.
     */
    private static boolean alreadyHasRenderHook(MethodNode mn) {
        for (AbstractInsnNode n = mn.instructions.getFirst(); n != null; n = n.getNext()) {
            if (n instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) n;
                if (FONT_HOOK.equals(mi.owner) && CHAT_BEGIN.equals(mi.name) && "()V".equals(mi.desc)) return true;
            }
        }
        return false;
    }

    /**
     * The owner, name and descriptor must all match.
     */
    private static boolean alreadyHasHook(MethodNode mn) {
        for (AbstractInsnNode n = mn.instructions.getFirst(); n != null; n = n.getNext()) {
            if (n instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) n;
                if (HOOK.equals(mi.owner) && HOOK_NAME.equals(mi.name) && HOOK_DESC.equals(mi.desc)) return true;
            }
        }
        return false;
    }
}
