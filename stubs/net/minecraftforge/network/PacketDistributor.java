// Stand-in for Forge's PacketDistributor (Minecraft 1.20.1): everyone, or one player.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor {
    public static final PacketDistributor ALL = new PacketDistributor();
    public static final PacketDistributor PLAYER = new PacketDistributor();

    /** A null player means everyone. */
    public record PacketTarget(Supplier<ServerPlayer> player) { }

    public PacketTarget noArg() { return new PacketTarget(null); }

    public PacketTarget with(Supplier<ServerPlayer> player) { return new PacketTarget(player); }
}
