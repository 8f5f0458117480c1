// Stand-in for NeoForge's BlockTagsProvider: a datagen class fills block tags in addTags(); run() writes each tag
// to data/<tag namespace>/tags/block/<tag path>.json.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Collects blocks per tag in insertion order, and a block already in a tag is not added again.
 * Each run() empties the map, refills it through addTags once the lookup completes, then writes
 * one JSON file of block ids per tag, finishing when every write has.
 */
public abstract class BlockTagsProvider implements DataProvider {
    protected final PackOutput output;
    protected final CompletableFuture<HolderLookup.Provider> lookupProvider;
    protected final String modId;
    protected final ExistingFileHelper existingFileHelper;
    private final Map<TagKey<Block>, List<Block>> tags = new LinkedHashMap<>();

    protected BlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId,
                                ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.lookupProvider = lookupProvider;
        this.modId = modId;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void addTags(HolderLookup.Provider provider);

    protected IntrinsicTagAppender tag(TagKey<Block> tag) {
        return new IntrinsicTagAppender(tags.computeIfAbsent(tag, k -> new ArrayList<>()));
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return lookupProvider.thenCompose(provider -> {
            tags.clear();
            addTags(provider);
            PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.DATA_PACK, "tags/block");
            List<CompletableFuture<?>> writes = new ArrayList<>();
            tags.forEach((tag, blocks) -> {
                JsonArray values = new JsonArray();
                blocks.forEach(block -> values.add(BuiltInRegistries.BLOCK.getKey(block).toString()));
                JsonObject json = new JsonObject();
                json.add("values", values);
                writes.add(DataProvider.saveStable(cache, json, paths.json(tag.location())));
            });
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Block Tags: " + modId;
    }

    /** Adds blocks to one tag, in order. */
    public static final class IntrinsicTagAppender {
        private final List<Block> entries;

        IntrinsicTagAppender(List<Block> entries) {
            this.entries = entries;
        }

        public IntrinsicTagAppender add(Block block) {
            if (!entries.contains(block)) {
                entries.add(block);
            }
            return this;
        }
    }
}
