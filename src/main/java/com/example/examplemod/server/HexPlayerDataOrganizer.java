/*
 * Migrates a player's older NBT layout into the PlayerPersisted.HexColorText tree. scan() only
 * counts what is still legacy and what is already organized, without changing anything. organize()
 * merges the HexSkills and HexHakiMastery compounds into their sections, first from the runtime
 * entity data and then from PlayerPersisted. organizeMasters() moves every HexMaster or HexGodForm
 * key from both places into Masters. Each move deletes the source key and tallies it in a Result,
 * split by origin and by section.
 */
package com.example.examplemod.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Moves the legacy section compounds (in the entity data or in PlayerPersisted) into
 * PlayerPersisted.HexColorText.&lt;section&gt;, where the mod reads them. Master/God-form keys go to
 * PlayerPersisted.HexColorText.Masters.&lt;bucket&gt;[/&lt;master&gt;]. Every other key, which the mod reads flat,
 * stays where it is.
 */
public final class HexPlayerDataOrganizer {

    public static final String TAG_ROOT = "HexColorText";
    public static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    public static final String SECTION_MASTERS = "Masters";

    // Legacy compound name, section: the sections read through HexUnifiedNBT.persistentSectionWithLegacy
    // (HexSkillNBT, HakiMasteryData). A legacy compound's entries are merged into its section.
    private static final String[][] SECTIONS = new String[][] {
            {"HexSkills", "CustomSkills"},
            {"HexHakiMastery", "HakiMastery"}
    };
    /**
     * Matched by prefix, so any key that begins with either string, such as HexMasterPortrait or
     * HexGodForm_Goku, is treated as master data.
     */
    private static final String[] MASTER_PREFIXES = new String[] {"HexMaster", "HexGodForm"};

    private HexPlayerDataOrganizer() {}

    /**
     * Moved-key counts: runtime from the entity data, persistent from PlayerPersisted, and per
     * section name in first-seen order, for the log line.
     */
    public static final class Result {
        public int runtime;
        public int persistent;
        public final Map<String, Integer> sections = new LinkedHashMap<String, Integer>();

        public int total() { return runtime + persistent; }

        /**
         * With CustomSkills=1 then HakiMastery=2 recorded, this gives "CustomSkills=1,
         * HakiMastery=2"; an empty map gives "none".
         */
        public String sectionSummary() {
            if (sections.isEmpty()) return "none";
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Integer> e : sections.entrySet()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
            return sb.toString();
        }

        private void count(String section, boolean persisted) {
            if (persisted) persistent++; else runtime++;
            Integer n = sections.get(section);
            sections.put(section, n == null ? 1 : n + 1);
        }
    }

    /**
     * The legacy counts are legacy section compounds still at the top level. The organized counts
     * are entries under HexColorText, as countOrganized tallies them.
     */
    public static final class Scan {
        public int legacyRuntime;
        public int legacyPersistent;
        public int organizedRuntime;
        public int organizedPersistent;

        public int legacyTotal() { return legacyRuntime + legacyPersistent; }
    }

    public static Scan scan(EntityPlayer player) {
        Scan scan = new Scan();
        if (player == null) return scan;
        NBTTagCompound data = player.getEntityData();
        NBTTagCompound persisted = existingPersisted(data);
        scan.legacyRuntime = legacyKeys(data).size();
        scan.legacyPersistent = legacyKeys(persisted).size();
        scan.organizedRuntime = countOrganized(data);
        scan.organizedPersistent = countOrganized(persisted);
        return scan;
    }

    public static Result organize(EntityPlayer player) {
        Result result = new Result();
        if (player == null) return result;
        NBTTagCompound data = player.getEntityData();
        moveLegacy(player, data, false, result);
        NBTTagCompound persisted = existingPersisted(data);
        // The persisted pass runs only when PlayerPersisted already exists; without it there are
        // only runtime keys to move.
        if (persisted != null) moveLegacy(player, persisted, true, result);
        if (result.total() > 0) {
            System.out.println("[HexColorText] Organized " + result.total() + " Hex NBT entries for "
                    + player.func_70005_c_() + " (" + result.sectionSummary() + ")");
        }
        return result;
    }

    public static Result organizeMasters(EntityPlayer player) {
        Result result = new Result();
        if (player == null) return result;
        NBTTagCompound data = player.getEntityData();
        NBTTagCompound persisted = existingPersisted(data);
        List<String> runtimeKeys = masterKeys(data);
        List<String> persistentKeys = masterKeys(persisted);
        // Returns before PlayerPersisted is created, so a player with no master keys gets no empty
        // compounds.
        if (runtimeKeys.isEmpty() && persistentKeys.isEmpty()) return result;
        if (persisted == null) {
            persisted = new NBTTagCompound();
            data.func_74782_a(TAG_PLAYER_PERSISTED, persisted);
        }
        // child creates HexColorText and Masters when they are missing, and replaces a
        // non-compound value under either name with an empty compound.
        NBTTagCompound masters = child(child(persisted, TAG_ROOT), SECTION_MASTERS);
        moveMasters(data, runtimeKeys, masters, false, result);
        moveMasters(persisted, persistentKeys, masters, true, result);
        return result;
    }

