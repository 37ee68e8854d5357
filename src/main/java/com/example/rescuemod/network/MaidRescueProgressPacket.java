/*
 * Sends the progress of a maid rescuing this client's player as two ints. On the client thread a
 * positive total sets playerRescueProgress to {remaining, total}. Anything else sets it to null,
 * so the HUD falls back to the waiting line.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.client.ClientRescueData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务器 -> 客户端：女仆救援本玩家的进度（剩余 tick / 总 tick），(0, 0) 表示无人救援
 */
public class MaidRescueProgressPacket {
    private final int rescueTick;
    private final int maxTicks;

    public MaidRescueProgressPacket(int rescueTick, int maxTicks) {
        this.rescueTick = rescueTick;
        this.maxTicks = maxTicks;
    }

    public static void encode(MaidRescueProgressPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.rescueTick);
        buf.writeInt(msg.maxTicks);
    }

    public static MaidRescueProgressPacket decode(FriendlyByteBuf buf) {
        return new MaidRescueProgressPacket(buf.readInt(), buf.readInt());
    }

    public static void handle(MaidRescueProgressPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // A new array is assigned on each message; for example (40, 100) draws the player's bar 60
        // of 100 pixels full.
        ctx.get().enqueueWork(() -> ClientRescueData.playerRescueProgress =
                msg.maxTicks <= 0 ? null : new int[] {msg.rescueTick, msg.maxTicks});
        ctx.get().setPacketHandled(true);
    }
}
