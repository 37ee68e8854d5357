// Stand-in for Minecraft 1.20.1's DamageSources: the two sources the mod uses.
package net.minecraft.world.damagesource;

public class DamageSources {
    /** generic */
    public DamageSource m_269264_() { return new DamageSource(false); }

    /** fellOutOfWorld, which bypasses invulnerability */
    public DamageSource m_269341_() { return new DamageSource(true); }
}