    private static void moveMasters(NBTTagCompound from, List<String> keys, NBTTagCompound masters, boolean persisted, Result result) {
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            NBTBase value = from.func_74781_a(key);
            // Drops the leading "Hex" shared by both prefixes, then splits at the first
            // underscore. HexMaster_Roshi goes to bucket Master, entry Roshi. HexGodFormPortrait
            // has no underscore and is stored whole as Masters.GodFormPortrait.
            String rest = key.substring(3);
            int cut = rest.indexOf('_');
            String bucket = cut > 0 ? rest.substring(0, cut) : rest;
            String master = cut > 0 ? rest.substring(cut + 1) : "";
            if (master.length() > 0) {
                // Runtime keys are moved before persisted ones, so on a clash the persisted value
                // wins. child turns a plain bucket value into a compound, and a plain write later
                // replaces a whole bucket compound.
                child(masters, bucket).func_74782_a(master, value);
            } else {
                masters.func_74782_a(bucket, value);
            }
            // keys is a separate list collected beforehand, so removing from the source does not
            // disturb this loop.
            from.func_82580_o(key);
            result.count(SECTION_MASTERS + "." + bucket, persisted);
        }
    }

    private static void moveLegacy(EntityPlayer player, NBTTagCompound from, boolean persisted, Result result) {
        List<String> keys = legacyKeys(from);
        if (keys.isEmpty()) return;
        // Routing is installed only when there is something to move; the returned compound is the
        // root the sections go under.
        NBTTagCompound root = HexUnifiedNBT.installPersistentRouting(player);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // sectionFor cannot give -1 here, because legacyKeys admits only names listed in
            // SECTIONS.
            String section = SECTIONS[sectionFor(key)][1];
            NBTTagCompound target = child(root, section);
            NBTTagCompound legacy = from.func_74775_l(key);
            Iterator it = legacy.func_150296_c().iterator();
            while (it.hasNext()) {
                String sub = String.valueOf(it.next());
                // On a clash the organized entry is kept, and the legacy copy is lost when its
                // compound is removed.
                if (!target.func_74764_b(sub)) target.func_74782_a(sub, legacy.func_74781_a(sub));
            }
            from.func_82580_o(key);
            result.count(section, persisted);
        }
    }

    private static int sectionFor(String key) {
        for (int i = 0; i < SECTIONS.length; i++) {
            if (key.equals(SECTIONS[i][0])) return i;
        }
        return -1;
    }

    private static boolean isMasterKey(String key) {
        for (int i = 0; i < MASTER_PREFIXES.length; i++) {
            if (key.startsWith(MASTER_PREFIXES[i])) return true;
        }
        return false;
    }

    /** The legacy section compounds that organize() moves. */
    private static List<String> legacyKeys(NBTTagCompound tag) {
        List<String> out = new ArrayList<String>();
        if (tag == null) return out;
        Iterator it = tag.func_150296_c().iterator();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            // A legacy name that holds a non-compound value is neither counted nor moved.
            if (sectionFor(key) >= 0 && tag.func_150297_b(key, 10)) out.add(key);
        }
        return out;
    }

    private static List<String> masterKeys(NBTTagCompound tag) {
        List<String> out = new ArrayList<String>();
        if (tag == null) return out;
        Iterator it = tag.func_150296_c().iterator();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            if (isMasterKey(key)) out.add(key);
        }
        return out;
    }

    private static int countOrganized(NBTTagCompound tag) {
        if (tag == null || !tag.func_150297_b(TAG_ROOT, 10)) return 0;
        NBTTagCompound root = tag.func_74775_l(TAG_ROOT);
        int count = 0;
        Iterator it = root.func_150296_c().iterator();
        while (it.hasNext()) {
            NBTBase section = root.func_74781_a(String.valueOf(it.next()));
            // A compound section counts its entries and any other value counts one. HexColorText
            // {CustomSkills{a,b}, Masters{Master{x}}} gives 2 + 1 = 3, because each Masters bucket
            // counts once.
            count += section instanceof NBTTagCompound ? ((NBTTagCompound) section).func_150296_c().size() : 1;
        }
        return count;
    }

    /**
     * Package-visible so that HexMasterData finds the same block. Gives null, without creating
     * anything, when PlayerPersisted is missing or is not a compound.
     */
    static NBTTagCompound existingPersisted(NBTTagCompound data) {
        return data != null && data.func_150297_b(TAG_PLAYER_PERSISTED, 10) ? data.func_74775_l(TAG_PLAYER_PERSISTED) : null;
    }

    /**
     * Get-or-create: a missing key, or one holding a non-compound value, is replaced by an empty
     * compound. parent must not be null.
     */
    static NBTTagCompound child(NBTTagCompound parent, String key) {
        if (!parent.func_150297_b(key, 10)) parent.func_74782_a(key, new NBTTagCompound());
        return parent.func_74775_l(key);
    }
}
