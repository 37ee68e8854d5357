/*
 * Sends the progress of one maid-to-maid rescue, keyed by the downed maid's id, as three ints in a
 * fixed order. On the client thread a positive total stores {remaining, total} in
 * MAID_RESCUE_PROGRESS. Any other total removes the entry, which hides the "rescuing her" bar for
 * that maid.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.client.ClientRescueData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务器 -> 客户端：女仆互救进度（剩余 tick / 总 tick），总 tick 为 0 表示该救援结束
 */
public class MaidRescueMaidProgressPacket {
    private final int targetMaidId;
    private final int rescueTick;
    private final int maxTicks;

    public MaidRescueMaidProgressPacket(int targetMaidId, int rescueTick, int maxTicks) {
        this.targetMaidId = targetMaidId;
        this.rescueTick = rescueTick;
        this.maxTicks = maxTicks;
    }

    public static void encode(MaidRescueMaidProgressPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.targetMaidId);
        buf.writeInt(msg.rescueTick);
        buf.writeInt(msg.maxTicks);
    }

    /**
     * Must read in the order encode writes: target id, remaining ticks, total ticks.
     */
    public static MaidRescueMaidProgressPacket decode(FriendlyByteBuf buf) {
        return new MaidRescueMaidProgressPacket(buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(MaidRescueMaidProgressPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Any total of zero or below counts as ended, not only exactly 0.
            if (msg.maxTicks <= 0) {
                ClientRescueData.MAID_RESCUE_PROGRESS.remove(msg.targetMaidId);
            } else {
                ClientRescueData.MAID_RESCUE_PROGRESS.put(msg.targetMaidId, new int[] {msg.rescueTick, msg.maxTicks});
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
