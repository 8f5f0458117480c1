// Stand-in for NeoForge's CustomLoaderBuilder: the "loader" part of a model JSON; end() returns to the model builder.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class CustomLoaderBuilder<T extends ModelBuilder<T>> {
    protected final ResourceLocation loaderId;
    protected final T parent;
    protected final ExistingFileHelper existingFileHelper;

    protected CustomLoaderBuilder(ResourceLocation loaderId, T parent, ExistingFileHelper existingFileHelper) {
        this.loaderId = loaderId;
        this.parent = parent;
        this.existingFileHelper = existingFileHelper;
    }

    public T end() {
        return parent;
    }

    /**
     * Only the loader id is written; NeoForge's builder also writes part visibility when set.
     */
    public JsonObject toJson(JsonObject json) {
        json.addProperty("loader", loaderId.toString());
        return json;
    }
}
