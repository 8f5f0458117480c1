// Stand-in for NeoForge's DatagenModLoader: a data run. Loads the mod through the loader stand-in, posts
// GatherDataEvent on the mod bus (client and server providers, the lookup of a stand-in server's registries) and runs
// the providers the mods added, writing into the folder given as the one argument. Existing-file checks are off:
// the checkout holds no textures, and the stand-in host has no game assets.
package net.neoforged.neoforge.data.loading;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class DatagenModLoader {
    private DatagenModLoader() {
    }

    public static void main(String[] args) {
        StandInLoader.load();
        MinecraftServer server = new MinecraftServer();
        try {
            DataGenerator generator = new DataGenerator(Path.of(args[0]));
            StandInLoader.getModBus().post(new GatherDataEvent(generator, new ExistingFileHelper(List.of(), false),
                    CompletableFuture.<HolderLookup.Provider>completedFuture(server.registryAccess()), true, true));
            generator.run();
        } finally {
            server.stopServer();
        }
    }
}
