package com.example.examplemod.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Lore pages of an item: pages stored on the item (tag "HexLorePages", a list of compounds whose "Lines" list
 * holds the page's lines)
 * and pages that registered providers build for a stack and a player.
 */
public final class LorePagesAPI {
    public static final String TAG_PAGES = "HexLorePages";

    public interface Provider {
        /** The pages for this stack, or null when the provider has none. */
        List<List<String>> getPages(ItemStack stack, EntityPlayer player);
    }

    /**
     * Guarded by the class lock: registerProvider is synchronized on it, and getPages copies under
     * it.
     */
    private static final List<Provider> PROVIDERS = new ArrayList<Provider>();

    private LorePagesAPI() {
    }

    public static synchronized void registerProvider(Provider provider) {
        // Null and a provider already present by equals are ignored, so registering twice adds its
        // pages once.
        if (provider != null && !PROVIDERS.contains(provider)) PROVIDERS.add(provider);
    }

    /** The pages stored on the item; never null. */
    public static List<List<String>> readPagesFromNBT(ItemStack stack) {
        List<List<String>> pages = new ArrayList<List<String>>();
        if (stack == null || !stack.func_77942_o()) return pages;
        NBTTagCompound tag = stack.func_77978_p();
        // A value of another type under the key reads as no pages.
        if (!tag.func_150297_b(TAG_PAGES, 9)) return pages;
        NBTTagList list = tag.func_150295_c(TAG_PAGES, 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagList lines = list.func_150305_b(i).func_150295_c("Lines", 8);
            List<String> page = new ArrayList<String>();
            for (int j = 0; j < lines.func_74745_c(); j++) page.add(lines.func_150307_f(j));
            pages.add(page);
        }
        return pages;
    }

    /** The stored pages followed by the pages of every provider; never null. */
    public static List<List<String>> getPages(ItemStack stack, EntityPlayer player) {
        List<List<String>> pages = readPagesFromNBT(stack);
        List<Provider> providers;
        synchronized (LorePagesAPI.class) {
            // Providers run on a copy outside the lock, so one may register another without
            // changing the list being walked, and other threads wait only for the copy.
            providers = new ArrayList<Provider>(PROVIDERS);
        }
        // Provider pages follow the stored ones, in registration order.
        for (int i = 0; i < providers.size(); i++) {
            try {
                List<List<String>> more = providers.get(i).getPages(stack, player);
                if (more != null) pages.addAll(more);
            } catch (Throwable t) {
                System.out.println("[HexColorText] Lore provider failed: " + t);
            }
        }
        return pages;
    }
}
