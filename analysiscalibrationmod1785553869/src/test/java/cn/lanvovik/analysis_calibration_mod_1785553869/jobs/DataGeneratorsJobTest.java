package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data run: on GatherDataEvent the mod's listener adds its item model, block tag, block
 * loot and dimension providers; running them writes exactly the files committed in
 * src/generated/resources, which the jar ships (the drops and the dimension are checked in play).
 */
class DataGeneratorsJobTest {
    private static final String MOD = "analysis_calibration_mod_1785553869";

    @Test
    void aDataRunWritesTheCommittedGeneratedResources(@TempDir Path out) throws IOException {
        try (Sandbox s = new Sandbox()) {
            DataGenerator generator = new DataGenerator(out);
            // Texture checks off: the checkout holds no textures.
            StandInLoader.getModBus().post(new GatherDataEvent(generator, new ExistingFileHelper(List.of(), false),
                    CompletableFuture.<HolderLookup.Provider>completedFuture(s.server.registryAccess()), true, true));
            assertEquals(4, generator.getProviders().size());

            generator.run();

            Map<String, String> written = files(out);
            assertTrue(written.containsKey("assets/" + MOD + "/models/item/data_card.json"));
            assertTrue(written.get("data/minecraft/tags/block/mineable/pickaxe.json").contains(MOD + ":analyzer"));
            assertEquals(files(Path.of("src/generated/resources")), written, "the committed output is stale");
        }
    }

    private static Map<String, String> files(Path root) throws IOException {
        Map<String, String> files = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                files.put(root.relativize(file).toString().replace('\\', '/'), Files.readString(file));
            }
        }
        return files;
    }
}
