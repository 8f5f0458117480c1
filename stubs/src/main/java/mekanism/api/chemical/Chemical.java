// Stand-in for Mekanism's Chemical: a gas-like substance with an id (giving its translation key) and a tint.
package mekanism.api.chemical;

import net.minecraft.resources.ResourceLocation;

public class Chemical {
    private final ResourceLocation id;
    private final int tint;

    public Chemical(ResourceLocation id, int tint) {
        this.id = id;
        this.tint = tint;
    }

    public ResourceLocation getId() {
        return id;
    }

    public String getTranslationKey() {
        return "chemical." + id.getNamespace() + "." + id.getPath();
    }

    public int getTint() {
        return tint;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
