/*
 * Checks the knockdown rules through real damage. A lethal hit leaves a maid down at 1 health,
 * with the knockdown tags, the swimming pose and the client sync. A second hit straight away is
 * refused, and one 60 ticks later kills her. The tests also cover a maid flagged as dying, a
 * helper knocked down on her way, and the player's effects, bleeding, maid rescue and recovery.
 * The last test checks the longer rescue after a quick second knockdown.
 */
package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.*;

import com.example.rescuemod.client.ClientRescueData;
import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.network.NetworkHandler;
import com.example.rescuemod.network.RescuePacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

import org.junit.jupiter.api.Test;

class KnockdownTest {

    /**
     * Returns whether the hurt call accepted the hit, which lets the tests tell a refused blow
     * from an accepted one.
     */
    private static boolean killingBlow(LivingEntity entity) {
        return entity.m_6469_(entity.m_269291_().m_269264_(), 100f);
    }

    @Test
    void lethalDamageKnocksMaidDown() {
        TestHost host = new TestHost();
        EntityMaid maid = host.maid(0, false);
        CompoundTag data = maid.getPersistentData();
        // The blow is accepted, yet the maid is not removed.
        assertTrue(killingBlow(maid));

        assertFalse(maid.m_213877_());
        assertTrue(data.m_128471_("isKnockDown"));
        assertEquals(1f, maid.m_21223_());
        assertTrue(maid.m_21525_());
        assertEquals(Pose.SWIMMING, maid.m_20089_());
        assertEquals(RescueConfig.MAID_KNOCKDOWN_DURATION.get(), data.m_128451_("knockDownTimer"));
        assertTrue(data.m_128454_("currentBubbleKey") > 0);
        assertTrue(ClientRescueData.DOWNED_MAIDS.containsKey(maid.m_19879_()));

        // Damage is refused immediately after the knockdown; after 60 ticks a lethal blow is
        // accepted and removes her as KILLED.
        assertFalse(killingBlow(maid));
        host.tick(60);
        assertTrue(killingBlow(maid));
        assertEquals(Entity.RemovalReason.KILLED, maid.m_146911_());

        EntityMaid dying = host.maid(3, false);
        // With isDying set, the lethal hit kills outright instead of knocking her down.
        dying.getPersistentData().m_128379_("isDying", true);
        killingBlow(dying);
        assertEquals(Entity.RemovalReason.KILLED, dying.m_146911_());

        // A maid knocked down on her way to rescue another stays down.
        TestHost other = new TestHost();
        other.maid(0, true);
        EntityMaid helper = other.maid(5, false);
        // Waits up to 20 ticks for the helper to be assigned, then knocks her down while she is on
        // her way.
        other.ticksUntil(() -> helper.getPersistentData().m_128451_("assignedRescueMaidId") > 0, 20);
        killingBlow(helper);
        other.tick(1);
        assertTrue(helper.getPersistentData().m_128471_("isKnockDown"));
    }

    @Test
    void lethalDamageKnocksPlayerDownUntilMaidRescuesHim() {
        TestHost host = new TestHost();
        ServerPlayer player = host.player;
        List<MobEffect> downEffects = List.of(MobEffects.f_19597_, MobEffects.f_216964_, MobEffects.f_19613_, MobEffects.f_19612_);
        killingBlow(player);
        host.tick(1);
        assertEquals(Pose.SWIMMING, player.m_20089_());
        assertTrue(downEffects.stream().allMatch(player::m_21023_));
        // Health ends at or below PLAYER_KNOCKDOWN_HEALTH, which defaults to 10.
        assertTrue(player.m_21223_() <= RescueConfig.PLAYER_KNOCKDOWN_HEALTH.get());
        assertTrue(ClientRescueData.playerDown);

        float health = player.m_21223_();
        // With no maid near, one bleed interval (40 ticks by default) costs exactly 1 health.
        host.tick(RescueConfig.PLAYER_BLEED_INTERVAL.get());
        assertEquals(health - 1, player.m_21223_());
        assertEquals("§c已倒地，等待女仆救援", player.lastMessage);

        EntityMaid maid = host.maid(0, false);
        // The player is at z 30, so this maid starts 10 blocks away.
        maid.m_6034_(0, 64, 20);
        // The limit of MAID_RESCUE_TICKS + 3 leaves a few ticks for the walk, and the rescue must
        // take longer than MAID_RESCUE_TICKS.
        int ticks = host.ticksUntil(() -> !player.getPersistentData().m_128471_("isPlayerKnockDown"),
                RescueConfig.MAID_RESCUE_TICKS.get() + 3);
        assertTrue(ticks > RescueConfig.MAID_RESCUE_TICKS.get());
        assertTrue(downEffects.stream().noneMatch(player::m_21023_));
        // One more tick lets the up flag and the cleared progress reach the client.
        host.tick(1);
        assertFalse(ClientRescueData.playerDown);
        assertNull(ClientRescueData.playerRescueProgress);

        TestHost other = new TestHost();
        killingBlow(other.player);
        other.tick(1);
        for (MobEffect effect : List.of(MobEffects.f_19605_, MobEffects.f_19607_, MobEffects.f_19617_)) {
            other.player.m_7292_(new MobEffectInstance(effect, 100, 0, false, true));
        }
        // With these three effects active, the player is up again within one tick.
        other.tick(1);
        assertFalse(other.player.getPersistentData().m_128471_("isPlayerKnockDown"));
    }

    @Test
    void knockdownSoonAfterRescueMakesNextRescueLonger() {
        TestHost host = new TestHost();
        host.player.m_6034_(1, 64, 0);
        EntityMaid maid = host.maid(0, false);
        killingBlow(maid);
        NetworkHandler.INSTANCE.sendToServer(new RescuePacket(maid.m_19879_()));
        // The packet is handled straight away in this setup, so she is up before any tick runs.
        assertFalse(maid.getPersistentData().m_128471_("isKnockDown"));
        host.tick(10);

        killingBlow(maid);
        // A second knockdown 10 ticks after a rescue sets the consecutive count to 1.
        assertEquals(1, maid.getPersistentData().m_128451_("consecutiveKnockdowns"));
        EntityMaid helper = host.maid(5, false);
        host.ticksUntil(() -> helper.getPersistentData().m_128471_("isRescuing"), 21);
        // With the defaults this is 100 + 20 = 120 ticks, counted from the tick the helper starts
        // rescuing.
        int expected = RescueConfig.MAID_RESCUE_MAID_TICKS.get() + RescueConfig.PENALTY_EXTRA_TICKS.get();
        assertEquals(expected, host.ticksUntil(() -> !maid.getPersistentData().m_128471_("isKnockDown"), expected));
    }
}
