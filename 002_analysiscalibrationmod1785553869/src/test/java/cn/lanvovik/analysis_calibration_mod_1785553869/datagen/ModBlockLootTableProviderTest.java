package cn.lanvovik.analysis_calibration_mod_1785553869.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import org.junit.jupiter.api.Test;

/** J30's drop (the data run, joined to the real host): an energy crystal cluster drops 2..4 energy crystal shards. */
class ModBlockLootTableProviderTest {
    @Test
    void anEnergyCrystalClusterDropsTwoToFourShards() {
        try (Sandbox s = new Sandbox()) {
            Map<ResourceKey<LootTable>, LootTable.Builder> tables = new HashMap<>();
            new ModBlockLootTableProvider(s.server.registryAccess()).generate(tables::put);
            LootTable table = tables.get(ModBlocks.ENERGY_CRYSTAL_CLUSTER.get().getLootTable()).build();
            for (int roll = 0; roll < 50; roll++) {
                List<ItemStack> drops = table.getRandomItems(new LootParams.Builder(s.level).create(LootContextParamSets.EMPTY));
                assertEquals(1, drops.size());
                assertTrue(drops.get(0).is(ModItems.ENERGY_CRYSTAL_SHARD.get()));
                assertTrue(drops.get(0).getCount() >= 2 && drops.get(0).getCount() <= 4, "count " + drops.get(0).getCount());
            }
        }
    }
}
