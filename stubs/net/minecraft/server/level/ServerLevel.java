// Stand-in for Minecraft 1.20.1's ServerLevel: the server side of a Level, joining its server.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server) {
        super(false);
        server.m_129785_().add(this);
    }

    public Entity m_8791_(UUID uuid) {
        return entities().stream().filter(e -> e.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public List<ServerPlayer> m_6907_() { return m_45976_(ServerPlayer.class, null); }
}
