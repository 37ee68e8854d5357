// Stand-in for Minecraft 1.20.1's KeyMapping: pressed or not.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    public boolean m_90857_() { return down; }

    /** setDown */
    public void m_7249_(boolean down) { this.down = down; }
}
