/*
 * Stops a maid's isKnockDown and isRescuing flags from both being true by clearing the other flag
 * whenever one is turned on. One static set records the UUID of every maid with either flag on. A
 * UUID leaves the set only when the flag being turned off was the last of the two still true.
 */
package com.example.rescuemod.util;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Pose;

/**
 * 统一管理女仆倒地状态，确保 isKnockDown / isRescuing 的一致性。
 */
public class MaidStateHelper {
    /** 去重集合：只存 UUID */
    private static final Set<UUID> activeMaidUuids = new HashSet<>();

    public static Set<UUID> getActiveMaidUuids() {
        // Read-only view, so callers see later additions and removals but cannot change the set
        // themselves.
        return Collections.unmodifiableSet(activeMaidUuids);
    }

    /** 从追踪集合中清除 */
    public static void clearMaid(UUID uuid) {
        activeMaidUuids.remove(uuid);
    }
        
    public static void trackMaid(EntityMaid maid) {
        activeMaidUuids.add(maid.m_20148_());
    }

    /**
     * 设置女仆的倒地状态。
     */
    public static void setMaidKnockDown(EntityMaid maid, boolean enable) {
        maid.getPersistentData().m_128379_("isKnockDown", enable);
        if (enable) {
            maid.getPersistentData().m_128379_("isRescuing", false);
            maid.m_21573_().m_26573_();
            maid.m_21557_(true);
            maid.m_21837_(false);
            activeMaidUuids.add(maid.m_20148_());
        } else {
            // Also ends any player hold set by RescueStatePacket, drops the invulnerableTimer tag
            // and puts the maid back in the standing pose.
            maid.getPersistentData().m_128379_("isPlayerRescuing", false);
            maid.m_20331_(false);
            maid.getPersistentData().m_128473_("invulnerableTimer");
            maid.m_21557_(false);
            maid.m_20124_(Pose.STANDING);
            maid.m_21837_(false);
            // Stays tracked while isRescuing is still true.
            if (!maid.getPersistentData().m_128471_("isRescuing")) {
                activeMaidUuids.remove(maid.m_20148_());
            }
        }
    }

    /**
     * 设置女仆的救援状态。
     */
    public static void setMaidRescuing(EntityMaid maid, boolean enable) {
        maid.getPersistentData().m_128379_("isRescuing", enable);
        if (enable) {
            maid.getPersistentData().m_128379_("isKnockDown", false);
            maid.m_21573_().m_26573_();
            maid.m_21557_(true);
            maid.m_21837_(true);
            maid.m_20124_(Pose.STANDING);
            activeMaidUuids.add(maid.m_20148_());
        } else {
            maid.m_21557_(false);
            maid.m_21837_(false);
            if (!maid.getPersistentData().m_128471_("isKnockDown")) {
                activeMaidUuids.remove(maid.m_20148_());
            }
        }
    }
}
