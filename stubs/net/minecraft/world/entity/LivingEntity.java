// Stand-in for Minecraft 1.20.1's LivingEntity: health in entity data, hurt, die and effects.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Unlike Minecraft's LivingEntity, max health is fixed at 20, m_6469_ subtracts damage straight
 * from health without armor or hurt cooldown, and effects are only stored, never ticked or
 * expired.
 */
public class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = new EntityDataAccessor<>();
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();

    public LivingEntity(Level level) {
        super(level);
        m_20088_().m_135381_(DATA_HEALTH_ID, m_21233_());
    }

    public void m_21153_(float health) { m_20088_().m_135381_(DATA_HEALTH_ID, Math.max(0f, Math.min(health, m_21233_()))); }
    public float m_21223_() { return m_20088_().m_135370_(DATA_HEALTH_ID); }
    public float m_21233_() { return 20f; }
    public boolean m_21224_() { return m_21223_() <= 0f; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && m_21223_() > 0f; }

    /** hurt */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || (m_20147_() && !source.bypassesInvulnerability())) return false;
        m_21153_(m_21223_() - amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** die: removed as KILLED unless a LivingDeathEvent listener cancels it. */
    public void m_6667_(DamageSource source) {
        if (!MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) m_142687_(RemovalReason.KILLED);
    }

    public void m_7292_(MobEffectInstance effect) { effects.put(effect.m_19544_(), effect); }
    public void m_21195_(MobEffect effect) { effects.remove(effect); }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
}
