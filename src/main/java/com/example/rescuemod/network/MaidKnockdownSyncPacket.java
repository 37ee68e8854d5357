/*
 * Carries one maid's knockdown state to the client as three ints, written and read in the same
 * order. On the client thread the handler stores {timer, count} in DOWNED_MAIDS. A negative timer
 * instead removes the entry, so the maid stops being a hold target and leaves the HUD.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.client.ClientRescueData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务器 -> 客户端：女仆倒地状态（剩余 tick 与连续倒地次数），timer 为 -1 表示已起身
 */
public class MaidKnockdownSyncPacket {
    private final int maidId;
    private final int timer;
    private final int knockdownCount;

    public MaidKnockdownSyncPacket(int maidId, int timer, int knockdownCount) {
        this.maidId = maidId;
        this.timer = timer;
        this.knockdownCount = knockdownCount;
    }

    /**
     * Sends a knockdown count of 0, which the removal case ignores.
     */
    public MaidKnockdownSyncPacket(int maidId, int timer) {
        this(maidId, timer, 0);
    }

    public static void encode(MaidKnockdownSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.maidId);
        buf.writeInt(msg.timer);
        buf.writeInt(msg.knockdownCount);
    }

    /**
     * Reads in encode's order: id, timer, count.
     */
    public static MaidKnockdownSyncPacket decode(FriendlyByteBuf buf) {
        return new MaidKnockdownSyncPacket(buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(MaidKnockdownSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the map change to the client main thread, where the tick and render
        // handlers read the map.
        ctx.get().enqueueWork(() -> {
            if (msg.timer < 0) {
                ClientRescueData.DOWNED_MAIDS.remove(msg.maidId);
            } else {
                ClientRescueData.DOWNED_MAIDS.put(msg.maidId, new int[] {msg.timer, msg.knockdownCount});
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
