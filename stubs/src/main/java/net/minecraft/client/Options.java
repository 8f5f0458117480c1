// Stand-in for Minecraft's Options: the few settings and key mappings the mod reads, at their defaults.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.KEY_E, "key.categories.inventory");
    public boolean backgroundForChatOnly = true;
    public double textBackgroundOpacity = 0.5;

    public float getBackgroundOpacity(float opacity) {
        return backgroundForChatOnly ? opacity : (float) textBackgroundOpacity;
    }
}
