// Stand-in for the maid mod's MaidAndItemTransformEvent (Minecraft 1.20.1): a maid turned into an item or back.
package com.github.tartaricacid.touhoulittlemaid.api.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.eventbus.api.Event;

public class MaidAndItemTransformEvent extends Event {
    /** Posted when a maid comes back from an item, with the data the item kept. */
    public static class ToMaid extends MaidAndItemTransformEvent {
        private final EntityMaid maid;
        private final CompoundTag data;

        public ToMaid(EntityMaid maid, CompoundTag data) {
            this.maid = maid;
            this.data = data;
        }

        public EntityMaid getMaid() { return maid; }

        public CompoundTag getData() { return data; }
    }
}
