/*
 * Runs on the server side and turns lethal damage on maids and players into a timed knockdown,
 * with the state kept in each entity's persistent NBT under keys such as isKnockDown,
 * isPlayerKnockDown, knockDownTimer and consecutiveKnockdowns. onLivingDeath cancels the death and
 * writes that state. serverTick then runs maidTickLogic for each maid UUID tracked by
 * MaidStateHelper and playerTickLogic for each player in each level, and fires periodic jobs:
 * knockdown resync every 5 ticks, player-state pruning every 200 ticks and, if enabled,
 * maid-to-maid rescue assignment every 20 ticks. A rescue is a countdown in the rescuer maid's
 * rescueTick; at zero it revives either the target maid or a downed player. Join and leave events
 * restore or drop this state. Packets through NetworkHandler keep client displays in step.
 */
package com.example.rescuemod.event;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.network.MaidKnockdownSyncPacket;
import com.example.rescuemod.network.MaidRescueMaidProgressPacket;
import com.example.rescuemod.network.MaidRescueProgressPacket;
import com.example.rescuemod.network.NetworkHandler;
import com.example.rescuemod.network.PlayerKnockdownSyncPacket;
import com.example.rescuemod.util.MaidKnockdownBubbleHandler;
import com.example.rescuemod.util.MaidStateHelper;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAndItemTransformEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.UndyingTotemBauble;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

