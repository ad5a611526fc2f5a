/*
 * Builds an immutable Snapshot of the six JRMC attributes and the release percent from
 * PlayerPersisted, or null when the player or that compound is absent. The multiplier is always
 * 1.0, so getStatEffective scales by release alone.
 */
package com.example.examplemod.server;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * A read of the player's six JRMC attributes and release from the PlayerPersisted block.
 */
public final class HexPlayerStats {

    private HexPlayerStats() {
    }

    public static Snapshot snapshot(EntityPlayer player) {
        if (player == null || !player.getEntityData().func_150297_b("PlayerPersisted", 10)) return null;
        NBTTagCompound p = player.getEntityData().func_74775_l("PlayerPersisted");
        return new Snapshot(stat(p, "jrmcStrI", "jrmcStr"), stat(p, "jrmcDexI", "jrmcDex"), stat(p, "jrmcCnsI", "jrmcCns"),
                stat(p, "jrmcWilI", "jrmcWil"), stat(p, "jrmcIntI", "jrmcInt"), stat(p, "jrmcCncI", "jrmcCnc"),
                p.func_74764_b("jrmcRelease") ? p.func_74762_e("jrmcRelease") : 100, 1.0D, "PlayerPersisted");
    }

    private static int stat(NBTTagCompound p, String key, String legacyKey) {
        return Math.max(0, p.func_74764_b(key) ? p.func_74762_e(key) : p.func_74762_e(legacyKey));
    }

    public static final class Snapshot {
        public final int str, dex, con, wil, mnd, spi;
        public final int release;
        public final double currentMulti;
        public final String source;

        Snapshot(int str, int dex, int con, int wil, int mnd, int spi, int release, double currentMulti, String source) {
            this.str = str; this.dex = dex; this.con = con; this.wil = wil; this.mnd = mnd; this.spi = spi;
            this.release = release;
            this.currentMulti = currentMulti;
            this.source = source;
        }

        /** The attribute as it acts now: scaled by the form multiplier and the release percent. */
        public double getStatEffective(String name) {
            String n = name == null ? "" : name.toLowerCase();
            int base = "str".equals(n) ? str : "dex".equals(n) ? dex : "con".equals(n) ? con
                    : "wil".equals(n) ? wil : "mnd".equals(n) ? mnd : "spi".equals(n) ? spi : 0;
            // str 200 with release 50 gives 200 * 1.0 * 0.5 = 100.0; an unknown or null name gives
            // 0.
            return base * currentMulti * (release / 100.0D);
        }
    }
}
