// Stand-in for Minecraft 1.20.1's Mob: the no-AI flag and navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean noAi;

    public Mob(Level level) { super(level); }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public boolean m_21525_() { return noAi; }
    /** lookAt: nothing turns in the stand-in. */
    public void m_21391_(Entity target, float maxYaw, float maxPitch) { }
    public PathNavigation m_21573_() { return navigation; }
}
