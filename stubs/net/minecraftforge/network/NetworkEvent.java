// Stand-in for Forge's NetworkEvent (Minecraft 1.20.1): the context a message is handled in.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** Runs the work at once: there is one thread. */
        public void enqueueWork(Runnable work) { work.run(); }

        public ServerPlayer getSender() { return sender; }

        /**
         * Ignores the flag, which Forge records.
         */
        public void setPacketHandled(boolean handled) { }
    }
}
