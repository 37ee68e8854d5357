/*
 * Tells the client, as a single boolean, whether its own player is down. The handler stores the
 * value in ClientRescueData.playerDown on the client thread, and that flag switches the HUD's
 * downed lines on or off.
 */
package com.example.rescuemod.network;

import com.example.rescuemod.client.ClientRescueData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务器 -> 客户端：本玩家是否倒地
 */
public class PlayerKnockdownSyncPacket {
    private final boolean down;

    public PlayerKnockdownSyncPacket(boolean down) {
        this.down = down;
    }

    public static void encode(PlayerKnockdownSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.down);
    }

    public static PlayerKnockdownSyncPacket decode(FriendlyByteBuf buf) {
        return new PlayerKnockdownSyncPacket(buf.readBoolean());
    }

    public static void handle(PlayerKnockdownSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Only the flag changes here; playerRescueProgress keeps whatever value it had.
        ctx.get().enqueueWork(() -> ClientRescueData.playerDown = msg.down);
        ctx.get().setPacketHandled(true);
    }
}
