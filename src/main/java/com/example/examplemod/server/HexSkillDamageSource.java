/*
 * A damage source that carries a skill name and an optional variant name for Hex skills, and
 * builds a colored death message from victim, attacker and skill label. Missing inputs fall back
 * to defaults: "hexskill" for the type, "Hex Skill" for the skill, and an empty variant.
 */
package com.example.examplemod.server;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.IChatComponent;

public final class HexSkillDamageSource extends EntityDamageSource {
    private final String skillName;
    private final String variantName;

    public HexSkillDamageSource(String damageType, Entity attacker, String skillName, String variantName) {
        super(damageType == null || damageType.length() <= 0 ? "hexskill" : damageType, attacker);
        this.skillName = skillName == null || skillName.length() <= 0 ? "Hex Skill" : skillName;
        // A null variant becomes empty, so the death message's length check never sees null.
        this.variantName = variantName == null ? "" : variantName;
    }

    public String getSkillName() {
        return skillName;
    }

    public String getVariantName() {
        return variantName;
    }

    @Override
    public IChatComponent func_151519_b(EntityLivingBase victim) {
        String victimName = victim == null ? "Someone" : victim.func_70005_c_();
        Entity attacker = func_76364_f();
        String attackerName = attacker == null ? "unknown" : attacker.func_70005_c_();
        String label = skillName;
        if (variantName.length() > 0) {
            label = label + " - " + variantName;
        }
        return new ChatComponentText("\u00a7c" + victimName
                + " \u00a77was defeated by \u00a7f" + attackerName
                + "\u00a77's \u00a76" + label + "\u00a77.");
    }
}
