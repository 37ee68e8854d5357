// Stand-in for Minecraft 1.20.1's PathNavigation: no path finding, the mob is put on its target at once.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
    private final Mob mob;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /** moveTo */
    public boolean m_5624_(Entity target, double speed) {
        mob.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        return true;
    }

    /** isInProgress: no path is ever in flight. */
    public boolean m_26572_() { return false; }

    /** stop */
    public void m_26573_() { }
}
