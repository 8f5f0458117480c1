/*
 * Adds a plains village structure start covering (10, 0, 10) to (40, 20, 40) and uses a Structure
 * Binding Card inside and outside it. After each use the use helper reads the newest chat message.
 * A plain use inside stores the structure id and the box corners on the held card, and a second
 * use reports it already bound. A sneaking use clears the binding even at a spot with no
 * structure.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.Test;

/** The Structure Binding Card binds the structure under the click; sneak-use clears it. */
class StructureBindingCardJobTest {
    /**
     * Prefix shared by the card's message keys; each assertion appends only the outcome.
     */
    private static final String MSG = "message.analysis_calibration_mod_1785553869.structure_binding_";

    @Test
    void bindsTheStructureUnderTheClickOnceUntilCleared() {
        try (Sandbox s = new Sandbox()) {
            ResourceLocation village = ResourceLocation.withDefaultNamespace("village_plains");
            Structure structure = s.level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(village);
            BoundingBox box = new BoundingBox(10, 0, 10, 40, 20, 40);
            s.level.structureManager().addStart(new StructureStart(structure, new ChunkPos(1, 1), box));
            BlockPos inside = new BlockPos(20, 1, 20);
            s.level.setBlockAndUpdate(inside, Blocks.BEDROCK.defaultBlockState());
            s.hold(new ItemStack(ModItems.STRUCTURE_BINDING_CARD.get()));

            assertEquals(MSG + "no_structure", use(s, new BlockPos(0, 0, 0)));   // neither the click nor the player
            assertEquals(MSG + "bound", use(s, inside));
            ModDataComponents.StructureBinding binding =
                    s.player.getMainHandItem().get(ModDataComponents.STRUCTURE_BINDING.get());
            assertEquals(village, binding.structureId());
            // The binding keeps the min and max corners of the box given to the structure start.
            assertEquals(new BlockPos(10, 0, 10), binding.minPos());
            assertEquals(new BlockPos(40, 20, 40), binding.maxPos());
            assertEquals(MSG + "already_bound", use(s, inside));

            s.player.setShiftKeyDown(true);
            assertEquals(MSG + "cleared", use(s, new BlockPos(0, 0, 0)));
            assertFalse(s.player.getMainHandItem().has(ModDataComponents.STRUCTURE_BINDING.get()));
        }
    }

    /**
     * Uses the held item on pos and returns the string of the newest shown message.
     */
    private static String use(Sandbox s, BlockPos pos) {
        s.use(pos);
        var shown = s.player.getShownMessages();
        return shown.get(shown.size() - 1).getString();
    }
}
