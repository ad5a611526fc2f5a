/*
 * Builds and holds one shared SimpleNetworkWrapper for the mod's packets, registering each message
 * class under a fixed discriminator and a handling side. init creates the channel and registers
 * every message pair, and only then publishes it through CHANNEL, so any thread that reads a
 * non-null CHANNEL sees a fully registered channel. Callers either check isReady and skip sending,
 * as the packet send helpers do, or call requireChannel to initialise on demand. A failed first
 * attempt is remembered, and every later init rethrows it, so the channel is built at most once
 * per run.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import java.lang.reflect.InvocationTargetException;

public final class HexFracNet {
    /**
     * Prefix for the channel name; init appends "_frac", giving "hexcolortext_frac", and both ends
     * must open the channel under that same name.
     */
    private static final String MODID = "hexcolortext";
    /**
     * Null until every registration in init has succeeded; volatile so the unsynchronized readers
     * in isReady, requireChannel and the packet send helpers see the finished channel without
     * taking the class lock.
     */
    public static volatile SimpleNetworkWrapper CHANNEL;
    /**
     * Set while init is registering; because synchronized is reentrant, a nested init call on the
     * same thread would otherwise pass the lock and start a second registration.
     */
    private static boolean initializing;
    /**
     * First registration failure, already unwrapped; it is never cleared, so it turns every later
     * init into an IllegalStateException.
     */
    private static Throwable initFailure;

    private HexFracNet() {}

    /**
     * Guarded by the class lock, so concurrent first callers wait and then return at the CHANNEL
     * check. The order of checks matters: a published channel wins, then a recorded failure, then
     * the recursion guard.
     */
    public static synchronized void init() {
        if (CHANNEL != null) return;
        if (initFailure != null) {
            throw new IllegalStateException("HexFracNet previously failed to initialize; restart after fixing the first registration error.", initFailure);
        }
        if (initializing) throw new IllegalStateException("Recursive HexFracNet initialization detected.");
        initializing = true;
        try {
            // Registrations go on a local variable, not CHANNEL, so a throw partway through leaves
            // CHANNEL null instead of publishing a half-registered channel.
            SimpleNetworkWrapper channel = NetworkRegistry.INSTANCE.newSimpleChannel(MODID + "_frac");
            // Each line pairs a handler with its message class, a discriminator and the side whose
            // handler runs: Side.SERVER messages are handled on the server and Side.CLIENT ones on
            // the client. Both ends must register the same class under the same number, so
            // changing or reusing a number breaks decoding between builds.
            channel.registerMessage(PacketFracturedAction.Handler.class, PacketFracturedAction.class, 0, Side.SERVER);
            channel.registerMessage(PacketShadowBurnSync.Handler.class, PacketShadowBurnSync.class, 1, Side.CLIENT);
            channel.registerMessage(PacketBlackflameSprayFX.Handler.class, PacketBlackflameSprayFX.class, 2, Side.CLIENT);
            channel.registerMessage(PacketOrbSelect.Handler.class, PacketOrbSelect.class, 3, Side.SERVER);
            channel.registerMessage(PacketBlackCoffinFX.Handler.class, PacketBlackCoffinFX.class, 4, Side.CLIENT);
            channel.registerMessage(PacketSolarBeamFX.Handler.class, PacketSolarBeamFX.class, 5, Side.CLIENT);
            channel.registerMessage(PacketBlackCoffinChargeFX.Handler.class, PacketBlackCoffinChargeFX.class, 6, Side.CLIENT);
            channel.registerMessage(PacketBlackCoffinCastRequest.Handler.class, PacketBlackCoffinCastRequest.class, 7, Side.SERVER);
            channel.registerMessage(PacketBlackCoffinScriptHud.Handler.class, PacketBlackCoffinScriptHud.class, 8, Side.CLIENT);
            channel.registerMessage(PacketBlackCoffinKeybindSync.Handler.class, PacketBlackCoffinKeybindSync.class, 9, Side.SERVER);
            channel.registerMessage(PacketBlackCoffinCooldownSync.Handler.class, PacketBlackCoffinCooldownSync.class, 10, Side.CLIENT);
            channel.registerMessage(PacketBlackCoffinLevelSync.Handler.class, PacketBlackCoffinLevelSync.class, 11, Side.CLIENT);
            channel.registerMessage(PacketHexHairSync.Handler.class, PacketHexHairSync.class, 12, Side.CLIENT);
            channel.registerMessage(PacketHexHairGuiOpen.Handler.class, PacketHexHairGuiOpen.class, 13, Side.CLIENT);
            channel.registerMessage(PacketHexHairColorApply.Handler.class, PacketHexHairColorApply.class, 14, Side.SERVER);
            channel.registerMessage(PacketHexTailSync.Handler.class, PacketHexTailSync.class, 15, Side.CLIENT);
            channel.registerMessage(PacketInventorySort.Handler.class, PacketInventorySort.class, 16, Side.SERVER);
            channel.registerMessage(PacketGrappleRequest.Handler.class, PacketGrappleRequest.class, 17, Side.SERVER);
            channel.registerMessage(PacketDragonFistCooldownSync.Handler.class, PacketDragonFistCooldownSync.class, 18, Side.CLIENT);
            channel.registerMessage(PacketDragonFistRushWindowSync.Handler.class, PacketDragonFistRushWindowSync.class, 19, Side.CLIENT);
            channel.registerMessage(PacketGrappleHudSync.Handler.class, PacketGrappleHudSync.class, 20, Side.CLIENT);
            channel.registerMessage(PacketHexMasterOpenGui.Handler.class, PacketHexMasterOpenGui.class, 21, Side.CLIENT);
            channel.registerMessage(PacketHexMasterSelectRequest.Handler.class, PacketHexMasterSelectRequest.class, 22, Side.SERVER);
            channel.registerMessage(PacketHexMasterDeleteRequest.Handler.class, PacketHexMasterDeleteRequest.class, 23, Side.SERVER);
            channel.registerMessage(PacketCursedBladeReachAttack.Handler.class, PacketCursedBladeReachAttack.class, 24, Side.SERVER);
            channel.registerMessage(PacketWeaponHakiToggle.Handler.class, PacketWeaponHakiToggle.class, 25, Side.SERVER);
            channel.registerMessage(PacketHakiSlashCooldownSync.Handler.class, PacketHakiSlashCooldownSync.class, 26, Side.CLIENT);
            channel.registerMessage(PacketWeaponHakiSlash.Handler.class, PacketWeaponHakiSlash.class, 27, Side.SERVER);
            channel.registerMessage(PacketHexModernParticleFX.Handler.class, PacketHexModernParticleFX.class, 28, Side.CLIENT);
            channel.registerMessage(PacketWeaponHakiModeSync.Handler.class, PacketWeaponHakiModeSync.class, 29, Side.CLIENT);
            channel.registerMessage(PacketDreamResonanceHudSync.Handler.class, PacketDreamResonanceHudSync.class, 30, Side.CLIENT);
            // Discriminator 31 remains intentionally unassigned.
            channel.registerMessage(PacketHexModernParticleLineFX.Handler.class, PacketHexModernParticleLineFX.class, 32, Side.CLIENT);
            channel.registerMessage(PacketTrichiliocosmWeaponOrbitFX.Handler.class, PacketTrichiliocosmWeaponOrbitFX.class, 33, Side.CLIENT);
            channel.registerMessage(PacketSwordSkillImpactFX.Handler.class, PacketSwordSkillImpactFX.class, 34, Side.CLIENT);
            channel.registerMessage(PacketAsuraModeSync.Handler.class, PacketAsuraModeSync.class, 35, Side.CLIENT);
            channel.registerMessage(PacketHakiProgressOpen.Handler.class, PacketHakiProgressOpen.class, 36, Side.CLIENT);
            channel.registerMessage(PacketHakiProgressToast.Handler.class, PacketHakiProgressToast.class, 37, Side.CLIENT);
            channel.registerMessage(PacketHakiPurchaseRequest.Handler.class, PacketHakiPurchaseRequest.class, 38, Side.SERVER);
            channel.registerMessage(PacketDragonWishBuffSync.Handler.class, PacketDragonWishBuffSync.class, 39, Side.CLIENT);
            channel.registerMessage(PacketHakiProgressSync.Handler.class, PacketHakiProgressSync.class, 40, Side.CLIENT);
            channel.registerMessage(PacketLegacyTotemActivation.Handler.class, PacketLegacyTotemActivation.class, 41, Side.CLIENT);
            channel.registerMessage(PacketLegacyTotemBuffSync.Handler.class, PacketLegacyTotemBuffSync.class, 42, Side.CLIENT);
            channel.registerMessage(PacketGemUpgradeResult.Handler.class, PacketGemUpgradeResult.class, 43, Side.CLIENT);
            channel.registerMessage(PacketDailyWeeklyRequest.Handler.class, PacketDailyWeeklyRequest.class, 44, Side.SERVER);
            channel.registerMessage(PacketDailyWeeklyOpen.Handler.class, PacketDailyWeeklyOpen.class, 45, Side.CLIENT);
            channel.registerMessage(PacketHexNpcHairApply.Handler.class, PacketHexNpcHairApply.class, 46, Side.SERVER);
            channel.registerMessage(PacketHexNpcHairSync.Handler.class, PacketHexNpcHairSync.class, 47, Side.CLIENT);
            channel.registerMessage(PacketHakiFinisherWindowSync.Handler.class, PacketHakiFinisherWindowSync.class, 48, Side.CLIENT);
            channel.registerMessage(PacketHakiFinisherInput.Handler.class, PacketHakiFinisherInput.class, 49, Side.SERVER);
            channel.registerMessage(PacketModernSwimmingInput.Handler.class, PacketModernSwimmingInput.class, 50, Side.SERVER);
            channel.registerMessage(PacketModernSwimmingState.Handler.class, PacketModernSwimmingState.class, 51, Side.CLIENT);
            channel.registerMessage(PacketSwordSkillAnimationRequest.Handler.class, PacketSwordSkillAnimationRequest.class, 52, Side.SERVER);
            channel.registerMessage(PacketSwordSkillAnimationSync.Handler.class, PacketSwordSkillAnimationSync.class, 53, Side.CLIENT);
            channel.registerMessage(PacketHakiCoatingHitFX.Handler.class, PacketHakiCoatingHitFX.class, 54, Side.CLIENT);
            channel.registerMessage(PacketEquipmentEnhancementResult.Handler.class, PacketEquipmentEnhancementResult.class, 55, Side.CLIENT);
            channel.registerMessage(PacketSurvivalGuiOpen.Handler.class, PacketSurvivalGuiOpen.class, 56, Side.CLIENT);
            channel.registerMessage(PacketSurvivalHudSync.Handler.class, PacketSurvivalHudSync.class, 57, Side.CLIENT);
            channel.registerMessage(PacketSurvivalGuiAction.Handler.class, PacketSurvivalGuiAction.class, 58, Side.SERVER);
            channel.registerMessage(PacketSurvivalTransformVisual.Handler.class, PacketSurvivalTransformVisual.class, 59, Side.CLIENT);
            channel.registerMessage(PacketConquerorHakiCast.Handler.class, PacketConquerorHakiCast.class, 60, Side.SERVER);
            channel.registerMessage(PacketConquerorHakiFX.Handler.class, PacketConquerorHakiFX.class, 61, Side.CLIENT);
            // The single point where CHANNEL becomes non-null, reached only after the last
            // registration has returned.
            CHANNEL = channel;
            System.out.println("[HexColorText] HexFracNet ready (packets 0-61; discriminator 31 reserved).");
        } catch (Throwable t) {
            // The unwrapped cause is stored before rethrowing, so later calls report the root
            // error rather than a reflective or initializer wrapper.
            initFailure = unwrap(t);
            System.err.println("[HexColorText] HexFracNet initialization failed. The shared channel was not published, so HexMasters and other packet features are disabled.");
            initFailure.printStackTrace();
            // This caller gets the wrapping RuntimeException; later callers get the
            // IllegalStateException from the initFailure check instead.
            throw new RuntimeException("HexFracNet initialization failed", initFailure);
        } finally {
            // Cleared on success and failure alike, so after a failure later calls reach the
            // initFailure check rather than the recursion error.
            initializing = false;
        }
    }

    /**
     * Pure read that never triggers init, so it is false both before initialisation and after a
     * failed one.
     */
    public static boolean isReady() { return CHANNEL != null; }

    public static SimpleNetworkWrapper requireChannel() {
        // Lazy initialisation: the first caller to see null builds the channel; if that fails,
        // init throws and this method lets the exception propagate.
        if (CHANNEL == null) init();
        if (CHANNEL == null) throw new IllegalStateException("HexFracNet is unavailable after initialization.");
        return CHANNEL;
    }

    /**
     * Peels off InvocationTargetException and ExceptionInInitializerError layers until it reaches
     * a throwable of another type or one without a cause. Example: an ExceptionInInitializerError
     * wrapping an InvocationTargetException wrapping a NullPointerException yields the
     * NullPointerException, while a bare InvocationTargetException with no cause is returned as
     * is.
     */
    private static Throwable unwrap(Throwable t) {
        Throwable cur = t;
        while (cur != null && cur.getCause() != null && (cur instanceof InvocationTargetException || cur instanceof ExceptionInInitializerError)) cur = cur.getCause();
        return cur == null ? t : cur;
    }
}
