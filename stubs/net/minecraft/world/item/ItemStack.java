// Stand-in for Minecraft 1.20.1's ItemStack: a count only.
package net.minecraft.world.item;

public class ItemStack {
    private int count;

    public ItemStack(int count) { this.count = count; }

    /** getCount */
    public int m_41613_() { return count; }

    /** shrink */
    public void m_41774_(int amount) { count = Math.max(0, count - amount); }
}
