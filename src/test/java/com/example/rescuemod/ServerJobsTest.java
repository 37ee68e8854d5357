/*
 * Exercises the server jobs around downed maids, each case on a fresh TestHost, reading persistent
 * tags and ClientRescueData directly. The cases are: a maid saved while down rejoining; free maids
 * reviving downed ones with progress sent to the client; the auto-rescue switch; death when the
 * timer runs out and the totem save; health kept when a maid comes back from an item; and a
 * discarded maid being forgotten.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.*;

import com.example.rescuemod.client.ClientRescueData;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.util.MaidStateHelper;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAndItemTransformEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.UndyingTotemBauble;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

class ServerJobsTest {

    @Test
    void maidSavedKnockedDownIsRestoredOnJoin() {
        TestHost host = new TestHost();
        EntityMaid maid = new EntityMaid(host.level);
        CompoundTag data = maid.getPersistentData();
        data.m_128379_("isKnockDown", true);
        data.m_128405_("knockDownTimer", 0);
        data.m_128405_("rescueTick", 30);
        // The saved state has a used-up timer and leftover rescue tags.
        data.m_128405_("assignedRescueMaidId", 99);
        host.level.m_7967_(maid);

        // Joining tracks her UUID, sets health to 1, restarts the full timer, drops the leftover
        // tags and syncs {duration, 0} to the client.
        int duration = RescueConfig.MAID_KNOCKDOWN_DURATION.get();
        assertTrue(MaidStateHelper.getActiveMaidUuids().contains(maid.m_20148_()));
        assertEquals(1f, maid.m_21223_());
        assertEquals(duration, data.m_128451_("knockDownTimer"));
        assertFalse(data.m_128441_("rescueTick"));
        assertFalse(data.m_128441_("assignedRescueMaidId"));
        assertArrayEquals(new int[] {duration, 0}, ClientRescueData.DOWNED_MAIDS.get(maid.m_19879_()));
    }

    @Test
    void freeMaidRescuesDownedMaid() {
        TestHost host = new TestHost();
        EntityMaid downed = host.maid(0, true);
        EntityMaid helper = host.maid(5, false);
        int ticks = RescueConfig.MAID_RESCUE_MAID_TICKS.get();

        // A helper 5 blocks away must start within 21 ticks and be closer than the trigger
        // distance when she does.
        host.ticksUntil(() -> helper.getPersistentData().m_128471_("isRescuing"), 21);
        assertTrue(helper.m_20270_(downed) < RescueConfig.MAID_RESCUE_TRIGGER_DISTANCE.get());
        host.tick(10);
        int[] progress = ClientRescueData.MAID_RESCUE_PROGRESS.get(downed.m_19879_());
        // After 10 ticks the entry holds the full total, with a remaining count already below it.
        assertEquals(ticks, progress[1]);
        assertTrue(progress[0] < ticks);

        int rest = host.ticksUntil(() -> !downed.getPersistentData().m_128471_("isKnockDown"), ticks);
        // The whole rescue takes MAID_RESCUE_MAID_TICKS ticks, counting the one it began on.
        assertEquals(ticks - 10, rest);
        assertEquals(RescueConfig.MAID_REVIVE_HEALTH.get().floatValue(), downed.m_21223_());
        // Once she is revived, both client entries for her are removed.
        assertNull(ClientRescueData.DOWNED_MAIDS.get(downed.m_19879_()));
        assertNull(ClientRescueData.MAID_RESCUE_PROGRESS.get(downed.m_19879_()));

        // With two maids down, the second free maid goes to the one nobody is helping yet.
        TestHost two = new TestHost();
        two.maid(0, true);
        EntityMaid second = two.maid(10, true);
        two.maid(3, false);
        two.maid(8, false);
        // The 45 ticks allow time for searching and walking on top of one rescue length.
        two.ticksUntil(() -> !second.getPersistentData().m_128471_("isKnockDown"), 45 + ticks);

        // Config values are static and shared by all tests, so the finally block switches
        // auto-rescue back on even if an assertion fails.
        RescueConfig.MAID_AUTO_RESCUE_MAID_ENABLED.set(false);
        try {
            TestHost other = new TestHost();
            other.maid(0, true);
            EntityMaid idle = other.maid(5, false);
            // The same 45-tick allowance passes with neither an assignment nor a rescue flag
            // appearing.
            other.tick(45);
            assertFalse(idle.getPersistentData().m_128441_("assignedRescueMaidId"));
            assertFalse(idle.getPersistentData().m_128471_("isRescuing"));
        } finally {
            RescueConfig.MAID_AUTO_RESCUE_MAID_ENABLED.set(true);
        }
    }

    @Test
    void downedMaidDiesWhenTimerRunsOutUnlessTotemSavesHer() {
        TestHost host = new TestHost();
        EntityMaid doomed = host.maid(0, true);
        EntityMaid saved = host.maid(3, true);
        ItemStack totem = new ItemStack(1);
        saved.getMaidBauble().equip(new UndyingTotemBauble(), totem);
        // Timers of 1 run out within the two ticks below.
        doomed.getPersistentData().m_128405_("knockDownTimer", 1);
        saved.getPersistentData().m_128405_("knockDownTimer", 1);

        host.tick(2);
        assertEquals(Entity.RemovalReason.KILLED, doomed.m_146911_());
        assertFalse(saved.m_213877_());
        assertFalse(saved.getPersistentData().m_128471_("isKnockDown"));
        // The count-1 totem stack is used up when it saves her.
        assertEquals(0, totem.m_41613_());
    }

    @Test
    void maidBackFromItemKeepsRecordedHealth() {
        TestHost host = new TestHost();
        EntityMaid maid = new EntityMaid(host.level);
        CompoundTag item = new CompoundTag();
        item.m_128350_("Health", 7.5f);
        MinecraftForge.EVENT_BUS.post(new MaidAndItemTransformEvent.ToMaid(maid, item));
        host.level.m_7967_(maid);
        // The Health of 7.5 recorded in the item tag survives joining; below, with no Health tag,
        // the 15 set beforehand is kept.
        assertEquals(7.5f, maid.m_21223_());

        EntityMaid plain = new EntityMaid(host.level);
        plain.m_21153_(15f);
        MinecraftForge.EVENT_BUS.post(new MaidAndItemTransformEvent.ToMaid(plain, new CompoundTag()));
        host.level.m_7967_(plain);
        assertEquals(15f, plain.m_21223_());
    }

    @Test
    void discardedDownedMaidIsForgotten() {
        TestHost host = new TestHost();
        EntityMaid maid = host.maid(0, true);
        maid.m_20331_(true);
        maid.m_146870_();
        // Discarding clears her client entry and her tracked UUID.
        assertNull(ClientRescueData.DOWNED_MAIDS.get(maid.m_19879_()));
        assertFalse(MaidStateHelper.getActiveMaidUuids().contains(maid.m_20148_()));
        assertFalse(maid.m_20147_());

        // On a remote client no server runs, and a maid unloading there sends nothing.
        EntityMaid seen = new EntityMaid(new Level(true) { });
        ServerLifecycleHooks.handleServerAboutToStart(null);
        try {
            seen.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        } finally {
            // Puts the host server back so later tests keep one running.
            ServerLifecycleHooks.handleServerAboutToStart(host.server);
        }
    }
}
