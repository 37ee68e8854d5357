/*
 * Opens one SimpleChannel and registers its six message types on it. Each registration supplies
 * the encoder, decoder and handler that both sides use for that type. The channel accepts a peer
 * only when the peer's protocol string equals the local one.
 */
package com.example.rescuemod.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 救援模组的网络通道：两种客户端 -> 服务器消息，四种服务器 -> 客户端消息。
 */
public class NetworkHandler {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The same equals check guards both the client and the server side, so any change to
     * PROTOCOL_VERSION makes mismatched sides refuse each other.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("rescuemod", "main"),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    public static void register() {
        // Ids follow registration order, from 0 for RescuePacket up to 5 for
        // PlayerKnockdownSyncPacket. Inserting or reordering a line shifts every id after it, so
        // both sides must run the same order.
        int id = 0;
        INSTANCE.registerMessage(id++, RescuePacket.class,
                RescuePacket::encode, RescuePacket::decode, RescuePacket::handle);
        INSTANCE.registerMessage(id++, RescueStatePacket.class,
                RescueStatePacket::encode, RescueStatePacket::decode, RescueStatePacket::handle);
        INSTANCE.registerMessage(id++, MaidKnockdownSyncPacket.class,
                MaidKnockdownSyncPacket::encode, MaidKnockdownSyncPacket::decode, MaidKnockdownSyncPacket::handle);
        INSTANCE.registerMessage(id++, MaidRescueMaidProgressPacket.class,
                MaidRescueMaidProgressPacket::encode, MaidRescueMaidProgressPacket::decode,
                MaidRescueMaidProgressPacket::handle);
        INSTANCE.registerMessage(id++, MaidRescueProgressPacket.class,
                MaidRescueProgressPacket::encode, MaidRescueProgressPacket::decode, MaidRescueProgressPacket::handle);
        INSTANCE.registerMessage(id++, PlayerKnockdownSyncPacket.class,
                PlayerKnockdownSyncPacket::encode, PlayerKnockdownSyncPacket::decode, PlayerKnockdownSyncPacket::handle);
    }
}
