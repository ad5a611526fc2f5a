package com.example.examplemod.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/** Socket data on items: each socket keeps the gem put in it as a stored GemStack compound. */
public final class HexSocketAPI {

    public static final String TAG_GEM_STACK = "GemStack";

    private HexSocketAPI() {}

    /**
     * Removes the stored GemStack entries that no longer hold a gem (no id or a count of 0), anywhere in
     * the item's NBT. Returns how many were removed.
     */
    public static int trimStoredGemStacks(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) return 0;
        return trim(stack.func_77978_p());
    }

    private static int trim(NBTBase tag) {
        int trimmed = 0;
        if (tag instanceof NBTTagList) {
            NBTTagList list = (NBTTagList) tag;
            // Lists are searched entry by entry and never shortened; only compounds inside them
            // lose keys.
            for (int i = 0; i < list.func_74745_c(); i++) trimmed += trim(list.func_150305_b(i));
            return trimmed;
        }
        if (!(tag instanceof NBTTagCompound)) return 0;
        NBTTagCompound compound = (NBTTagCompound) tag;
        List<String> keys = new ArrayList<String>();
        // Keys are copied first, since removing a tag while walking the compound's own key set
        // would break the iteration.
        Iterator it = compound.func_150296_c().iterator();
        while (it.hasNext()) keys.add(String.valueOf(it.next()));
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            NBTBase value = compound.func_74781_a(key);
            // Only a compound under GemStack is checked; a GemStack that still holds a gem is
            // searched inside for empty ones.
            if (TAG_GEM_STACK.equals(key) && value instanceof NBTTagCompound && isEmptyStack((NBTTagCompound) value)) {
                compound.func_82580_o(key);
                trimmed++;
            } else {
                trimmed += trim(value);
            }
        }
        return trimmed;
    }

    private static boolean isEmptyStack(NBTTagCompound gem) {
        // A negative count is empty too.
        return !gem.func_74764_b("id") || gem.func_74771_c("Count") <= 0;
    }
}
