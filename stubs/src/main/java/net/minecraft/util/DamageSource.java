/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

public class DamageSource {
    public static final DamageSource field_76380_i = new DamageSource("outOfWorld").func_76348_h();
    public static final DamageSource field_76377_j = new DamageSource("generic").func_76348_h();

    public String field_76373_n;

    public DamageSource(String type) { this.field_76373_n = type; }

    /** getDamageType */
    public String func_76355_l() { return field_76373_n; }
    /** getEntity: the one who is responsible */
    public Entity func_76346_g() { return null; }
    /** getSourceOfDamage: the direct entity */
    public Entity func_76364_f() { return func_76346_g(); }
    /** setDamageBypassesArmor: the host has no armour to bypass */
    public DamageSource func_76348_h() { return this; }
    /** setDamageIsAbsolute: the host has no resistance to skip */
    public DamageSource func_82726_p() { return this; }

    /** getDeathMessage */
    public IChatComponent func_151519_b(EntityLivingBase victim) {
        // Plain text here; Minecraft builds a translated death.attack message.
        return new ChatComponentText(victim.func_70005_c_() + " died (" + field_76373_n + ")");
    }
}
