// Stand-in for the maid mod's bauble inventory (Minecraft 1.20.1): the equipped baubles and their stacks.
package com.github.tartaricacid.touhoulittlemaid.inventory.handler;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiPredicate;

import net.minecraft.world.item.ItemStack;

public class BaubleItemHandler {
    private final Map<IMaidBauble, ItemStack> equipped = new LinkedHashMap<>();

    public void equip(IMaidBauble bauble, ItemStack stack) { equipped.put(bauble, stack); }

    /** True once the test holds for an equipped bauble. */
    public boolean fireEvent(BiPredicate<IMaidBauble, ItemStack> test) {
        return equipped.entrySet().stream().anyMatch(e -> test.test(e.getKey(), e.getValue()));
    }
}
