/*
 * Rewrites the bytecode of a fixed set of named classes as they load, so their text width, text
 * drawing, text wrapping and chat handling can be taken over by static methods on the HOOK class.
 * transform filters by class name, parses the bytes into an ASM tree and sends the tree to one
 * patch method per class. Each patch method finds its target methods by name and descriptor and
 * hands them to an inject method. Most injected blocks call a hook first and return early when it
 * reports the work done, otherwise falling through to the untouched original code. Output is
 * regenerated only when at least one inject reports a change.
 */
package com.example.examplemod.core.customnpc;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Implements the launch-time class transformer interface; extending Opcodes only brings the JVM
 * opcode constants into scope so they can be written unqualified.
 */
public class CustomNpcHyperTextTransformer implements IClassTransformer, Opcodes {

    /**
     * Target class names use the dotted binary form because they are compared with
     * transformedName; TEXT_BLOCK_CLIENT is also turned into slash form later to match a field
     * owner.
     */
    private static final String FONT_CONTAINER =
        "noppes.npcs.client.ClientProxy$FontContainer";
    private static final String TEXT_BLOCK_CLIENT =
        "noppes.npcs.client.TextBlockClient";
    private static final String GUI_NPC_TEXT_AREA =
        "noppes.npcs.client.gui.util.GuiNpcTextArea";
    private static final String CHAT_BUBBLE_PACKET =
        "kamkeel.npcs.network.packets.data.ChatBubblePacket";
    private static final String CHAT_ALERT_PACKET =
        "kamkeel.npcs.network.packets.data.ChatAlertPacket";
    private static final String RENDER_NPC_INTERFACE =
        "noppes.npcs.client.renderer.RenderNPCInterface";
    private static final String CUSTOM_GUI_LABEL =
        "noppes.npcs.client.gui.custom.components.CustomGuiLabel";
    private static final String CUSTOM_OVERLAY_LABEL =
        "noppes.npcs.client.gui.customoverlay.components.CustomOverlayLabel";
    private static final String GUI_CUSTOM =
        "noppes.npcs.client.gui.custom.GuiCustom";
    private static final String OVERLAY_CUSTOM =
        "noppes.npcs.client.gui.customoverlay.OverlayCustom";
    private static final String GUI_CUSTOM_SCROLL =
        "noppes.npcs.client.gui.util.GuiCustomScroll";
    /**
     * Written with slashes because it is only used as the owner of generated MethodInsnNode calls,
     * which take JVM internal names.
     */
    private static final String HOOK =
        "com/example/examplemod/client/CustomNpcHyperTextHooks";

    /**
     * Gets the bytes of every class that loads; the return value replaces them, so untouched
     * classes must come back as the same array.
     */
    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // No bytes to read, so there is nothing to patch; null is passed straight through.
        if (basicClass == null) return null;
        // Cheap name filter so only the eleven target classes are parsed; every other class
        // returns its input array at once.
        if (!FONT_CONTAINER.equals(transformedName)
            && !TEXT_BLOCK_CLIENT.equals(transformedName)
            && !GUI_NPC_TEXT_AREA.equals(transformedName)
            && !CHAT_BUBBLE_PACKET.equals(transformedName)
            && !CHAT_ALERT_PACKET.equals(transformedName)
            && !RENDER_NPC_INTERFACE.equals(transformedName)
            && !CUSTOM_GUI_LABEL.equals(transformedName)
            && !CUSTOM_OVERLAY_LABEL.equals(transformedName)
            && !GUI_CUSTOM.equals(transformedName)
            && !OVERLAY_CUSTOM.equals(transformedName)
            && !GUI_CUSTOM_SCROLL.equals(transformedName)) return basicClass;

