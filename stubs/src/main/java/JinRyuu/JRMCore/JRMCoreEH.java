/**
 * Stand-in for JRMCore's event handler: a player's melee hit with Ki Fist learned (jrmcSSlts "KF<n>", level n+1)
 * costs 20 Ki a level, drained from jrmcEnrgy as DBC drains it while the hit lands. A DBC attack on a non-player
 * target lands through damageEntity, JRMCore's own final damage step.
 */
package JinRyuu.JRMCore;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class JRMCoreEH {
    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        if (!"player".equals(event.source.func_76355_l()) || !(event.source.func_76346_g() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.source.func_76346_g();
        int level = 0;
        for (String entry : JRMCoreH.getString(player, "jrmcSSlts").split(",")) {
            if (entry.trim().startsWith("KF")) level = Integer.parseInt(entry.trim().substring(2)) + 1;
        }
        if (level <= 0) return;
        JRMCoreH.setInt(Math.max(0, JRMCoreH.getInt(player, "jrmcEnrgy") - 20 * level), player, "jrmcEnrgy");
    }

    /** JRMCore's final damage to a non-player target: the target loses the amount from its health. */
    public void damageEntity(EntityLivingBase target, DamageSource source, float amount) {
        target.func_70606_j(target.func_110143_aJ() - amount);
    }
}
