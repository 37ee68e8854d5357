// Stand-in for Minecraft 1.20.1's MinecraftServer: its levels, and a tick that posts the tick events.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();

    public MinecraftServer() { ServerLifecycleHooks.handleServerAboutToStart(this); }

    /** getAllLevels; new levels add themselves here. */
    public List<ServerLevel> m_129785_() { return levels; }

    public boolean m_129918_() { return false; }

    /** One server tick: START, each level's clock, END. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        levels.forEach(ServerLevel::tickTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