public class TickEventHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Knockdown flag each player had at the end of its previous playerTickLogic call, keyed by
     * UUID. It is used to detect the down and up edges, so the edge packets go out once per
     * transition. Entries are removed when a player leaves and pruned every 200 ticks against
     * online players.
     */
    private final Map<UUID, Boolean> previousKnockDownStates = new ConcurrentHashMap<>();
    /**
     * Tick counters for the 200-tick cleanup, the 20-tick auto-rescue scan and the 5-tick resync.
     * They are instance fields, so each registered instance of this handler keeps its own cadence.
     */
    private int cleanupCounter = 0;
    private int autoRescueCounter = 0;
    private int syncCounter = 0;
    /** 连续倒地判定窗口：距上次被救不足 6000 tick（5 分钟）再倒地，计为连续倒地 */
    private static final long KNOCKDOWN_STREAK_WINDOW = 6000;
    /** 女仆倒地后的无敌时间（60 tick） */
    private static final int KNOCKDOWN_INVULNERABLE_TICKS = 60;

    /**
     * Stores the numeric "Health" entry from the transform data under the maid's UUID in
     * pendingMaidHealthMap. entityJoin removes it and applies it the next time that maid joins a
     * level.
     */
    @SubscribeEvent
    public void onMaidTransformToMaid(MaidAndItemTransformEvent.ToMaid event) {
        if (event.getMaid().m_9236_().f_46443_) return;
        CompoundTag tag = event.getData();
        if (tag != null && tag.m_128425_("Health", 99)) {
            pendingMaidHealthMap.put(event.getMaid().m_20148_(), tag.m_128457_("Health"));
            LOGGER.debug("[Maid] ToMaid event recorded health={} for maid {}",
                    tag.m_128457_("Health"), event.getMaid().m_7755_().getString());
        }
    }

    // =========================================================================
    // 致死 —— 改为倒地
    // =========================================================================

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Both branches cancel the event only on the first lethal hit. A maid or player already
        // down, or a maid flagged isDying, falls through with the event uncancelled, so the death
        // proceeds.
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        CompoundTag data = entity.getPersistentData();
        if (entity instanceof EntityMaid maid) {
            // A forced death (isDying) or a second death while already down goes through.
            if (data.m_128471_("isDying") || data.m_128471_("isKnockDown")) return;
            event.setCanceled(true);
            // nextKnockdownCount runs before anything touches lastRescueGameTime, so it compares
            // the current game time against the previous rescue.
            data.m_128405_("consecutiveKnockdowns", nextKnockdownCount(entity));
            // A maid on her way to rescue another gives the task up.
            data.m_128473_("assignedRescueMaidId");
            MaidStateHelper.setMaidKnockDown(maid, true);
            // Health is held at 1 here and again on every tick by maidTickLogic. The flag set by
            // m_20331_ is cleared by maidTickLogic on the tick invulnerableTimer counts down from
            // 60 to 0.
            maid.m_21153_(1.0f);
            maid.m_20124_(Pose.SWIMMING);
            maid.m_20331_(true);
            data.m_128405_("invulnerableTimer", KNOCKDOWN_INVULNERABLE_TICKS);
            // The same configured duration goes into knockDownTimer and into the broadcast, so
            // clients start their countdown from the server's value.
            int timer = RescueConfig.MAID_KNOCKDOWN_DURATION.get();
            data.m_128405_("knockDownTimer", timer);
            MaidKnockdownBubbleHandler.showKnockdownBubble(maid);
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.ALL.noArg(),
                    new MaidKnockdownSyncPacket(maid.m_19879_(), timer, data.m_128451_("consecutiveKnockdowns")));
            LOGGER.info("[Maid] {} knocked down (streak {})",
                    maid.m_7755_().getString(), data.m_128451_("consecutiveKnockdowns"));
        } else if (entity instanceof Player player) {
            // Players are not tracked through MaidStateHelper. playerTickLogic picks up the
            // isPlayerKnockDown flag on the next server tick and sends the down edge packet then.
            if (data.m_128471_("isPlayerKnockDown")) return;
            event.setCanceled(true);
            data.m_128405_("consecutiveKnockdowns", nextKnockdownCount(entity));
            data.m_128379_("isPlayerKnockDown", true);
            // playerTickLogic keeps re-clamping health to this value, so healing while down does
            // not lift the player above it.
            player.m_21153_(RescueConfig.PLAYER_KNOCKDOWN_HEALTH.get());
            // 附近未倒地的女仆惊呼
            player.m_9236_().m_45976_(EntityMaid.class,
                    new AABB(player.m_20183_()).m_82400_(RescueConfig.MAID_SEARCH_RANGE.get())).stream()
                    .filter(m -> !m.getPersistentData().m_128471_("isKnockDown"))
                    .forEach(MaidKnockdownBubbleHandler::showPlayerDownBubble);
            LOGGER.info("[Player] {} knocked down (streak {})",
                    player.m_7755_().getString(), data.m_128451_("consecutiveKnockdowns"));
        }
    }

    /** 距上次被救在窗口内则连续倒地次数 +1，否则归零 */
    private int nextKnockdownCount(LivingEntity entity) {
        // Example: lastRescueGameTime 10000 and game time 15000 give a difference of 5000, which
        // is under 6000, so the result is the stored count plus 1. At game time 17000 the
        // difference is 7000 and the result is 0. With no lastRescueGameTime at all the result is
        // also 0, so the rescue-time penalty grows only from the second knockdown inside a window.
        CompoundTag data = entity.getPersistentData();
        boolean streak = data.m_128441_("lastRescueGameTime")
                && entity.m_9236_().m_46467_() - data.m_128454_("lastRescueGameTime") < KNOCKDOWN_STREAK_WINDOW;
        return streak ? data.m_128451_("consecutiveKnockdowns") + 1 : 0;
    }

    // =========================================================================
    // serverTick —— 每 tick 执行
    // =========================================================================

    @SubscribeEvent
    public void serverTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in two phases. Acting only on END runs the logic once per server
        // tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // 女仆 tick 处理
        var activeUuids = new HashSet<>(MaidStateHelper.getActiveMaidUuids());
        for (UUID uuid : activeUuids) {
            EntityMaid maid = findMaidByUuid(server, uuid);
            // A UUID with no EntityMaid in any level, or whose maid reports m_213877_, is dropped
            // from tracking without running its tick logic.
            if (maid == null || maid.m_213877_()) {
                MaidStateHelper.clearMaid(uuid);
                continue;
            }
            maidTickLogic(maid);
        }

        // 玩家 tick 处理
        for (ServerLevel level : server.m_129785_()) {
            for (Player player : level.m_6907_()) {
                playerTickLogic(player, level);
            }
        }

        // 同步击倒状态到所有客户端（每 5 tick）
        syncCounter++;
        // Every 5 ticks the timer and streak of each tracked downed maid are rebroadcast. Clients
        // therefore receive current values even without a state change. Maids are looked up again
        // because this tick's logic may have removed some.
        if (syncCounter >= 5) {
            syncCounter = 0;
            for (UUID uuid : activeUuids) {
                EntityMaid maid = findMaidByUuid(server, uuid);
                if (maid == null || maid.m_213877_()) continue;
                CompoundTag data = maid.getPersistentData();
                if (data.m_128471_("isKnockDown")) {
                    int timer = data.m_128451_("knockDownTimer");
                    int knockdownCount = data.m_128451_("consecutiveKnockdowns");
                    NetworkHandler.INSTANCE.send(
                            PacketDistributor.ALL.noArg(),
                            new MaidKnockdownSyncPacket(maid.m_19879_(), timer, knockdownCount));
                }
            }
        }

        // 定期清理（每 200 tick）
        cleanupCounter++;
        if (cleanupCounter >= 200) {
            cleanupCounter = 0;
            cleanupStalePlayerStates(server);
        }

        // 全局扫描击倒女仆：每 20 tick 扫描一次
        autoRescueCounter++;
        // The counter advances and resets even when auto-rescue is disabled in the config, so
        // re-enabling it keeps the 20-tick cadence.
        if (autoRescueCounter >= 20) {
            autoRescueCounter = 0;
            if (RescueConfig.MAID_AUTO_RESCUE_MAID_ENABLED.get()) {
                autoScanMaidRescue(server);
            }
        }
    }

    // =========================================================================
    // 女仆互救全局扫描
    // =========================================================================

    /**
     * 遍历服务端所有女仆，找已击倒的，分配最近的可用女仆去救
     */
    private void autoScanMaidRescue(MinecraftServer server) {
        // At most one assignment is made per level per scan. For example, three downed maids with
        // free helpers in one level need up to three scans, or 60 ticks, before all are covered.
        int search = RescueConfig.MAID_SEARCH_RANGE.get();
        for (ServerLevel level : server.m_129785_()) {
            // 收集本维度所有女仆
            List<EntityMaid> allMaids = new ArrayList<>();
            for (Entity e : level.m_142646_().m_142273_()) {
                if (e instanceof EntityMaid m) allMaids.add(m);
            }
            // 找击倒的女仆，分配最近的可用女仆去救
            for (EntityMaid down : allMaids) {
                // Missing NBT keys read as 0 or false, so an id of 0 in assignedRescueMaidId or
                // rescueMaidTargetId means no target.
                if (!down.getPersistentData().m_128471_("isKnockDown")) continue;
                // A downed maid that a maid is already sent to or rescuing gets no second rescuer.
                boolean helped = allMaids.stream().anyMatch(m ->
                        m.getPersistentData().m_128451_("assignedRescueMaidId") == down.m_19879_()
                        || m.getPersistentData().m_128471_("isRescuing")
                                && m.getPersistentData().m_128451_("rescueMaidTargetId") == down.m_19879_());
                if (helped) continue;
                // An eligible rescuer is any other maid that is not down, not rescuing, not
                // assigned and strictly closer than the search range. The nearest one wins.
                EntityMaid rescuer = allMaids.stream()
                        .filter(m -> m != down
                                && !m.getPersistentData().m_128471_("isKnockDown")
                                && !m.getPersistentData().m_128471_("isRescuing")
                                && m.getPersistentData().m_128451_("assignedRescueMaidId") <= 0
                                && m.m_20270_(down) < search)
                        .min(Comparator.comparingDouble(m -> m.m_20270_(down)))
                        .orElse(null);
                if (rescuer != null) {
                    assignMaidToRescue(rescuer, down);
                    break; // 每个维度每次只分配一个
                }
            }
        }
    }

    // =========================================================================
    // 工具方法
    // =========================================================================

    private EntityMaid findMaidByUuid(MinecraftServer server, UUID uuid) {
        // Levels are searched in server order and the first EntityMaid with that UUID is returned.
        // If the UUID belongs to a non-maid entity, or to no entity in any level, the result is
        // null.
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof EntityMaid maid) return maid;
        }
        return null;
    }

    /**
     * Removes edge state for any UUID not found among the players of all levels, so a player who
     * left without a leave event does not keep an entry indefinitely.
     */
    private void cleanupStalePlayerStates(MinecraftServer server) {
        Set<UUID> onlineUuids = new HashSet<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Player player : level.m_6907_()) {
                onlineUuids.add(player.m_20148_());
            }
        }
        previousKnockDownStates.keySet().retainAll(onlineUuids);
    }

    // =========================================================================
    // 女仆互救 tick 逻辑
    // =========================================================================

    private void maidTickLogic(EntityMaid maid) {
        // The order of steps matters. An assignment is handled first, then knockdown, then rescue.
        // rescuing is re-read after handleAssignedRescue, so a rescue that starts this tick
        // already counts down once on the same tick.
        CompoundTag data = maid.getPersistentData();
        boolean knockdown = data.m_128471_("isKnockDown");
        boolean rescuing = data.m_128471_("isRescuing");
        int assignedId = data.m_128451_("assignedRescueMaidId");

        // ---- 前往被救女仆 ----

        if (assignedId > 0) {
            handleAssignedRescue(maid, assignedId, data);
            rescuing = data.m_128471_("isRescuing");
        }

        // ---- 击倒女仆：冻结 + 滞留 + 血量保底 ----

        if (knockdown) {
            maid.m_21557_(true);
            maid.m_21153_(1.0f); // 击倒期间血量锁定为 1，防止自然回复

            // Example: 60 at knockdown reaches 0 on the 60th tick, and the flag is cleared on
            // exactly that tick. A stored 0 or a missing key leaves the flag untouched.
            int invul = data.m_128451_("invulnerableTimer");
            if (invul > 0) {
                invul--;
                data.m_128405_("invulnerableTimer", invul);
                if (invul == 0) maid.m_20331_(false);
            }

            // 击倒气泡计时：每 200 tick 显示一次击倒气泡
            int bubbleTimer = data.m_128451_("bubbleTimer");
            bubbleTimer++;
            if (bubbleTimer >= 200) {
                bubbleTimer = 0;
                MaidKnockdownBubbleHandler.showKnockdownBubble(maid);
            }
            data.m_128405_("bubbleTimer", bubbleTimer);

            // While isPlayerRescuing is set, the knockdown countdown is paused. The flag is
            // dropped as soon as no player in the maid's level is within PLAYER_RESCUE_DISTANCE,
            // and the countdown resumes on that same tick.
            boolean isPlayerRescuing = data.m_128471_("isPlayerRescuing");

            // 检查是否仍有玩家在救援范围内：若没有，清除 isPlayerRescuing
            if (isPlayerRescuing) {
                double rescueDist = RescueConfig.PLAYER_RESCUE_DISTANCE.get();
                boolean hasNearbyRescuer = maid.m_9236_().m_6907_().stream()
                        .anyMatch(p -> p.m_20270_(maid) < rescueDist);
                if (!hasNearbyRescuer) {
                    data.m_128379_("isPlayerRescuing", false);
                    isPlayerRescuing = false;
                }
            }

            if (!isPlayerRescuing) {
                // Example: with MAID_KNOCKDOWN_DURATION 600 the timer falls from 600 to 0 over 600
                // unpaused ticks. The expiry branch then runs on the 601st.
                int timer = data.m_128451_("knockDownTimer");
                if (timer > 0) {
                    data.m_128405_("knockDownTimer", timer - 1);
                } else {
                    // ---- 不死图腾检测 ----
                    // 击倒结束时检查饰品栏是否装备不死图腾
                    if (tryTriggerUndyingTotem(maid)) {
                        MaidKnockdownBubbleHandler.clearCurrentBubble(maid);
                        data.m_128379_("isKnockDown", false);
                        data.m_128379_("isPlayerRescuing", false);
                        data.m_128473_("knockDownTimer");
                        data.m_128356_("lastRescueGameTime", maid.m_9236_().m_46467_());
                        MaidStateHelper.setMaidKnockDown(maid, false);
                        NetworkHandler.INSTANCE.send(
                                PacketDistributor.ALL.noArg(),
                                new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
                        LOGGER.info("[Maid] {} triggered undying totem, knockdown cleared",
                                maid.m_7755_().getString());
                        return;
                    }
                    MaidKnockdownBubbleHandler.clearCurrentBubble(maid);
                    data.m_128379_("isKnockDown", false);
                    NetworkHandler.INSTANCE.send(
                            PacketDistributor.ALL.noArg(),
                            new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
                    // isDying makes onLivingDeath let the death through instead of knocking the
                    // maid down again. forceKillMaid removes the flag itself once its attempts are
                    // done.
                    data.m_128379_("isDying", true);
                    forceKillMaid(maid);
                    // If the maid is still not removed after forceKillMaid, which ends with its
                    // own removal attempt, the knockdown is restored with a full timer. Tracking
                    // is restored too, so the expiry path runs again after another full duration.
                    if (!maid.m_213877_()) {
                        data.m_128379_("isKnockDown", true);
                        data.m_128405_("knockDownTimer",
                                RescueConfig.MAID_KNOCKDOWN_DURATION.get());
                        MaidStateHelper.trackMaid(maid);
                        NetworkHandler.INSTANCE.send(
                                PacketDistributor.ALL.noArg(),
                                new MaidKnockdownSyncPacket(maid.m_19879_(),
                                        RescueConfig.MAID_KNOCKDOWN_DURATION.get(),
                                        data.m_128451_("consecutiveKnockdowns")));
                        LOGGER.warn("[Maid] forceKill failed for {}, restored knockdown state",
                                maid.m_7755_().getString());
                    }
                }
            }
        }

        // ---- 救援女仆：倒计时 + 进度广播 ----
        // rescuing 已在 handleAssignedRescue 之后重新读取

        if (rescuing) {
            // 救援期间禁用 AI
            maid.m_21557_(true);
            maid.m_21837_(true);
            // A positive rescueMaidTargetId marks a maid-to-maid rescue. Without it the rescue is
            // a player rescue, because playerTickLogic starts rescues without writing that key.
            int targetMaidId = data.m_128451_("rescueMaidTargetId");
            int rescueTick = data.m_128451_("rescueTick");

            // A rescue with rescueTick missing reads 0 and completes on its first tick. Otherwise
            // the value counts down by one per tick.
            if (rescueTick > 0) {
                data.m_128405_("rescueTick", rescueTick - 1);

                // 每 5 tick 广播一次救援进度
                if (targetMaidId > 0) {
                    int sync = data.m_128451_("rescueMaidSyncTick") + 1;
                    data.m_128405_("rescueMaidSyncTick", sync);
                    if (sync >= 5) {
                        data.m_128405_("rescueMaidSyncTick", 0);
                        // The packet carries rescueTick as read before this tick's decrement.
                        // Example: starting from 100, the fifth tick reads 96 and sends (target,
                        // 96, 100).
                        NetworkHandler.INSTANCE.send(
                                PacketDistributor.ALL.noArg(),
                                new MaidRescueMaidProgressPacket(
                                        targetMaidId, rescueTick,
                                        data.m_128451_("rescueMaxTicks")));
                    }
                }
            } else if (targetMaidId > 0) {
                // 女仆互救完成：复苏被救女仆，清理救援状态
                // 发送清零包，关闭客户端进度显示
                NetworkHandler.INSTANCE.send(
                        PacketDistributor.ALL.noArg(),
                        new MaidRescueMaidProgressPacket(targetMaidId, 0, 0));
                data.m_128473_("rescueMaidTargetId");
                data.m_128473_("rescueMaxTicks");
                data.m_128473_("rescueMaidSyncTick");

                // The target is looked up by entity id in the rescuer's own level. It is revived
                // only if it is still down. The rescuing state is cleared either way.
                Entity target = maid.m_9236_().m_6815_(targetMaidId);
                if (target instanceof EntityMaid downMaid
                        && downMaid.getPersistentData().m_128471_("isKnockDown")) {
                    reviveMaid(downMaid);
                    // 救援女仆的救援成功气泡
                    MaidKnockdownBubbleHandler.showMaidRescueMaidBubble(maid);
                }
                MaidStateHelper.setMaidRescuing(maid, false);
            } else {
                // 女仆救玩家完成：复苏范围内的倒地玩家
                double cancelDist = RescueConfig.MAID_RESCUE_CANCEL_DISTANCE.get();
                // The maid revives whichever knocked-down player in her level comes first in the
                // list and is within MAID_RESCUE_CANCEL_DISTANCE. This need not be the player who
                // started the rescue. If none qualifies, the rescue just ends.
                Optional<? extends Player> targetPlayer = maid.m_9236_().m_6907_().stream()
                        .filter(p -> p.getPersistentData().m_128471_("isPlayerKnockDown")
                                && p.m_20270_(maid) < cancelDist)
                        .findFirst();
                targetPlayer.ifPresent(p -> {
                    revivePlayer(p);
                    // 救援女仆的救援成功气泡
                    MaidKnockdownBubbleHandler.showMaidRescuePlayerBubble(maid);
                });
                MaidStateHelper.setMaidRescuing(maid, false);
            }
        }
    }

    // =========================================================================
    // handleAssignedRescue
    // =========================================================================

    /**
     * 处理被分配的互救任务：走向目标女仆，进入触发距离后开始救援
     */
    private void handleAssignedRescue(EntityMaid maid, int targetId, CompoundTag data) {
        // The target is valid only while it is an EntityMaid, m_6084_ is true and it is still
        // flagged down. Otherwise the assignment is dropped and the rescuer stops being tracked.
        Entity target = maid.m_9236_().m_6815_(targetId);
        if (target instanceof EntityMaid downMaid
                && downMaid.m_6084_()
                && downMaid.getPersistentData().m_128471_("isKnockDown")) {
            double dist = maid.m_20270_(downMaid);
            double triggerDist = RescueConfig.MAID_RESCUE_TRIGGER_DISTANCE.get();
            // Inside the trigger distance the assignment turns into an active rescue. Example:
            // MAID_RESCUE_MAID_TICKS 200, PENALTY_EXTRA_TICKS 40 and a target streak of 2 give 280
            // for both rescueTick and rescueMaxTicks. rescueMaxTicks is later used as the progress
            // total.
            if (dist < triggerDist) {
                data.m_128473_("assignedRescueMaidId");
                MaidStateHelper.setMaidRescuing(maid, true);
                data.m_128405_("rescueMaidTargetId", downMaid.m_19879_());
                int penalty = downMaid.getPersistentData().m_128451_("consecutiveKnockdowns");
                int ticks = RescueConfig.MAID_RESCUE_MAID_TICKS.get()
                        + penalty * RescueConfig.PENALTY_EXTRA_TICKS.get();
                data.m_128405_("rescueTick", ticks);
                data.m_128405_("rescueMaxTicks", ticks);
                maid.m_21391_(downMaid, 30.0f, 30.0f);
                // 开始救援他人的气泡
                MaidKnockdownBubbleHandler.showMaidRescueMaidBubble(maid);
            } else {
                // Until within range, m_5624_ toward the target is issued again on every tick
                // while the assignment lasts.
                maid.m_21573_().m_5624_(downMaid, 0.4);
            }
        } else {
            data.m_128473_("assignedRescueMaidId");
            MaidStateHelper.clearMaid(maid.m_20148_());
        }
    }

    /**
     * Leaves knockdown the same way as the totem path: flags and timer cleared, the streak window
     * started from now, and -1 broadcast as the timer. Health is then set to MAID_REVIVE_HEALTH.
     */
    private void reviveMaid(EntityMaid maid) {
        CompoundTag data = maid.getPersistentData();
        data.m_128379_("isKnockDown", false);
        data.m_128379_("isPlayerRescuing", false);
        data.m_128473_("knockDownTimer");
        data.m_128356_("lastRescueGameTime", maid.m_9236_().m_46467_());
        MaidKnockdownBubbleHandler.clearCurrentBubble(maid);
        // 被救女仆感谢气泡 + 爱心粒子
        MaidKnockdownBubbleHandler.showMaidRescuedByMaidBubble(maid);
        maid.spawnHeartParticle();
        MaidStateHelper.setMaidKnockDown(maid, false);
        maid.m_21153_(RescueConfig.MAID_REVIVE_HEALTH.get());
        NetworkHandler.INSTANCE.send(
                PacketDistributor.ALL.noArg(),
                new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
    }

    /** 外部调用：分配某女仆去救目标女仆 */
    public static void assignMaidToRescue(EntityMaid rescuer, EntityMaid target) {
        // Writing the target's entity id and tracking the rescuer is enough for serverTick to
        // drive the walk through handleAssignedRescue. The immediate m_5624_ call is skipped when
        // m_26572_ is true.
        rescuer.getPersistentData().m_128405_("assignedRescueMaidId", target.m_19879_());
        MaidStateHelper.trackMaid(rescuer);
        if (!rescuer.m_21573_().m_26572_()) {
            rescuer.m_21573_().m_5624_(target, 0.4);
        }
    }

    /**
     * The caller must set isDying first so onLivingDeath does not cancel the kill. The method
     * escalates in order: m_6469_ with 1000 damage, then health 0 plus m_6667_ if that returns
     * false or m_21224_ is false, then m_142687_ with KILLED if the maid is still not removed.
     * Exceptions from the first two steps are logged, not rethrown.
     */
    private void forceKillMaid(EntityMaid maid) {
        CompoundTag data = maid.getPersistentData();
        var source = maid.m_269291_().m_269341_();
        boolean hurtSuccess = false;
        try {
            hurtSuccess = maid.m_6469_(source, 1000.0f);
        } catch (Throwable t) {
            LOGGER.warn("hurt failed while killing knockdown maid: {}", t.getMessage());
        }
        if (!hurtSuccess || !maid.m_21224_()) {
            try {
                maid.m_21153_(0.0f);
                maid.m_6667_(source);
            } catch (Throwable t) {
                LOGGER.warn("die failed while killing knockdown maid: {}", t.getMessage());
            }
        }
        // isDying is removed whatever the outcome, so a maid that survives is intercepted by
        // onLivingDeath again on a later death.
        data.m_128473_("isDying");
        if (!maid.m_213877_()) {
            LOGGER.warn("Maid {} survived forced death, force removing",
                    maid.m_7755_().getString());
            maid.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * 检查女仆的饰品栏是否装备了不死图腾。
     * 如果有，触发图腾效果并返回 true。
     */
    private boolean tryTriggerUndyingTotem(EntityMaid maid) {
        // Without a bauble handler the maid has no totem and the knockdown ends in death.
        // Otherwise the result is whatever fireEvent returns for a callback that accepts only
        // UndyingTotemBauble entries whose onDeath returns true.
        var handler = maid.getMaidBauble();
        if (handler == null) return false;
        var source = maid.m_269291_().m_269264_();
        return handler.fireEvent((bauble, baubleStack) -> bauble instanceof UndyingTotemBauble
                && bauble.onDeath(maid, baubleStack, source));
    }

    // =========================================================================
    // 玩家 tick 逻辑
    // =========================================================================

    private void playerTickLogic(Player player, ServerLevel level) {
        CompoundTag playerData = player.getPersistentData();
        boolean playerDown = playerData.m_128471_("isPlayerKnockDown");
        UUID uuid = player.m_20148_();
        // A UUID without an entry counts as not down before. So a player already flagged down on
        // the first tick seen gets the down=true packet and the 10-tick freeze.
        Boolean prevDown = previousKnockDownStates.get(uuid);
        if (prevDown == null) prevDown = false;

        // The down edge starts a 10-tick freeze and tells only this player's client. The up edge
        // below sends false the same way.
        if (playerDown && !prevDown) {
            playerData.m_128405_("knockdownFreezeTimer", 10);
            if (player instanceof ServerPlayer sp) {
                LOGGER.info("[MaidReform] SEND playerDownSync down=true player={}", sp.m_7755_().getString());
                NetworkHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> sp),
                        new PlayerKnockdownSyncPacket(true));
            }
        } else if (!playerDown && prevDown && player instanceof ServerPlayer sp) {
            LOGGER.info("[MaidReform] SEND playerDownSync down=false player={}", sp.m_7755_().getString());
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new PlayerKnockdownSyncPacket(false));
        }

        if (playerDown) {
            player.m_20124_(Pose.SWIMMING);
            // During the freeze, m_20334_(0, 0, 0) runs on each of the 10 ticks following the down
            // edge.
            int freezeTimer = playerData.m_128451_("knockdownFreezeTimer");
            if (freezeTimer > 0) {
                playerData.m_128405_("knockdownFreezeTimer", freezeTimer - 1);
                player.m_20334_(0.0, 0.0, 0.0);
            }
            // 每 40 tick 定期补发 down=true 包，防止丢包导致客户端状态不同步
            if (player instanceof ServerPlayer sp) {
                // Every 40 ticks while down, down=true is resent to the player. The counter is
                // reset to 0 on every tick the player is up.
                int downSync = playerData.m_128451_("playerDownSyncTick") + 1;
                playerData.m_128405_("playerDownSyncTick", downSync);
                if (downSync >= 40) {
                    playerData.m_128405_("playerDownSyncTick", 0);
                    NetworkHandler.INSTANCE.send(
                            PacketDistributor.PLAYER.with(() -> sp),
                            new PlayerKnockdownSyncPacket(true));
                }
            }
        }

        // The new state is stored before the early returns below, so the next tick compares
        // against this tick's value.
        previousKnockDownStates.put(uuid, playerDown);

        // On every tick the player is up, the four effects applied while down are removed. The
        // zero-progress packet is sent only on the up edge itself.
        if (!playerDown) {
            playerData.m_128405_("playerDownSyncTick", 0);
            playerData.m_128473_("knockdownFreezeTimer");
            player.m_21195_(MobEffects.f_19597_);
            player.m_21195_(MobEffects.f_216964_);
            player.m_21195_(MobEffects.f_19613_);
            player.m_21195_(MobEffects.f_19612_);
            // 玩家复苏时发送零进度包，关闭客户端进度条 HUD
            if (prevDown && player instanceof ServerPlayer sp) {
                NetworkHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> sp),
                        new MaidRescueProgressPacket(0, 0));
            }
            return;
        }

        // Having all three of these effects at once ends the knockdown at once through
        // revivePlayer. Missing any one of them keeps the player down.
        if (player.m_21023_(MobEffects.f_19605_)
                && player.m_21023_(MobEffects.f_19607_)
                && player.m_21023_(MobEffects.f_19617_)) {
            revivePlayer(player);
            return;
        }

        // The four effects are reapplied on every tick with a duration of 40, amplifiers 3, 0, 2
        // and 0, ambient set and particles hidden. They never run out while the player is down and
        // fade within 40 ticks even if not removed.
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_, 40, 3, true, false));
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_216964_, 40, 0, true, false));
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19613_, 40, 2, true, false));
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19612_, 40, 0, true, false));

        int knockdownHealth = RescueConfig.PLAYER_KNOCKDOWN_HEALTH.get();
        // This only lowers health and never raises it. Example: with a configured 4, health 6
        // becomes 4 while health 2 stays 2.
        if (player.m_21223_() > knockdownHealth) {
            player.m_21153_(knockdownHealth);
        }

        // 查找附近正在救援的女仆
        double cancelDist = RescueConfig.MAID_RESCUE_CANCEL_DISTANCE.get();
        List<EntityMaid> nearbyMaids = level.m_45976_(EntityMaid.class,
                new AABB(player.m_20183_()).m_82400_(cancelDist));
        // The filter checks only isRescuing, so any rescuing maid inside a box of
        // MAID_RESCUE_CANCEL_DISTANCE counts. That includes one rescuing another maid.
        EntityMaid rescuerMaid = nearbyMaids.stream()
                .filter(m -> m.getPersistentData().m_128471_("isRescuing"))
                .findFirst().orElse(null);
        boolean hasRescuer = (rescuerMaid != null);

        // 每5 tick广播救援进度
        int rescueSyncTick = playerData.m_128451_("rescueSyncTick");
        rescueSyncTick++;
        playerData.m_128405_("rescueSyncTick", rescueSyncTick);

        if (rescueSyncTick >= 5) {
            playerData.m_128405_("rescueSyncTick", 0);

            if (player instanceof ServerPlayer sp) {
                if (hasRescuer) {
                    // 正在救援时，通过女仆 NBT 获取真实进度
                    int rescueTick = rescuerMaid.getPersistentData().m_128451_("rescueTick");
                    int playerPenalty = playerData.m_128451_("consecutiveKnockdowns");
                    // The total is recomputed from config and this player's streak because a
                    // player rescue stores no rescueMaxTicks. Example: MAID_RESCUE_TICKS 100,
                    // PENALTY_EXTRA_TICKS 40 and a streak of 1 give 140.
                    int maxTicks = RescueConfig.MAID_RESCUE_TICKS.get()
                            + playerPenalty * RescueConfig.PENALTY_EXTRA_TICKS.get();
                    NetworkHandler.INSTANCE.send(
                            PacketDistributor.PLAYER.with(() -> sp),
                            new MaidRescueProgressPacket(rescueTick, maxTicks));
                } else {
                    // 无救援者时发送零进度包，清除进度条
                    NetworkHandler.INSTANCE.send(
                            PacketDistributor.PLAYER.with(() -> sp),
                            new MaidRescueProgressPacket(0, 0));
                }
            }
        }

        // 状态消息（按配置的间隔发送）
        int statusInterval = RescueConfig.STATUS_MESSAGE_INTERVAL.get();
        int statusTick = playerData.m_128451_("statusTick");
        statusTick++;
        playerData.m_128405_("statusTick", statusTick);

        // A STATUS_MESSAGE_INTERVAL of 1 or less sends the message on every tick. The text depends
        // only on whether a rescuer is nearby.
        if (statusTick >= statusInterval) {
            playerData.m_128405_("statusTick", 0);

            if (hasRescuer) {
                player.m_5661_(
                        Component.m_237113_("§a女仆正在救援您"), true);
            } else {
                player.m_5661_(
                        Component.m_237113_("§c已倒地，等待女仆救援"), true);
            }
        }

        // 失血：无救援者时按配置间隔受到 1 点伤害
        int bleedInterval = RescueConfig.PLAYER_BLEED_INTERVAL.get();
        int bleedTick = playerData.m_128451_("bleedTick");
        // The bleed counter advances only without a rescuer. It keeps its value while one is near,
        // so bleeding resumes part way. Example: with an interval of 40 and bleedTick at 30 when a
        // rescue stops, damage follows after 10 more ticks. Damage that kills a player already
        // down is not cancelled by onLivingDeath.
        if (!hasRescuer) {
            bleedTick++;
            playerData.m_128405_("bleedTick", bleedTick);
            if (bleedTick >= bleedInterval) {
                playerData.m_128405_("bleedTick", 0);
                player.m_6469_(player.m_269291_().m_269264_(), 1.0f);
            }
        }

        // 查找范围内空闲的最近女仆
        int searchRange = RescueConfig.MAID_SEARCH_RANGE.get();
        // 自动触发救援（女仆主动走向玩家）
        List<EntityMaid> maidList = level.m_45976_(EntityMaid.class,
                new AABB(player.m_20183_()).m_82400_(searchRange));

        // Idle means not down, not rescuing and not assigned to a maid. The nearest idle maid in a
        // box of MAID_SEARCH_RANGE is chosen.
        Optional<EntityMaid> nearestMaid = maidList.stream()
                .filter(m -> !m.getPersistentData().m_128471_("isKnockDown")
                        && !m.getPersistentData().m_128471_("isRescuing")
                        && m.getPersistentData().m_128451_("assignedRescueMaidId") <= 0)
                .min(Comparator.comparingDouble(m -> m.m_20270_(player)));

        if (!hasRescuer && nearestMaid.isPresent()) {
            EntityMaid maid = nearestMaid.get();
            double dist = maid.m_20270_(player);
            double triggerDist = RescueConfig.MAID_RESCUE_TRIGGER_DISTANCE.get();
            // Inside the trigger distance a player rescue starts. No rescueMaidTargetId is
            // written, so maidTickLogic ends it through the player branch. Farther away, m_5624_
            // toward the player is issued only while m_26572_ is false.
            if (dist < triggerDist && !maid.getPersistentData().m_128471_("isRescuing")) {
                // 进入触发距离，启动救援
                MaidStateHelper.setMaidRescuing(maid, true);
                // 救援时长随玩家连续倒地次数增加
                int playerPenalty = player.getPersistentData().m_128451_("consecutiveKnockdowns");
                int adjustedRescueTicks = RescueConfig.MAID_RESCUE_TICKS.get()
                        + playerPenalty * RescueConfig.PENALTY_EXTRA_TICKS.get();
                maid.getPersistentData().m_128405_("rescueTick", adjustedRescueTicks);
                maid.m_21391_(player, 30.0f, 30.0f);
            } else if (dist >= triggerDist && !maid.m_21573_().m_26572_()) {
                // 未到触发距离且未在寻路：走向玩家
                maid.m_21573_().m_5624_(player, 0.4);
            }
        }
    }

    private void revivePlayer(Player player) {
        // Only the flag is cleared here. The next playerTickLogic sees the up edge and sends
        // down=false and the zero-progress packet. The stamped lastRescueGameTime starts the
        // streak window.
        player.getPersistentData().m_128379_("isPlayerKnockDown", false);
        player.getPersistentData().m_128356_("lastRescueGameTime",
                player.m_9236_().m_46467_());
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(MobEffects.f_216964_);
        player.m_21195_(MobEffects.f_19613_);
        player.m_21195_(MobEffects.f_19612_);
        // 清除 actionBar 上的状态文字，避免复苏后残留「已倒地，等待女仆救援」
        player.m_5661_(Component.m_237113_(""), true);
    }

    // =========================================================================
    // 实体生命周期清理
    // =========================================================================

    /** ToMaid 事件记录的女仆血量，女仆进入维度时恢复 */
    private static final Map<UUID, Float> pendingMaidHealthMap = new ConcurrentHashMap<>();
    /**
     * Both field names are tried in turn, the second only when the first is absent. Any failure
     * leaves the field null, and entityJoin then skips the direct health write.
     */
    private static final Field DATA_HEALTH_FIELD;
    static {
        Field f = null;
        try {
            try {
                f = LivingEntity.class.getDeclaredField("DATA_HEALTH_ID");
            } catch (NoSuchFieldException e) {
                f = LivingEntity.class.getDeclaredField("f_20961_");
            }
            f.setAccessible(true);
        } catch (Throwable t) {
            LOGGER.warn("[Maid] DATA_HEALTH_ID reflection failed: {}: {}", t.getClass().getSimpleName(), t.getMessage());
            f = null;
        }
        DATA_HEALTH_FIELD = f;
    }

    @SubscribeEvent
    public void entityJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        if (event.getLevel().m_5776_()) return;

        CompoundTag data = maid.getPersistentData();

        // 恢复 ToMaid 事件记录的血量
        Float pendingHealth = pendingMaidHealthMap.remove(maid.m_20148_());
        LOGGER.debug("[Maid] entityJoin: {} id={} health={}/{} pendingHealth={} knockdown={} rescuing={}",
                maid.m_7755_().getString(), maid.m_19879_(),
                maid.m_21223_(), maid.m_21233_(), pendingHealth,
                data.m_128471_("isKnockDown"), data.m_128471_("isRescuing"));
        // Only a value in the range from above 0 to the maid's maximum is applied. Example: with a
        // maximum of 20, a pending 25 or 0 is discarded.
        if (pendingHealth != null && pendingHealth > 0 && pendingHealth <= maid.m_21233_()) {
            float before = maid.m_21223_();
            maid.m_21153_(pendingHealth);
            boolean directWrite = false;
            // setHealth 未生效时，通过反射直接写入同步数据
            if (DATA_HEALTH_FIELD != null && maid.m_21223_() != pendingHealth) {
                try {
                    @SuppressWarnings("unchecked")
                    EntityDataAccessor<Float> acc = (EntityDataAccessor<Float>) DATA_HEALTH_FIELD.get(null);
                    maid.m_20088_().m_135381_(acc, pendingHealth);
                    directWrite = true;
                } catch (Throwable t) {
                    LOGGER.warn("[Maid] direct health write failed: {}", t.getMessage());
                }
            }
            LOGGER.debug("[Maid] entityJoin restored maid health {} (before={}) -> {}/{} directWrite={} for {}",
                    pendingHealth, before,
                    maid.m_21223_(), maid.m_21233_(), directWrite, maid.m_7755_().getString());
        }

        // The knockdown flag is read before the rescue tags are cleared, and the later steps
        // depend on it.
        boolean knockdown = data.m_128471_("isKnockDown");

        // 清理救援相关的临时标签
        data.m_128473_("rescueMaidTargetId");
        data.m_128473_("rescueTick");
        data.m_128473_("rescueMaxTicks");
        data.m_128473_("rescueMaidSyncTick");
        data.m_128473_("assignedRescueMaidId");
        data.m_128379_("isPlayerRescuing", false);

        // 清除救援状态
        if (data.m_128471_("isRescuing")) {
            MaidStateHelper.setMaidRescuing(maid, false);
        }

        // 恢复击倒状态：重新跟踪、锁定血量、同步到客户端
        if (knockdown) {
            MaidStateHelper.trackMaid(maid);
            maid.m_21557_(true);
            maid.m_21153_(1f);

            // A downed maid keeps the knockdown time she had left. Only a timer at or below 0 is
            // reset to the full configured duration.
            int timer = data.m_128451_("knockDownTimer");
            if (timer <= 0) {
                data.m_128405_("knockDownTimer",
                        RescueConfig.MAID_KNOCKDOWN_DURATION.get());
            }

            int consecutive = data.m_128451_("consecutiveKnockdowns");
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.ALL.noArg(),
                    new MaidKnockdownSyncPacket(maid.m_19879_(),
                            data.m_128451_("knockDownTimer"), consecutive));
            LOGGER.debug("[Maid] entityJoin restored knockdown: {} (id={}, timer={})",
                    maid.m_7755_().getString(), maid.m_19879_(),
                    data.m_128451_("knockDownTimer"));
        }
    }

    /**
     * 女仆和玩家离开维度时清理状态
     */
    @SubscribeEvent
    public void entityUnload(EntityLeaveLevelEvent event) {
        // Client-side leaves are ignored; only the server sends packets and holds tracking.
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof EntityMaid maid) {
            if (!maid.m_9236_().f_46443_) {
                // serverStopping is used only in the log line.
                boolean serverStopping = ServerLifecycleHooks.getCurrentServer() == null
                        || ServerLifecycleHooks.getCurrentServer().m_129918_();
                LOGGER.debug("[Maid] maid left world: {} (id={}, health={}/{}, knockdown={}, rescuing={}, removal={}, stop={})",
                        maid.m_7755_().getString(), maid.m_19879_(),
                        maid.m_21223_(), maid.m_21233_(),
                        maid.getPersistentData().m_128471_("isKnockDown"),
                        maid.getPersistentData().m_128471_("isRescuing"),
                        maid.m_146911_(), serverStopping);
            }
            // These packets are sent from the server, so clients drop any knockdown display or
            // progress bar tied to this entity id.
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.ALL.noArg(),
                    new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
            // 清除该女仆的互救进度条 HUD
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.ALL.noArg(),
                    new MaidRescueMaidProgressPacket(maid.m_19879_(), 0, 0));

            // The maid stops being tracked on every server-side leave. If a downed maid is not
            // tracked again, her countdown does not run.
            MaidStateHelper.clearMaid(maid.m_20148_());

            // 仅在以 DISCARDED 方式移除时清除无敌与标记等状态
            if (maid.m_146911_() == Entity.RemovalReason.DISCARDED) {
                maid.m_20331_(false);
                maid.getPersistentData().m_128473_("isDying");
                maid.getPersistentData().m_128473_("invulnerableTimer");
                maid.getPersistentData().m_128473_("markX");
                maid.getPersistentData().m_128473_("markY");
                maid.getPersistentData().m_128473_("markZ");
            }
        } else if (event.getEntity() instanceof Player p) {
            // Clearing the flag ends the knockdown for this player object. Removing the map entry
            // means the next playerTickLogic for this UUID starts with no previous state.
            p.getPersistentData().m_128379_("isPlayerKnockDown", false);
            previousKnockDownStates.remove(p.m_20148_());
        }
    }
}
