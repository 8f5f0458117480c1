// Stand-in for Minecraft's FeatureFlagSet: the set of enabled features (a single default set here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
