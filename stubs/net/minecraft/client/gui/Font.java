// Stand-in for Minecraft 1.20.1's Font: an identity only.
package net.minecraft.client.gui;

public class Font {
}
