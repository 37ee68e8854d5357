// Stand-in for Minecraft 1.20.1's Entity: id, UUID, name, level, position, persistent data and removal.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * Unlike Minecraft's Entity, m_20334_ ignores its arguments so nothing gets velocity, m_269291_
 * builds new DamageSources on each call instead of the level's shared ones, and the name starts as
 * the Java class's simple name.
 */
public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final RandomSource random = new RandomSource();
    private Component name = Component.m_237113_(getClass().getSimpleName());
    private double x, y, z;
    private boolean invulnerable;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;

    public Entity(Level level) { this.level = level; }

    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public Component m_7755_() { return name; }
    /** setCustomName */
    public void m_6593_(Component name) { this.name = name; }
    public Level m_9236_() { return level; }

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public float m_20270_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public CompoundTag getPersistentData() { return persistentData; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20124_(Pose pose) { this.pose = pose; }
    public Pose m_20089_() { return pose; }
    /** setDeltaMovement: nothing moves in the stand-in. */
    public void m_20334_(double x, double y, double z) { }
    public RandomSource m_217043_() { return random; }
    public DamageSources m_269291_() { return new DamageSources(); }
    public SynchedEntityData m_20088_() { return entityData; }

    public boolean m_6084_() { return removalReason == null; }

    /** remove: the level drops it (it skips removed entities) and hears it leave. */
    public void m_142687_(RemovalReason reason) {
        removalReason = reason;
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
}
