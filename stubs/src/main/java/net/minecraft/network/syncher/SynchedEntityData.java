// Stand-in for Minecraft's SynchedEntityData: an entity's synchronised data; the mod only overrides the
// hook that defines it (with nothing), so it holds no entries here.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
        public SynchedEntityData build() { return new SynchedEntityData(); }
    }
}