        try {
            ClassNode cn = new ClassNode();
            ClassReader cr = new ClassReader(basicClass);
            // Flags 0 keep debug info and existing frames in the tree, so labels, line numbers and
            // frame nodes stay next to the real instructions.
            cr.accept(cn, 0);
            // Each patch method reports whether it changed anything; when none did, the original
            // bytes are returned and no new class is written.
            boolean patched = false;
            if (FONT_CONTAINER.equals(transformedName)) {
                patched |= patchFontContainer(cn);
            } else if (TEXT_BLOCK_CLIENT.equals(transformedName)) {
                patched |= patchTextBlockClient(cn);
            } else if (GUI_NPC_TEXT_AREA.equals(transformedName)) {
                patched |= patchGuiNpcTextArea(cn);
            } else if (CHAT_BUBBLE_PACKET.equals(transformedName)) {
                patched |= patchChatBubblePacket(cn);
            } else if (CHAT_ALERT_PACKET.equals(transformedName)) {
                patched |= patchChatAlertPacket(cn);
            } else if (RENDER_NPC_INTERFACE.equals(transformedName)) {
                patched |= patchRenderNpcInterface(cn);
            } else if (CUSTOM_GUI_LABEL.equals(transformedName)) {
                patched |= patchCustomGuiLabel(cn);
            } else if (CUSTOM_OVERLAY_LABEL.equals(transformedName)) {
                patched |= patchCustomOverlayLabel(cn);
            } else if (GUI_CUSTOM.equals(transformedName)) {
                patched |= patchGuiCustom(cn);
            } else if (OVERLAY_CUSTOM.equals(transformedName)) {
                patched |= patchOverlayCustom(cn);
            } else if (GUI_CUSTOM_SCROLL.equals(transformedName)) {
                patched |= patchGuiCustomScroll(cn);
            }
            if (!patched) {
                System.out.println("[HexTextColor] CustomNpcHyperTextTransformer: no patch applied to " + transformedName);
                return basicClass;
            }
            // Frames and max stack are recomputed because the injected branches add new jump
            // targets and push extra values, for example DUP in the label bridges.
            ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
            cn.accept(cw);
            System.out.println("[HexTextColor] CustomNpcHyperTextTransformer: patched " + transformedName);
            return cw.toByteArray();
        } catch (Throwable t) {
            System.out.println("[HexTextColor] CustomNpcHyperTextTransformer: failed on " + transformedName + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Looks at every method and patches up to three overloads; patched is OR'd so one success is
     * enough for the class to be rewritten.
     */
    private static boolean patchFontContainer(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("width".equals(mn.name) && "(Ljava/lang/String;)I".equals(mn.desc)) {
                patched |= injectFontWidth(mn);
            } else if ("width".equals(mn.name) && "(Ljava/lang/String;I)I".equals(mn.desc)) {
                patched |= injectFontWidthStyled(mn);
            } else if ("drawString".equals(mn.name)
                && "(Ljava/lang/String;III)V".equals(mn.desc)) {
                patched |= injectFontDrawString(mn);
            }
        }
        return patched;
    }

    /**
     * Matches only the seven-argument drawString overload whose descriptor lines up with the
     * locals that injectCustomGuiLabelDrawString loads.
     */
    private static boolean patchCustomGuiLabel(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("drawString".equals(mn.name)
                && "(Ljava/lang/String;IIIZII)I".equals(mn.desc)) {
                patched |= injectCustomGuiLabelDrawString(mn);
            }
        }
        return patched;
    }

