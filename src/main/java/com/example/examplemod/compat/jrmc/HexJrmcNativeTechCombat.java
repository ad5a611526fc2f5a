package com.example.examplemod.compat.jrmc;

import com.example.examplemod.server.DbcNativeMeleeKiReductionHandler;
import com.example.examplemod.server.HexDBCPlayerEnergy;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/**
 * The JRMC side of a Hex Tech cast: the tech's full-charge damage and Ki cost (the values the JRMC tech GUI
 * shows, {@link HexJrmcSkillValues}) scaled by the packet's release percent, with the Ki reserved before the
 * cast and refunded if the cast does not fire.
 */
public final class HexJrmcNativeTechCombat {

    private HexJrmcNativeTechCombat() {
    }

    /**
     * Returns null for a null player or tech, or when Ki is short; otherwise the Ki is already
     * taken and the caller must commit or refund.
     */
    public static Reservation reserve(EntityPlayerMP player, String tech, int packetPower, String displayName) {
        if (player == null || tech == null) return null;
        // The percent is clamped to 1..100, so zero or negative power still casts at 1%; 50 gives
        // factor 0.5.
        int percent = packetPower < 1 ? 1 : Math.min(100, packetPower);
        double factor = percent / 100.0;
        double damage = HexJrmcSkillValues.fullChargeDamage(player, tech) * factor;
        // Rounded after scaling: a full cost of 3000 at 37% gives 1110.
        int kiCost = (int) Math.round(HexJrmcSkillValues.fullChargeKiCost(player, tech) * factor);
        int ki = HexDBCPlayerEnergy.getKiCurrentLive(player);
        // A negative Ki reading or a zero cost takes nothing, and kiCost is set to 0 so a refund
        // adds nothing.
        if (ki >= 0 && kiCost > 0) {
            // If Ki is short, only a chat message is sent, no Ki is taken and null is returned.
            if (ki < kiCost) {
                player.func_145747_a(new ChatComponentText("§5[HexTech] §f" + displayName + " §cneeds §f" + kiCost + "§c Ki. §7Current: §f" + ki + "§7."));
                return null;
            }
            // Ki is taken before the cast, so two casts cannot both spend the same Ki.
            HexDBCPlayerEnergy.setKiCurrentLive(player, ki - kiCost);
        } else {
            kiCost = 0;
        }
        return new Reservation(player, kiCost, new Calculation(damage, factor));
    }

    public static final class Calculation {
        public final double damage;
        public final double packetPowerFactor;

        Calculation(double damage, double packetPowerFactor) {
            this.damage = damage;
            this.packetPowerFactor = packetPowerFactor;
        }
    }

    public static final class Reservation {
        public final Calculation calculation;
        private final EntityPlayerMP player;
        private final int kiCost;
        /**
         * Whichever of commit or refund comes first wins; the other, and any repeat, does nothing.
         */
        private boolean settled;

        Reservation(EntityPlayerMP player, int kiCost, Calculation calculation) {
            this.player = player;
            this.kiCost = kiCost;
            this.calculation = calculation;
        }

        /** The cast fired: the reserved Ki stays spent, and counts as an already-reduced Hex cost. */
        public void commit() {
            if (settled) return;
            settled = true;
            // Records the spend even when it is 0.
            DbcNativeMeleeKiReductionHandler.recordHexSkillKiSpend(player, kiCost);
        }

        /** The cast did not fire: the reserved Ki goes back. */
        public void refund() {
            if (settled) return;
            settled = true;
            // Adds to the Ki as it is now rather than restoring the old value, so changes since
            // the reservation are kept.
            if (kiCost > 0) HexDBCPlayerEnergy.setKiCurrentLive(player, HexDBCPlayerEnergy.getKiCurrentLive(player) + kiCost);
        }
    }
}
