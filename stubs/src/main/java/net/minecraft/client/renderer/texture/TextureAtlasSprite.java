// Stand-in for Minecraft's TextureAtlasSprite: names a sprite in an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) {
        this.atlas = atlas;
        this.name = name;
    }

    public ResourceLocation atlasLocation() {
        return atlas;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + name + " in " + atlas + "]";
    }
}
