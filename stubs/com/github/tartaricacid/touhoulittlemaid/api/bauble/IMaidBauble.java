// Stand-in for the maid mod's bauble interface (Minecraft 1.20.1).
package com.github.tartaricacid.touhoulittlemaid.api.bauble;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public interface IMaidBauble {
    /** Returns true when the bauble handles the maid's death. */
    default boolean onDeath(EntityMaid maid, ItemStack baubleItem, DamageSource source) { return false; }
}
