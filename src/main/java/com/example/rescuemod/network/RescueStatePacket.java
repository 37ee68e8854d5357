/*
 * Tracks whether a player is still holding the rescue on a knocked-down maid by setting or
 * clearing its persistent isPlayerRescuing flag on the server. Packets for maids whose isKnockDown
 * flag is not set are dropped without effect.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.config.RescueConfig;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端 -> 服务器：玩家长按救援时持续发送，表示玩家还在尝试救援
 */
public class RescueStatePacket {
    private final int maidId;
    private final boolean rescuing; // true = 继续按，false = 松开

    public RescueStatePacket(int maidId, boolean rescuing) {
        this.maidId = maidId;
        this.rescuing = rescuing;
    }

    public static void encode(RescueStatePacket msg, FriendlyByteBuf buf) {
        // Decode reads the same two fields in the same order and with the matching buffer calls.
        buf.m_130130_(msg.maidId);
        buf.writeBoolean(msg.rescuing);
    }

    public static RescueStatePacket decode(FriendlyByteBuf buf) {
        return new RescueStatePacket(buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(RescueStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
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

            if (!maid.getPersistentData().m_128471_("isKnockDown")) {
                return;
            }

            // Setting the flag needs the sender within range (strict less-than); clearing it does
            // not, so a release from any distance still ends the hold.
            if (msg.rescuing) {
                // 玩家继续救援
                double rescueDist = RescueConfig.PLAYER_RESCUE_DISTANCE.get();
                if (sender.m_20270_(maid) < rescueDist) {
                    // Out of range, a true packet leaves the flag as it was rather than clearing
                    // it.
                    maid.getPersistentData().m_128379_("isPlayerRescuing", true);
                }
            } else {
                // 玩家释放
                maid.getPersistentData().m_128379_("isPlayerRescuing", false);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
