// Stand-in for the maid mod's EntityMaid (Minecraft 1.20.1): a mob with favorability, chat bubbles and baubles.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.ChatBubbleManager;
import com.github.tartaricacid.touhoulittlemaid.entity.favorability.FavorabilityManager;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Unlike the mod's maid, m_21837_ sets no sitting pose and spawnHeartParticle only counts calls in
 * heartParticles, showing no particles.
 */
public class EntityMaid extends Mob {
    private final FavorabilityManager favorabilityManager = new FavorabilityManager();
    private final ChatBubbleManager chatBubbleManager = new ChatBubbleManager();
    private final BaubleItemHandler maidBauble = new BaubleItemHandler();
    public int heartParticles;

    public EntityMaid(Level level) { super(level); }

    /** setInSittingPose: no pose is drawn in the stand-in. */
    public void m_21837_(boolean sitting) { }

    public FavorabilityManager getFavorabilityManager() { return favorabilityManager; }

    public void spawnHeartParticle() { heartParticles++; }

    public ChatBubbleManager getChatBubbleManager() { return chatBubbleManager; }

    public BaubleItemHandler getMaidBauble() { return maidBauble; }
}
