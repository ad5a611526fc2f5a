/*
 * Runs an enhancement recipe that takes exactly three items in a nine-slot grid, picks one as the
 * main item and asks HexEquipmentEnhancement whether the other two can be combined into it. The
 * recipe's output is a pending stack built from the main item alone. The roll happens later, when
 * CraftHandler sees a pending result crafted outside a world whose field_72995_K flag is set. It
 * then re-runs findMatch on the grid, calls attempt with the stored chance, and reports the
 * outcome by chat, sound and a network packet. register must be called to add both the recipe and
 * its handler.
 */
package com.example.examplemod.recipe;

import com.example.examplemod.beams.RarityDetect;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketEquipmentEnhancementResult;
import com.example.examplemod.server.HexEnhancementResult;
import com.example.examplemod.server.HexEquipmentEnhancement;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.registry.GameRegistry;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

/**
 * Enhancement recipe: exactly three items in a 3x3 crafting grid.
 *
 * <ul>
 *     <li>One item is chosen as the main item; the output is built from it.</li>
 *     <li>The other two items, taken in grid order after the main one, are the donors.</li>
 *     <li>The actual enhancement roll happens when the result is crafted.</li>
 * </ul>
 */
public final class HexEquipmentEnhancementRecipe implements IRecipe {

    /**
     * Guards register so repeated calls add neither the recipe nor the handler twice; the method
     * is synchronized so two concurrent callers cannot both see false.
     */
    private static boolean registered;

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        GameRegistry.addRecipe(new HexEquipmentEnhancementRecipe());
        FMLCommonHandler.instance().bus().register(new CraftHandler());
    }

    @Override
    public boolean func_77569_a(InventoryCrafting inv, World world) {
        // Matching and output both go through findMatch, so any grid that yields an output also
        // passes this check.
        return findMatch(inv) != null;
    }

    @Override
    public ItemStack func_77572_b(InventoryCrafting inv) {
        RecipeMatch match = findMatch(inv);
        // Only the main item feeds the output; the donors are checked in findMatch but are not
        // passed on here.
        return match == null ? null : HexEquipmentEnhancement.makePendingOutput(match.main);
    }

    @Override
    public int func_77570_a() {
        // Three is the number of items the grid must hold.
        return 3;
    }

    @Override
    public ItemStack func_77571_b() {
        // There is no fixed output, because the result is built from whichever main item is in the
        // grid.
        return null;
    }

    private static RecipeMatch findMatch(InventoryCrafting inv) {
        // Only nine-slot grids qualify, so a smaller grid never matches.
        if (inv == null || inv.func_70302_i_() != 9) return null;
        ItemStack[] candidate = new ItemStack[3];
        int[] source = new int[3];
        int filled = 0;
        for (int i = 0; i < inv.func_70302_i_(); i++) {
            ItemStack in = inv.func_70301_a(i);
            if (in == null) continue;
            // A fourth non-empty slot, or a stack whose count is not positive, rejects the whole
            // grid at once.
            if (filled >= 3 || in.field_77994_a <= 0) return null;
            candidate[filled] = in;
            source[filled] = i;
            filled++;
        }
        if (filled != 3) return null;
        int mainIndex = chooseMainIndex(candidate, source);
        ItemStack main = candidate[mainIndex];
        // Donors are the other two candidates in grid order, wrapping around: with mainIndex 1,
        // the first donor is candidate 2 and the second is candidate 0.
        ItemStack firstDonor = candidate[(mainIndex + 1) % 3];
        ItemStack secondDonor = candidate[(mainIndex + 2) % 3];
        if (!HexEquipmentEnhancement.canCombine(main, firstDonor, secondDonor)) return null;
        return new RecipeMatch(main);
    }

    /**
     * Main-item selection.
     *
     * <ol>
     *   <li>Highest current enhancement level wins.</li>
     *   <li>If levels tie, the highest rarity wins.</li>
     *   <li>If that still ties and one candidate sits in the centre slot
     *       (slot 4), that candidate is chosen.</li>
     *   <li>Finally, prefer the candidate with more NBT data.</li>
     * </ol>
     */
    private static int chooseMainIndex(ItemStack[] candidate, int[] source) {
        if (candidate == null || source == null) return 0;
        // Example: levels 5, 5, 3 with ranks 40, 40, 50 give top 5 and topRarity 40, so the third
        // item is out despite its rarity. If candidate 1 sits in slot 4 it wins; otherwise the
        // higher preservationScore of candidates 0 and 1 wins.
        int top = -1;
        for (int i = 0; i < 3; i++) {
            top = Math.max(top, HexEquipmentEnhancement.getLevel(candidate[i]));
        }
        int topRarity = Integer.MIN_VALUE;
        for (int i = 0; i < 3; i++) {
            if (HexEquipmentEnhancement.getLevel(candidate[i]) == top) {
                topRarity = Math.max(topRarity, rarityRank(candidate[i]));
            }
        }
        for (int i = 0; i < 3; i++) {
            if (source[i] == 4
                    && HexEquipmentEnhancement.getLevel(candidate[i]) == top
                    && rarityRank(candidate[i]) == topRarity) {
                return i;
            }
        }
        int best = -1;
        int bestScore = Integer.MIN_VALUE;
        for (int i = 0; i < 3; i++) {
            if (HexEquipmentEnhancement.getLevel(candidate[i]) != top) continue;
            if (rarityRank(candidate[i]) != topRarity) continue;
            int score = preservationScore(candidate[i]);
            // Strict greater-than keeps the earliest candidate when scores are equal.
            if (best < 0 || score > bestScore) {
                best = i;
                bestScore = score;
            }
        }
        return best < 0 ? 0 : best;
    }

    private static int rarityRank(ItemStack stack) {
        String tag = "";
        // If detection throws, the tag stays empty and ranks 0, the same as an unknown tag.
        try {
            tag = RarityDetect.fromStack(stack);
            if (tag == null) tag = "";
            // Normalising folds spelling variants together: "E-Tech" becomes "e_tech" and ranks
            // 80, while "Effervescent+" becomes "effervescent+" and ranks 110.
            tag = tag.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        } catch (Throwable ignored) {
        }
        if ("black".equals(tag)) return 120;
        if ("effervescent_".equals(tag) || "effervescent+".equals(tag) || "effervescentplus".equals(tag)) return 110;
        if ("effervescent".equals(tag)) return 100;
        if ("glitch".equals(tag)) return 90;
        if ("etech".equals(tag) || "e_tech".equals(tag)) return 80;
        if ("seraph".equals(tag)) return 70;
        if ("pearlescent".equals(tag)) return 60;
        if ("legendary".equals(tag)) return 50;
        if ("epic".equals(tag)) return 40;
        if ("rare".equals(tag)) return 30;
        if ("uncommon".equals(tag)) return 20;
        if ("common".equals(tag)) return 10;
        return 0;
    }

    private static int preservationScore(ItemStack stack) {
        if (stack == null) return -1;
        int score = 0;
        try {
            if (stack.func_77942_o() && stack.func_77978_p() != null) {
                String blob = stack.func_77978_p().toString();
                // Tag length counts for at most 200000, so the HexGems and RPGCore bonuses each
                // outweigh any length difference. The argument 10 is the NBT compound type id.
                score += Math.min(200000, blob == null ? 0 : blob.length());
                if (stack.func_77978_p().func_150297_b("HexGems", 10)) score += 500000;
                if (stack.func_77978_p().func_150297_b("RPGCore", 10)) score += 300000;
                if (stack.func_77978_p().func_150297_b("HexColorText", 10)) score += 200000;
                if (stack.func_77978_p().func_150297_b("display", 10)) score += 50000;
            }
        } catch (Throwable ignored) {
        }
        // A stack with no tag scores 0, which is above the -1 given to a null stack.
        return score;
    }

    /**
     * Holds only the main item, since callers need nothing else from a match.
     */
    private static final class RecipeMatch {
        final ItemStack main;
        RecipeMatch(ItemStack main) { this.main = main; }
    }

    public static final class CraftHandler {
        @SubscribeEvent
        public void onCraft(PlayerEvent.ItemCraftedEvent event) {
            if (event == null || event.player == null || event.crafting == null) return;
            if (event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K) return;
            // Only outputs carrying the pending mark are handled; ordinary crafts pass through
            // untouched.
            if (!HexEquipmentEnhancement.isPending(event.crafting)) return;

            // The grid is validated again at craft time. If it no longer matches, the pending mark
            // is cleared and no roll happens.
            RecipeMatch match = event.craftMatrix instanceof InventoryCrafting
                    ? findMatch((InventoryCrafting) event.craftMatrix)
                    : null;
            if (match == null) {
                HexEquipmentEnhancement.clearPending(event.crafting);
                return;
            }

            ItemStack out = event.crafting;
            // Level and chance are read before clearPending runs on the output. current is kept
            // for the failure message.
            int current = HexEquipmentEnhancement.getLevel(out);
            double chance = HexEquipmentEnhancement.getPendingChance(out);
            HexEquipmentEnhancement.clearPending(out);

            HexEnhancementResult result = HexEquipmentEnhancement.attempt(event.player, out, chance);
            // The crafted result is forced to a single item, whatever count attempt left on it.
            out.field_77994_a = 1;

            if (result.isSuccess()) {
                event.player.func_145747_a(new ChatComponentText(
                        "\u00a76[Enhance] \u00a7aSuccess! \u00a7f+" + result.getOldLevel()
                        + " \u00a77\u2192 \u00a7e+" + result.getNewLevel()
                        + " \u00a78(" + format(result.getChancePercent()) + "% chance)"));
                event.player.field_70170_p.func_72956_a(event.player, "random.levelup", 0.9F, 1.35F);
            } else {
                event.player.func_145747_a(new ChatComponentText(
                        "\u00a76[Enhance] \u00a7cFailed. \u00a77The main item stayed at \u00a7f+" + current
                        + "\u00a77; both donors were consumed. \u00a78("
                        + format(result.getChancePercent()) + "% chance)"));
                event.player.field_70170_p.func_72956_a(event.player, "random.anvil_land", 0.65F, 0.72F);
            }

            // For server players, func_70296_d and func_75142_b are called on the inventory and
            // the open container before the result packet is sent. An exception from sending is
            // swallowed, so the roll and the chat message stand.
            if (event.player instanceof EntityPlayerMP) {
                EntityPlayerMP mp = (EntityPlayerMP) event.player;
                mp.field_71071_by.func_70296_d();
                mp.field_71069_bz.func_75142_b();
                try {
                    HexFracNet.requireChannel().sendTo(new PacketEquipmentEnhancementResult(
                            result.isSuccess(), result.getOldLevel(), result.getNewLevel(),
                            result.getChancePercent()), mp);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static String format(double value) {
        // Near-whole values print without decimals, so 40.000001 gives "40".
        if (Math.abs(value - Math.rint(value)) < 0.00001D) {
            return String.valueOf((int) Math.rint(value));
        }
        // Other values get two decimals with trailing zeros stripped: 12.5 becomes "12.50", then
        // "12.5", and 33.333 becomes "33.33".
        String s = String.format(Locale.ROOT, "%.2f", value);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }
}
