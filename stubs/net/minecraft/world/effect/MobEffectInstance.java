// Stand-in for Minecraft 1.20.1's MobEffectInstance: an effect with its settings; nothing ticks it.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
    }

    /** getEffect */
    public MobEffect m_19544_() { return effect; }
}
