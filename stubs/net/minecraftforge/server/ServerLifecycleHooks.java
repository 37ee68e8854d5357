// Stand-in for Forge's ServerLifecycleHooks (Minecraft 1.20.1): the server made last.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    /**
     * Never cleared here; Forge resets it when the server stops.
     */
    public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }

    public static MinecraftServer getCurrentServer() { return currentServer; }
}
