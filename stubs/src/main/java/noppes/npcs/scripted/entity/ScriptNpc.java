/** Stand-in for CustomNPCs' script wrapper of an NPC, with only the members the mod reflects on. */
package noppes.npcs.scripted.entity;

import noppes.npcs.entity.EntityCustomNpc;

public class ScriptNpc {
    private final EntityCustomNpc npc;

    public ScriptNpc(EntityCustomNpc npc) { this.npc = npc; }

    public void setName(String name) { npc.name = name; }
    public float getMeleeStrength() { return npc.meleeStrength; }
    public void setMeleeStrength(float value) { npc.meleeStrength = value; }
    public float getMaxHealth() { return npc.func_110138_aP(); }
    public void setMaxHealth(float value) { npc.setMaxHealth(value); }
    public void setHealth(float value) { npc.func_70606_j(value); }
    public float getCombatRegen() { return npc.combatRegen; }
    public void setCombatRegen(float value) { npc.combatRegen = value; }
    public void setMeleeSpeed(int value) { npc.meleeSpeed = value; }
    public void setMeleeResistance(float value) { npc.meleeResistance = value; }
    public void setTempData(String key, Object value) { npc.tempData.put(key, value); }
    /**
     * updateClient does nothing here; in CustomNPCs it resends the NPC's data to watching clients.
     */
    public void updateClient() {}
}
