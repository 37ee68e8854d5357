// Stand-in for Minecraft 1.20.1's GuiGraphics: draws nothing, keeps each string drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) { }

    /** drawString */
    public void m_280488_(Font font, String text, int x, int y, int rgb) { drawn.add(text); }

    /**
     * Fixed 320 by 240 here; Minecraft gives the scaled window size.
     */
    public int m_280182_() { return 320; }

    public int m_280206_() { return 240; }
}
