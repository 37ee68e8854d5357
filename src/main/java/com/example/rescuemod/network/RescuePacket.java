/*
 * Revives a knocked-down maid on the server when a player asks. The client sends only the maid's
 * entity id. On the server thread the handler looks it up and checks that the sender is within the
 * configured rescue distance and that the maid's persistent isKnockDown flag is set. Only then
 * does it swap the chat bubble and perhaps grant favorability. It then clears the knockdown state
 * through MaidStateHelper, restores health, records the game time and broadcasts a sync packet.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.config.RescueConfig;
import com.example.rescuemod.util.MaidKnockdownBubbleHandler;
import com.example.rescuemod.util.MaidStateHelper;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * 玩家端 -> 服务器：请求女仆救援 强制女仆起立(统一管理)
 */
public class RescuePacket {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Written as a plain int, so decode must read it back the same way.
     */
    private final int maidId;

    public RescuePacket(int maidId) {
        this.maidId = maidId;
    }

    public static void encode(RescuePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.maidId);
    }

    public static RescuePacket decode(FriendlyByteBuf buf) {
        return new RescuePacket(buf.readInt());
    }

    public static void handle(RescuePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // World state is touched only inside the enqueued work; setPacketHandled below runs
        // straight away, not after it.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null)
                return;

            Level level = sender.m_9236_();
            if (level.f_46443_)
                return;

            Entity entity = level.m_6815_(msg.maidId);
            if (!(entity instanceof EntityMaid maid))
                return;

            double rescueDist = RescueConfig.PLAYER_RESCUE_DISTANCE.get();

            // 检查距离和状态
            if (sender.m_20270_(maid) < rescueDist && maid.getPersistentData().m_128471_("isKnockDown")) {

                // 立即清除泡泡，改变状态，显示新泡泡
                MaidKnockdownBubbleHandler.clearCurrentBubble(maid);
                MaidKnockdownBubbleHandler.showMaidRescuedBubble(maid);
                maid.spawnHeartParticle();

                // 获得好感度
                int consecutive = maid.getPersistentData().m_128451_("consecutiveKnockdowns");
                if (consecutive == 0) {
                    try {
                        maid.getFavorabilityManager().add(1);
                        LOGGER.info("[Rescue] maid {} favorability +1 (rescued by player, no penalty)",
                                maid.m_7755_().getString());
                    } catch (Throwable t) {
                        LOGGER.warn("Failed to add favorability: {}", t.getMessage());
                    }
                }

                // 执行救援
                MaidStateHelper.setMaidKnockDown(maid, false);
                maid.m_21153_(RescueConfig.MAID_REVIVE_HEALTH.get());
                maid.m_21557_(false);
                maid.getPersistentData().m_128356_("lastRescueGameTime", level.m_46467_());

                sender.m_5661_(Component.m_237113_("§a女仆救援成功！"), false);

                // 广播更新状态
                NetworkHandler.INSTANCE.send(
                        PacketDistributor.ALL.noArg(),
                        new MaidKnockdownSyncPacket(maid.m_19879_(), -1));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
