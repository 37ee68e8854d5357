package com.example.rescuemod;

import static org.junit.jupiter.api.Assertions.fail;

import com.example.rescuemod.client.ClientRescueData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The host's part, as the example does it: a fresh server, one level and the client's player. */
class TestHost {
    static {
        // The bus and MaidStateHelper are static, so the mod is started once for all tests.
        new RescueMod();
    }

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = new ServerLevel(server);
    final ServerPlayer player = new ServerPlayer(level);

    TestHost() {
        // Minecraft and ClientRescueData are static, so each host resets the client fields an
        // earlier test may have left set.
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91074_ = player;
        mc.f_91077_ = null;
        mc.f_91066_.f_92095_.m_7249_(false);
        ClientRescueData.playerDown = false;
        ClientRescueData.playerRescueProgress = null;
        // The player stands 30 blocks from the maid row at z = 0. That is beyond the default
        // search range and rescue distance unless a test moves him.
        player.m_6034_(0, 64, 30);
        level.m_7967_(player);
    }

    /** A maid at (x, 64, 0) joining the level, saved knocked down or not. */
    EntityMaid maid(double x, boolean knockedDown) {
        EntityMaid maid = new EntityMaid(level);
        maid.m_6034_(x, 64, 0);
        // Set before joining, so the join handling sees the saved state.
        maid.getPersistentData().m_128379_("isKnockDown", knockedDown);
        level.m_7967_(maid);
        return maid;
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** Ticks until the condition holds, and returns how many ticks that took. */
    int ticksUntil(BooleanSupplier condition, int max) {
        // The condition is checked before each tick, so this returns 0 if it already holds. At
        // most max ticks run.
        for (int ticks = 0; ticks <= max; ticks++) {
            if (condition.getAsBoolean()) return ticks;
            server.tickServer();
        }
        // fail throws, so no value is ever returned here.
        return fail("not within " + max + " ticks");
    }
}
