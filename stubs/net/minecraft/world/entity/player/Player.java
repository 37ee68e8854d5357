// Stand-in for Minecraft 1.20.1's Player: logs each message shown and keeps the last.
package net.minecraft.world.entity.player;

import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public String lastMessage;

    public Player(Level level) { super(level); }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        lastMessage = message.getString();
        LogUtils.getLogger().info("[{}] {}", actionBar ? "action bar" : "chat", lastMessage);
    }
}
