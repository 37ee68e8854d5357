// Stand-in for the maid mod's undying totem bauble (Minecraft 1.20.1): uses one totem to keep her alive at 1 health.
package com.github.tartaricacid.touhoulittlemaid.item.bauble;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public class UndyingTotemBauble implements IMaidBauble {
    @Override
    public boolean onDeath(EntityMaid maid, ItemStack baubleItem, DamageSource source) {
        if (baubleItem.m_41613_() <= 0) return false;
        baubleItem.m_41774_(1);
        maid.m_21153_(1.0f);
        return true;
    }
}