    /**
     * Same as patchCustomGuiLabel but for the five-argument overlay label overload.
     */
    private static boolean patchCustomOverlayLabel(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("drawString".equals(mn.name)
                && "(Ljava/lang/String;IIIZ)I".equals(mn.desc)) {
                patched |= injectCustomOverlayLabelDrawString(mn);
            }
        }
        return patched;
    }

    private static boolean patchGuiCustom(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if (("func_73863_a".equals(mn.name) || "drawScreen".equals(mn.name))
                && "(IIF)V".equals(mn.desc)) {
                patched |= injectCustomGuiFrameBracket(mn);
            }
        }
        return patched;
    }

    /**
     * Brackets the overlay render method with the same begin/end hook pair used for the GUI
     * screen.
     */
    private static boolean patchOverlayCustom(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("renderGameOverlay".equals(mn.name) && "(F)V".equals(mn.desc)) {
                patched |= injectCustomGuiFrameBracket(mn);
            }
        }
        return patched;
    }

    /**
     * Stops at the first drawItems()V found and returns that inject's result directly.
     */
    private static boolean patchGuiCustomScroll(ClassNode cn) {
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("drawItems".equals(mn.name) && "()V".equals(mn.desc)) {
                return injectGuiCustomScrollFastPath(mn);
            }
        }
        return false;
    }

    // Lets the hook draw the scroll rows itself; when it reports true the
    // original drawItems body is skipped.
    private static boolean injectGuiCustomScrollFastPath(MethodNode mn) {
        // Injected at the very start: push this, call the hook, and if it returns 0 (false) jump
        // to the vanilla label placed right before the original first instruction.
        String desc = "(Ljava/lang/Object;)Z";
        if (alreadyHasHook(mn, "drawGuiCustomScrollItems", desc)) return false;
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 0));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "drawGuiCustomScrollItems", desc, false));
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new InsnNode(RETURN));
        in.add(vanilla);
        mn.instructions.insert(in);
        System.out.println("[HexTextColor] CustomNPC native scroll-row fast bridge applied");
        return true;
    }

    /**
     * Only the constructor with this exact descriptor is patched; other constructors are left
     * alone.
     */
    private static boolean patchTextBlockClient(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("<init>".equals(mn.name)
                && "(Ljava/lang/String;IZ[Ljava/lang/Object;)V".equals(mn.desc)) {
                patched |= injectTextBlockWrap(mn);
            }
        }
        return patched;
    }

    /**
     * Two separate patches: a reset at the start of each text box draw and a per-segment override
     * inside the string draw helper.
     */
    private static boolean patchGuiNpcTextArea(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("drawTextBox".equals(mn.name) && "(II)V".equals(mn.desc)) {
                patched |= injectTextAreaReset(mn);
            } else if ("func_73731_b".equals(mn.name)
                && "(Lnet/minecraft/client/gui/FontRenderer;Ljava/lang/String;III)V".equals(mn.desc)) {
                patched |= injectTextAreaSegmentDraw(mn);
            }
        }
        return patched;
    }

    /**
     * Returns the result for the first receiveData with the matching descriptor; a class without
     * it returns false and is left as is.
     */
    private static boolean patchChatBubblePacket(ClassNode cn) {
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("receiveData".equals(mn.name)
                && "(Lio/netty/buffer/ByteBuf;Lnet/minecraft/entity/player/EntityPlayer;)V".equals(mn.desc)) {
                return injectNpcSayChatWrap(mn);
            }
        }
        return false;
    }

    /**
     * Only the renderLivingLabel overload with the NPC entity, three doubles, an int and an Object
     * array is rewritten.
     */
    private static boolean patchRenderNpcInterface(ClassNode cn) {
        boolean patched = false;
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("renderLivingLabel".equals(mn.name)
                && "(Lnoppes/npcs/entity/EntityNPCInterface;DDDI[Ljava/lang/Object;)V".equals(mn.desc)) {
                patched |= injectNpcNameplateFastPath(mn);
            }
        }
        return patched;
    }

    /**
     * The hook descriptors take the FontRenderer as their first argument, so each virtual call can
     * be swapped for a static one without touching the stack: the receiver already pushed becomes
     * that first argument.
     */
    private static boolean injectNpcNameplateFastPath(MethodNode mn) {
        String widthDesc = "(Lnet/minecraft/client/gui/FontRenderer;Ljava/lang/String;)I";
        String drawDesc = "(Lnet/minecraft/client/gui/FontRenderer;Ljava/lang/String;III)I";
        if (alreadyHasHook(mn, "nameplateWidth", widthDesc)
            || alreadyHasHook(mn, "nameplateDraw", drawDesc)) return false;
        // Swap FontRenderer width/draw calls (SRG or deobfuscated names) for the static hooks.
        boolean patched = false;
        // Walks the whole method and replaces every matching width or draw call, not just the
        // first.
        for (AbstractInsnNode node = mn.instructions.getFirst(); node != null; ) {
            // InsnList.set swaps the old node out of the list, so its successor is read before the
            // swap to keep the walk going.
            AbstractInsnNode next = node.getNext();
            if (node instanceof MethodInsnNode) {
                MethodInsnNode mi = (MethodInsnNode) node;
                if ("net/minecraft/client/gui/FontRenderer".equals(mi.owner)
                    && "(Ljava/lang/String;)I".equals(mi.desc)
                    && ("func_78256_a".equals(mi.name) || "getStringWidth".equals(mi.name))) {
                    // Example: a call to getStringWidth(String) on a FontRenderer with the String
                    // on top becomes a call to nameplateWidth(FontRenderer, String), and both
                    // leave one int on the stack.
                    mn.instructions.set(mi, new MethodInsnNode(
                        INVOKESTATIC, HOOK, "nameplateWidth", widthDesc, false));
                    patched = true;
                } else if ("net/minecraft/client/gui/FontRenderer".equals(mi.owner)
                    && "(Ljava/lang/String;III)I".equals(mi.desc)
                    && ("func_78276_b".equals(mi.name) || "drawString".equals(mi.name))) {
                    mn.instructions.set(mi, new MethodInsnNode(
                        INVOKESTATIC, HOOK, "nameplateDraw", drawDesc, false));
                    patched = true;
                }
            }
            node = next;
        }
        if (patched) System.out.println("[HexTextColor] CustomNPC nameplate fast bridge applied");
        return patched;
    }

    /**
     * Returns the bridge's result for the first matching receiveData, else false.
     */
    private static boolean patchChatAlertPacket(ClassNode cn) {
        for (int i = 0; i < cn.methods.size(); i++) {
            MethodNode mn = cn.methods.get(i);
            if ("receiveData".equals(mn.name)
                && "(Lio/netty/buffer/ByteBuf;Lnet/minecraft/entity/player/EntityPlayer;)V".equals(mn.desc)) {
                return injectChatAlertComponentBridge(mn);
            }
        }
        return false;
    }

    // Before the string passed to ColorUtil.assembleComponent is loaded, offer it to
    // the hook; if the hook handles it the method returns, otherwise the original
    // code runs unchanged.
    private static boolean injectChatAlertComponentBridge(MethodNode mn) {
        String desc = "(Lnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)Z";
        if (alreadyHasHook(mn, "addChatAlertIfHex", desc)) return false;
        // Both nodes must be found; the call marks where the text is used and the load just before
        // it names the local variable that holds the text.
        MethodInsnNode assembleCall = null;
        VarInsnNode sourceLoad = null;
        for (int i = 0; i < mn.instructions.size(); i++) {
            if (!(mn.instructions.get(i) instanceof MethodInsnNode)) continue;
            MethodInsnNode mi = (MethodInsnNode) mn.instructions.get(i);
            if ("kamkeel/npcs/util/ColorUtil".equals(mi.owner)
                && "assembleComponent".equals(mi.name)
                && "(Ljava/lang/String;)Lnet/minecraft/util/IChatComponent;".equals(mi.desc)) {
                assembleCall = mi;
                AbstractInsnNode prev = mi.getPrevious();
                while (prev != null && prev.getOpcode() < 0) prev = prev.getPrevious();
                // Only a plain local variable load is accepted; if the text is built by some other
                // expression, sourceLoad stays null and the method is left unpatched.
                if (prev instanceof VarInsnNode && prev.getOpcode() == ALOAD) {
                    sourceLoad = (VarInsnNode) prev;
                }
                break;
            }
        }
        // Without both pieces there is no safe point to insert at, so the class is reported as
        // unpatched.
        if (assembleCall == null || sourceLoad == null) return false;
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 2)); // player
        in.add(new VarInsnNode(ALOAD, sourceLoad.var)); // text passed to assembleComponent
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "addChatAlertIfHex", desc, false));
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new InsnNode(RETURN)); // handled by the hook
        in.add(vanilla); // otherwise continue with the original code
        // Inserting before the load, and not before the call, keeps the operand stack empty at the
        // early RETURN and leaves the original load in place for the vanilla path.
        mn.instructions.insertBefore(sourceLoad, in);
        System.out.println("[HexTextColor] CustomNPC quest chat-alert bridge applied");
        return true;
    }

    /**
     * Wraps the first addChatMessage-style call (func_145747_a) on EntityPlayer so the hook can
     * handle it, skipping the whole original call sequence when it does.
     */
    private static boolean injectNpcSayChatWrap(MethodNode mn) {
        String desc = "(Lnet/minecraft/entity/player/EntityPlayer;Ljava/lang/Object;Ljava/lang/String;)Z";
        if (alreadyHasHook(mn, "addNpcSayChatIfHex", desc)) return false;
        MethodInsnNode addChatCall = null;
        for (int i = 0; i < mn.instructions.size(); i++) {
            if (!(mn.instructions.get(i) instanceof MethodInsnNode)) continue;
            MethodInsnNode mi = (MethodInsnNode) mn.instructions.get(i);
            if ("net/minecraft/entity/player/EntityPlayer".equals(mi.owner)
                && "func_145747_a".equals(mi.name)
                && "(Lnet/minecraft/util/IChatComponent;)V".equals(mi.desc)) {
                addChatCall = mi;
                break;
            }
        }
        if (addChatCall == null) return false;
        AbstractInsnNode vanillaStart = null;
        // Searches backwards from the call for the nearest load of local 2, which is taken as the
        // first instruction of the expression that ends in the chat call.
        for (AbstractInsnNode cur = addChatCall.getPrevious(); cur != null; cur = cur.getPrevious()) {
            if (cur instanceof VarInsnNode) {
                VarInsnNode vi = (VarInsnNode) cur;
                // Only an ALOAD of slot 2 counts; an ALOAD of any other slot is passed over.
                if (vi.getOpcode() == ALOAD && vi.var == 2) {
                    vanillaStart = cur;
                    break;
                }
            }
        }
        // If no such load comes before the call, the range to skip cannot be bounded and nothing
        // is changed.
        if (vanillaStart == null) return false;
        LabelNode vanilla = new LabelNode();
        LabelNode handled = new LabelNode();
        InsnList in = new InsnList();
        // Locals 2, 4 and 5 go to the hook typed as EntityPlayer, Object and String, matching
        // desc; the method's locals must hold those types at this point.
        in.add(new VarInsnNode(ALOAD, 2));
        in.add(new VarInsnNode(ALOAD, 4));
        in.add(new VarInsnNode(ALOAD, 5));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "addNpcSayChatIfHex", desc, false));
        // A false result (0) runs the original sequence starting at vanillaStart.
        in.add(new JumpInsnNode(IFEQ, vanilla));
        // A true result jumps to the handled label placed right after the chat call, skipping
        // every instruction from vanillaStart through that call.
        in.add(new JumpInsnNode(GOTO, handled));
        in.add(vanilla);
        mn.instructions.insertBefore(vanillaStart, in);
        // Placing the label after the call means the original call and its argument setup run only
        // on the vanilla path.
        mn.instructions.insert(addChatCall, handled);
        System.out.println("[HexTextColor] CustomNPC npc.say chat-only wrap hook applied");
        return true;
    }

    /**
     * Runs once at the start of each drawTextBox(II) call, giving the hook the text area instance
     * before any segment is drawn in that pass.
     */
    private static boolean injectTextAreaReset(MethodNode mn) {
        if (alreadyHasHook(mn, "resetTextAreaDrawState", "(Ljava/lang/Object;)V")) return false;
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 0));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "resetTextAreaDrawState",
            "(Ljava/lang/Object;)V", false));
        // insert with no anchor puts the call before every original instruction.
        mn.instructions.insert(in);
        return true;
    }

    /**
     * Lets the hook draw one segment itself; the FontRenderer argument in slot 1 is not passed,
     * only this, the String in slot 2 and the three ints in slots 3 to 5.
     */
    private static boolean injectTextAreaSegmentDraw(MethodNode mn) {
        if (alreadyHasHook(mn, "drawTextAreaSegmentIfHex",
            "(Ljava/lang/Object;Ljava/lang/String;III)Z")) return false;
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        // Because the helper's own locals are loaded, the hook sees exactly the arguments this
        // call received.
        in.add(new VarInsnNode(ALOAD, 0));
        in.add(new VarInsnNode(ALOAD, 2));
        in.add(new VarInsnNode(ILOAD, 3));
        in.add(new VarInsnNode(ILOAD, 4));
        in.add(new VarInsnNode(ILOAD, 5));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "drawTextAreaSegmentIfHex",
            "(Ljava/lang/Object;Ljava/lang/String;III)Z", false));
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new InsnNode(RETURN));
        in.add(vanilla);
        mn.instructions.insert(in);
        return true;
    }

    /**
     * Inserts the hook right after the constructor first stores its style field, so the object has
     * its style assigned when the hook gets it.
     */
    private static boolean injectTextBlockWrap(MethodNode mn) {
        if (alreadyHasHook(mn, "fillTextBlockIfHex",
            "(Ljava/lang/Object;Ljava/lang/String;IZ[Ljava/lang/Object;)Z")) return false;
        for (int i = 0; i < mn.instructions.size(); i++) {
            if (!(mn.instructions.get(i) instanceof FieldInsnNode)) continue;
            FieldInsnNode fi = (FieldInsnNode) mn.instructions.get(i);
            // The owner is compared in slash form because field instructions use internal names;
            // only a PUTFIELD of a ChatStyle field named style matches.
            if (!TEXT_BLOCK_CLIENT.replace('.', '/').equals(fi.owner)
                || !"style".equals(fi.name)
                || !"Lnet/minecraft/util/ChatStyle;".equals(fi.desc)
                || fi.getOpcode() != PUTFIELD) continue;
            LabelNode vanilla = new LabelNode();
            InsnList in = new InsnList();
            // Locals 1 to 4 are the constructor's own parameters (String, int, boolean, Object[]),
            // forwarded unchanged with this in front.
            in.add(new VarInsnNode(ALOAD, 0));            // this
            in.add(new VarInsnNode(ALOAD, 1));            // text
            in.add(new VarInsnNode(ILOAD, 2));
            in.add(new VarInsnNode(ILOAD, 3));
            in.add(new VarInsnNode(ALOAD, 4));
            in.add(new MethodInsnNode(INVOKESTATIC, HOOK,
                "fillTextBlockIfHex", "(Ljava/lang/Object;Ljava/lang/String;IZ[Ljava/lang/Object;)Z", false));
            // When the hook reports it filled the block, the constructor returns at once and its
            // remaining original code is skipped.
            in.add(new JumpInsnNode(IFEQ, vanilla));
            in.add(new InsnNode(RETURN));
            in.add(vanilla);
            // Only the first matching store gets the hook; the loop returns right after inserting.
            mn.instructions.insert(fi, in);
            return true;
        }
        return false;
    }

    /**
     * Strings for which hasHex is false keep the original width code; the others get the hook's
     * width.
     */
    private static boolean injectFontWidth(MethodNode mn) {
        if (alreadyHasHook(mn, "width", "(Ljava/lang/String;)I")) return false;
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "hasHex",
            "(Ljava/lang/String;)Z", false));
        // The label is placed before the first original instruction, so a false result runs the
        // method exactly as before.
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "width",
            "(Ljava/lang/String;)I", false));
        // The hook's int is returned as the method's own result.
        in.add(new InsnNode(IRETURN));
        in.add(vanilla);
        mn.instructions.insert(in);
        return true;
    }

    /**
     * Same shape as injectFontWidth, with the extra int argument from slot 2 forwarded to the
     * two-argument width hook.
     */
    private static boolean injectFontWidthStyled(MethodNode mn) {
        if (alreadyHasHook(mn, "width", "(Ljava/lang/String;I)I")) return false;
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "hasHex",
            "(Ljava/lang/String;)Z", false));
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new VarInsnNode(ILOAD, 2));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "width",
            "(Ljava/lang/String;I)I", false));
        in.add(new InsnNode(IRETURN));
        in.add(vanilla);
        mn.instructions.insert(in);
        return true;
    }

    /**
     * The hook used here takes a fifth boolean argument and returns an int, while the patched
     * method is void.
     */
    private static boolean injectFontDrawString(MethodNode mn) {
        if (alreadyHasHook(mn, "drawString", "(Ljava/lang/String;IIIZ)I")) return false;
        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "hasHex",
            "(Ljava/lang/String;)Z", false));
        in.add(new JumpInsnNode(IFEQ, vanilla));
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new VarInsnNode(ILOAD, 2));
        in.add(new VarInsnNode(ILOAD, 3));
        in.add(new VarInsnNode(ILOAD, 4));
        // Pushes false (0) for the hook's boolean parameter, which this overload has no argument
        // for.
        in.add(new InsnNode(ICONST_0));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "drawString",
            "(Ljava/lang/String;IIIZ)I", false));
        // The hook's int result is dropped because the original method returns nothing.
        in.add(new InsnNode(POP));
        // Plain RETURN ends the void method after the hook drew the string, so the original draw
        // code does not run.
        in.add(new InsnNode(RETURN));
        in.add(vanilla);
        mn.instructions.insert(in);
        return true;
    }

    /**
     * Forwards this plus all seven arguments (slots 1 to 7) and uses Integer.MIN_VALUE as the
     * hook's "not handled" result.
     */
    private static boolean injectCustomGuiLabelDrawString(MethodNode mn) {
        String desc = "(Ljava/lang/Object;Ljava/lang/String;IIIZII)I";
        if (alreadyHasHook(mn, "drawCustomGuiLabelString", desc)) return false;

        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 0));
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new VarInsnNode(ILOAD, 2));
        in.add(new VarInsnNode(ILOAD, 3));
        in.add(new VarInsnNode(ILOAD, 4));
        in.add(new VarInsnNode(ILOAD, 5));
        in.add(new VarInsnNode(ILOAD, 6));
        in.add(new VarInsnNode(ILOAD, 7));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "drawCustomGuiLabelString", desc, false));
        // The result is duplicated so one copy can be compared and the other either returned or
        // discarded.
        in.add(new InsnNode(DUP));
        in.add(new LdcInsnNode(Integer.MIN_VALUE));
        // Example: a result of 42 does not equal MIN_VALUE, so 42 is returned; a result of
        // MIN_VALUE jumps to vanilla with one copy still on the stack.
        in.add(new JumpInsnNode(IF_ICMPEQ, vanilla));
        in.add(new InsnNode(IRETURN));
        in.add(vanilla);
        // Clears that leftover copy so the original body starts with an empty operand stack.
        in.add(new InsnNode(POP));
        mn.instructions.insert(in);
        System.out.println("[HexTextColor] CustomNPC scripted GUI label fast bridge applied");
        return true;
    }

    /**
     * Same sentinel bridge as the scripted GUI label, for the five-argument overlay overload that
     * forwards slots 1 to 5.
     */
    private static boolean injectCustomOverlayLabelDrawString(MethodNode mn) {
        String desc = "(Ljava/lang/Object;Ljava/lang/String;IIIZ)I";
        if (alreadyHasHook(mn, "drawCustomOverlayLabelString", desc)) return false;

        LabelNode vanilla = new LabelNode();
        InsnList in = new InsnList();
        in.add(new VarInsnNode(ALOAD, 0));
        in.add(new VarInsnNode(ALOAD, 1));
        in.add(new VarInsnNode(ILOAD, 2));
        in.add(new VarInsnNode(ILOAD, 3));
        in.add(new VarInsnNode(ILOAD, 4));
        in.add(new VarInsnNode(ILOAD, 5));
        in.add(new MethodInsnNode(INVOKESTATIC, HOOK, "drawCustomOverlayLabelString", desc, false));
        in.add(new InsnNode(DUP));
        in.add(new LdcInsnNode(Integer.MIN_VALUE));
        in.add(new JumpInsnNode(IF_ICMPEQ, vanilla));
        in.add(new InsnNode(IRETURN));
        in.add(vanilla);
        in.add(new InsnNode(POP));
        mn.instructions.insert(in);
        System.out.println("[HexTextColor] CustomNPC scripted overlay label fast bridge applied");
        return true;
    }

    /**
     * Puts beginCustomGuiFrame at the start and endCustomGuiFrame before every return or throw
     * instruction, so the end hook runs on each exit that goes through one of these instructions
     * inside the method body.
     */
    private static boolean injectCustomGuiFrameBracket(MethodNode mn) {
        if (alreadyHasHook(mn, "beginCustomGuiFrame", "()V")) return false;
        InsnList begin = new InsnList();
        begin.add(new MethodInsnNode(INVOKESTATIC, HOOK, "beginCustomGuiFrame", "()V", false));
        mn.instructions.insert(begin);
        // The walk starts at the first node, so the begin call inserted just above is visited too
        // and skipped because it is not an exit opcode.
        for (AbstractInsnNode node = mn.instructions.getFirst(); node != null; node = node.getNext()) {
            int opcode = node.getOpcode();
            // ATHROW is treated as an exit as well, so an explicit throw also calls
            // endCustomGuiFrame before leaving.
            if (opcode != RETURN && opcode != IRETURN && opcode != LRETURN
                && opcode != FRETURN && opcode != DRETURN && opcode != ARETURN
                && opcode != ATHROW) continue;
            InsnList end = new InsnList();
            end.add(new MethodInsnNode(INVOKESTATIC, HOOK, "endCustomGuiFrame", "()V", false));
            mn.instructions.insertBefore(node, end);
        }
        System.out.println("[HexTextColor] CustomNPC GUI frame fast-routing bracket applied");
        return true;
    }

    /**
     * Returns true if the method already calls the named hook with that exact descriptor, which
     * makes every inject method return false instead of adding its code a second time.
     */
    private static boolean alreadyHasHook(MethodNode mn, String hookName, String hookDesc) {
        for (int i = 0; i < mn.instructions.size(); i++) {
            if (!(mn.instructions.get(i) instanceof MethodInsnNode)) continue;
            MethodInsnNode mi = (MethodInsnNode) mn.instructions.get(i);
            if (HOOK.equals(mi.owner) && hookName.equals(mi.name) && hookDesc.equals(mi.desc)) return true;
        }
        return false;
    }
}
