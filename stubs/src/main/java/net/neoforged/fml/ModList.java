// Stand-in for FML's ModList: answers which mods are loaded. The mod itself, "minecraft" and
// "neoforge" always are; other ids only when switched on (setLoaded, or the system property
// "standin.mods", a comma-separated list) and only if their stand-in API is on the classpath.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** A class of each optional mod's stand-in API, used to check that the stand-in is present. */
    private static final Map<String, String> PROBES = Map.of(
            "ae2", "appeng.api.stacks.AEItemKey",
            "mekanism", "mekanism.common.capabilities.Capabilities",
            "jei", "mezz.jei.api.IModPlugin",
            "curios", "top.theillusivec4.curios.api.CuriosApi");

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final Set<String> switchedOn = new TreeSet<>();

    private ModList() {
        String prop = System.getProperty("standin.mods", "");
        for (String id : prop.split(",")) {
            if (!id.isBlank()) {
                switchedOn.add(id.trim());
            }
        }
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        if (modId.equals("minecraft") || modId.equals("neoforge") || containers.containsKey(modId)) {
            return true;
        }
        return switchedOn.contains(modId) && standInPresent(modId);
    }

    /** The container of a constructed mod. */
    public java.util.Optional<? extends ModContainer> getModContainerById(String modId) {
        return java.util.Optional.ofNullable(containers.get(modId));
    }

    /** Stand-in only: switch an optional mod on or off (a test's setting). */
    public void setLoaded(String modId, boolean loaded) {
        if (loaded) {
            switchedOn.add(modId);
        } else {
            switchedOn.remove(modId);
        }
    }

    /** Stand-in only: called by StandInLoader for each constructed mod. */
    public void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
    }

    private static boolean standInPresent(String modId) {
        String probe = PROBES.get(modId);
        if (probe == null) {
            return true;
        }
        try {
            Class.forName(probe, false, ModList.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
