/*
 * Places a Living Extractor, opens its screen and feeds it colloid block stacks whose COLLOID_DATA
 * component names an entity type, then ticks it with stored energy. The first test traces one job:
 * the input is taken and the block lit on the first tick, the spawn egg appears only on tick 101,
 * and all 100,000 FE is used. The second test shows that the input slot refuses stacks with no
 * data, a malformed id, an unknown id, or another item. It also shows that an accepted type with
 * no spawn egg is kept and starts nothing.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LivingExtractorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LivingExtractorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LivingExtractorScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Living Extractor turns a colloid block holding a mob into that mob's spawn egg. */
class LivingExtractorJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Builds a colloid block whose data names typeId with an empty entity tag; the id string is
     * not checked here, so malformed ids can be tested.
     */
    private static ItemStack colloid(String typeId) {
        ItemStack stack = new ItemStack(ModItems.COLLOID_BLOCK.get());
        stack.set(ModDataComponents.COLLOID_DATA.get(), new ModDataComponents.ColloidData(typeId, new CompoundTag()));
        return stack;
    }

    /**
     * The empty hand makes the use open the block's screen, which the shiftClickIn calls then
     * depend on.
     */
    private static LivingExtractorBlockEntity open(Sandbox s) {
        LivingExtractorBlockEntity be = (LivingExtractorBlockEntity) s.place(ModBlocks.LIVING_EXTRACTOR.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        s.player.setPos(0.5, 64, 2.5);
        assertInstanceOf(LivingExtractorScreen.class, s.screen());
        return be;
    }

    @Test
    void extractsACowSpawnEggFromAColloidBlock() {
        try (Sandbox s = new Sandbox()) {
            LivingExtractorBlockEntity be = open(s);
            s.shiftClickIn(colloid("minecraft:cow"));
            // receiveEnergy returns the amount accepted, so 100,000 shows the buffer holds at
            // least that much.
            assertEquals(100_000, s.energy(POS).receiveEnergy(100_000, false));

            s.tick(1);
            assertTrue(be.getInputHandler().getStackInSlot(0).isEmpty(), "the colloid block is taken at the start");
            assertTrue(s.level.getBlockState(POS).getValue(LivingExtractorBlock.LIT));
            // After 100 ticks in all the output is still empty; the egg arrives on tick 101,
            // counted from the tick that took the input.
            s.tick(99);
            assertTrue(be.getOutputHandler().getStackInSlot(0).isEmpty());
            s.tick(1);

            assertTrue(be.getOutputHandler().getStackInSlot(0).is(Items.COW_SPAWN_EGG));
            // The 100,000 FE buffer is empty after one job, so the job's cost is the whole amount
            // given.
            assertEquals(0, s.energy(POS).getEnergyStored());
            assertFalse(s.level.getBlockState(POS).getValue(LivingExtractorBlock.LIT));
        }
    }

    @Test
    void acceptsOnlyColloidBlocksNamingAnEntityAndKeepsOnesWithoutAnEgg() {
        try (Sandbox s = new Sandbox()) {
            LivingExtractorBlockEntity be = open(s);
            s.shiftClickIn(new ItemStack(ModItems.COLLOID_BLOCK.get()));
            s.shiftClickIn(colloid("Not An Id"));
            s.shiftClickIn(colloid("minecraft:no_such_mob"));
            s.shiftClickIn(new ItemStack(Items.DIAMOND));
            assertTrue(be.getInputHandler().getStackInSlot(0).isEmpty());

            s.shiftClickIn(colloid("minecraft:lightning_bolt"));
            s.energy(POS).receiveEnergy(100_000, false);
            s.tick(20);
            // After 20 ticks the stack is still there and the energy untouched, so the lightning
            // bolt type is held without a job ever starting.
            assertEquals(1, be.getInputHandler().getStackInSlot(0).getCount(), "no egg for this type: it stays");
            assertTrue(be.getOutputHandler().getStackInSlot(0).isEmpty());
            assertEquals(100_000, s.energy(POS).getEnergyStored());
        }
    }
}
