// Stand-in for NeoForge's ExistingFileHelper: tells datagen whether a referenced resource (texture, model) exists,
// looking in the given resource roots and on the classpath. Disabled, everything exists.
package net.neoforged.neoforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class ExistingFileHelper {
    private final List<Path> roots;
    private final boolean enabled;

    public ExistingFileHelper(Collection<Path> roots, boolean enabled) {
        this.roots = List.copyOf(roots);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether assets/namespace/folder/path+suffix exists. The minecraft and neoforge namespaces come with the host
     * (its client jar), which the stand-in does not have, so they count as existing.
     */
    public boolean exists(ResourceLocation loc, String folder, String suffix) {
        if (!enabled || loc.getNamespace().equals("minecraft") || loc.getNamespace().equals("neoforge")) {
            return true;
        }
        String path = "assets/" + loc.getNamespace() + "/" + folder + "/" + loc.getPath() + suffix;
        for (Path root : roots) {
            if (Files.exists(root.resolve(path))) {
                return true;
            }
        }
        return ExistingFileHelper.class.getClassLoader().getResource(path) != null;
    }
}
