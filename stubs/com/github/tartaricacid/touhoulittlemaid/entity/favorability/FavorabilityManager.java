// Stand-in for the maid mod's favorability manager (Minecraft 1.20.1): keeps the total.
package com.github.tartaricacid.touhoulittlemaid.entity.favorability;

public class FavorabilityManager {
    private int favorability;

    public void add(int points) { favorability += points; }

    public int getFavorability() { return favorability; }
}
