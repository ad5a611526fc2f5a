/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.entity.ai.attributes.BaseAttributeMap;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class EntityLivingBase extends Entity {
    private final BaseAttributeMap attributeMap = new BaseAttributeMap();
    private final Map<Integer, PotionEffect> activePotions = new LinkedHashMap<Integer, PotionEffect>();
    private float health;
    private float absorption;
    private EntityLivingBase lastAttacker;
    protected ItemStack heldItem;
    public float field_70759_as, field_70758_at, field_70761_aq, field_70760_ar;
    public int field_70725_aQ, field_70737_aN, field_70172_ad;
    public float field_70702_br, field_70701_bs;

    public EntityLivingBase(World world) {
        super(world);
        attributeMap.func_111150_b(SharedMonsterAttributes.field_111267_a).func_111128_a(20.0D);
        attributeMap.func_111150_b(SharedMonsterAttributes.field_111263_d).func_111128_a(0.1D);
        attributeMap.func_111150_b(SharedMonsterAttributes.field_111264_e).func_111128_a(1.0D);
        health = 20.0F;
    }

    /** entityInit */
    @Override
    protected void func_70088_a() {}

    /** readEntityFromNBT */
    @Override
    public void func_70037_a(NBTTagCompound tag) {}

    /** writeEntityToNBT */
    @Override
    public void func_70014_b(NBTTagCompound tag) {}

    /** getHealth */
    public float func_110143_aJ() { return health; }

    /** setHealth */
    public void func_70606_j(float value) { health = Math.max(0.0F, Math.min(value, func_110138_aP())); }

    /** getMaxHealth */
    public float func_110138_aP() { return (float) attributeMap.func_111151_a(SharedMonsterAttributes.field_111267_a).func_111126_e(); }

    /** setAbsorptionAmount */
    public void func_110149_m(float value) { absorption = Math.max(0.0F, value); }

    /** getEntityAttribute */
    public IAttributeInstance func_110148_a(net.minecraft.entity.ai.attributes.IAttribute attribute) { return attributeMap.func_111151_a(attribute); }

    /** getAttributeMap */
    public BaseAttributeMap func_110140_aT() { return attributeMap; }

    /** getHeldItem */
    public ItemStack func_70694_bm() { return heldItem; }

    /** setCurrentItemOrArmor(0, stack) */
    public void func_70062_b(int slot, ItemStack stack) { if (slot == 0) heldItem = stack; }

    /** isInvisible */
    public boolean func_82150_aj() { return false; }

    /** canEntityBeSeen */
    public boolean func_70685_l(Entity other) { return other != null && other.field_70170_p == field_70170_p; }

    /** addPotionEffect */
    public void func_70690_d(PotionEffect effect) {
        PotionEffect old = activePotions.get(effect.func_76456_a());
        // An equal or stronger effect replaces the old one; the client merges them, keeping the
        // higher amplifier or, if equal, the longer duration.
        if (old == null || effect.func_76458_c() >= old.func_76458_c()) activePotions.put(effect.func_76456_a(), effect);
    }

    /** isPotionActive */
    public boolean func_82165_m(int id) { return activePotions.containsKey(id); }

    /** getActivePotionEffect */
    public PotionEffect func_70660_b(net.minecraft.potion.Potion potion) { return activePotions.get(potion.field_76415_H); }

    /** attackEntityFrom: Forge's attack, hurt and death events, as EntityLivingBase does. */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (field_70170_p != null && field_70170_p.field_72995_K) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (field_70128_L || health <= 0.0F) return false;
        if (source != null && source.func_76346_g() instanceof EntityLivingBase) lastAttacker = (EntityLivingBase) source.func_76346_g();
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        // Armor, Resistance and the hurt-immunity window are not applied; the client lowers the
        // damage by them before absorption takes its share.
        float dealt = Math.max(0.0F, hurt.ammount);
        float fromAbsorption = Math.min(absorption, dealt);
        absorption -= fromAbsorption;
        dealt -= fromAbsorption;
        if (dealt > 0.0F) {
            health = Math.max(0.0F, health - dealt);
            field_70737_aN = 10;
        }
        if (health <= 0.0F) func_70645_a(source);
        return true;
    }

    /** onDeath */
    public void func_70645_a(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        // Marked dead at once with no drops; the client drops loot here and removes the entity
        // after twenty ticks of death animation.
        field_70128_L = true;
    }

    /** onUpdate: posts the living update event and counts down potions. */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        field_70758_at = field_70759_as;
        if (field_70737_aN > 0) field_70737_aN--;
        java.util.Iterator<PotionEffect> it = activePotions.values().iterator();
        while (it.hasNext()) if (!it.next().tick()) it.remove();
        // Posted last, with cancellation ignored; the client posts it first and skips the update
        // when it is cancelled.
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this));
    }
}
