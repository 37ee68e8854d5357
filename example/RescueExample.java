import com.example.rescuemod.RescueMod;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Does the host's part: starts the mod, makes a server with one level, a player and two maids,
 * one of them saved while knocked down, and ticks until the other maid has revived her.
 */
public class RescueExample {
    public static void main(String[] args) {
        // Set before the mod is built, so the mod's loggers come up at debug level.
        System.setProperty("org.slf4j.simpleLogger.log.com.example.rescuemod", "debug");
        new RescueMod();

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server);
        ServerPlayer player = new ServerPlayer(level);
        // The client handlers read this player, and they skip the hold logic while it is null.
        Minecraft.m_91087_().f_91074_ = player;
        level.m_7967_(player);

        EntityMaid helper = new EntityMaid(level);
        helper.m_6593_(Component.m_237113_("Sakuya"));
        helper.m_6034_(5, 64, 0);
        level.m_7967_(helper);

        EntityMaid downed = new EntityMaid(level);
        downed.m_6593_(Component.m_237113_("Reimu"));
        downed.m_6034_(0, 64, 0);
        // Set before she joins, so the join handling sees a maid saved while knocked down.
        downed.getPersistentData().m_128379_("isKnockDown", true);
        level.m_7967_(downed);

        int ticks = 0;
        // The 400-tick cap ends the run even if no rescue ever happens.
        while (ticks < 400 && downed.getPersistentData().m_128471_("isKnockDown")) {
            server.tickServer();
            ticks++;
        }
        System.out.printf("After %d ticks %s is %s, health %.1f%n", ticks, downed.m_7755_().getString(),
                downed.getPersistentData().m_128471_("isKnockDown") ? "still knocked down" : "up again",
                downed.m_21223_());
    }
}
