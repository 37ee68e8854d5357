// Stand-in for Minecraft 1.20.1's Level: a list of entities and a game clock.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    public final boolean f_46443_;
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    protected Level(boolean clientSide) { this.f_46443_ = clientSide; }

    public boolean m_5776_() { return f_46443_; }

    /** The entities still in this level: removed ones are dropped here. */
    protected List<Entity> entities() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        // Added before the join event and kept even if a listener cancels it, unlike Forge.
        entities.add(entity);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    public Entity m_6815_(int id) {
        return entities().stream().filter(e -> e.m_19879_() == id).findFirst().orElse(null);
    }

    public List<? extends Player> m_6907_() {
        return m_45976_(Player.class, null);
    }

    /** getEntitiesOfClass; a null box takes the whole level. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return entities().stream().filter(type::isInstance).map(type::cast)
                .filter(e -> box == null || box.m_82393_(e.m_20185_(), e.m_20186_(), e.m_20189_())).toList();
    }

    public LevelEntityGetter<Entity> m_142646_() { return this::entities; }

    public long m_46467_() { return gameTime; }

    /** Advances the game clock one tick (the stand-in server calls it). */
    public void tickTime() { gameTime++; }
}
