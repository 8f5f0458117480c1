/*
 * Each test places the smelter and shift-clicks in a source item first and a target second, then
 * charges energy. The transfer is started either by clicking a row's check box, the durability
 * switch and execute on the screen, or by sending a ServerboundCosmicSmelterTransferPayload
 * directly. The assertions fix the price at 20,000 FE per enchantment level moved. It is charged
 * even when the target keeps a higher level, and a shortfall of any size moves nothing. The last
 * two tests reach a smelter through a quantum terminal and round-trip its two slots through a save
 * and load.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.CosmicSmelterBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CosmicSmelterBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCosmicSmelterTransferPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CosmicSmelterScreen;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The Cosmic Smelter moves enchantments from the source item to the target, for FE per level. */
class CosmicSmelterJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    private static CosmicSmelterBlockEntity open(Sandbox s) {
        CosmicSmelterBlockEntity be = (CosmicSmelterBlockEntity) s.place(ModBlocks.COSMIC_SMELTER.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        s.player.setPos(0.5, 64, 2.5);
        assertInstanceOf(CosmicSmelterScreen.class, s.screen());
        return be;
    }

    /**
     * Looks up a vanilla enchantment by its path in the level's registry, throwing if it is
     * absent.
     */
    private static Holder<Enchantment> ench(Sandbox s, String id) {
        return s.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(id)));
    }

    /** The item with the given enchantments; an enchanted book stores them. */
    private static ItemStack enchanted(Item item, Object... enchantmentsAndLevels) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        // Arguments are read two at a time, an enchantment holder followed by its Integer level.
        for (int i = 0; i < enchantmentsAndLevels.length; i += 2) {
            @SuppressWarnings("unchecked") Holder<Enchantment> e = (Holder<Enchantment>) enchantmentsAndLevels[i];
            m.set(e, (Integer) enchantmentsAndLevels[i + 1]);
        }
        ItemStack stack = new ItemStack(item);
        stack.set(item == Items.ENCHANTED_BOOK ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, m.toImmutable());
        return stack;
    }

    /**
     * Sets the max damage and the damage on the given stack and returns that same stack.
     */
    private static ItemStack damageable(ItemStack stack, int max, int damage) {
        stack.set(DataComponents.MAX_DAMAGE, max);
        stack.set(DataComponents.DAMAGE, damage);
        return stack;
    }

    @Test
    void movesTheCheckedEnchantmentAndSwapsDurability() {
        try (Sandbox s = new Sandbox()) {
            CosmicSmelterBlockEntity be = open(s);
            Holder<Enchantment> sharpness = ench(s, "sharpness"), unbreaking = ench(s, "unbreaking");
            s.shiftClickIn(damageable(enchanted(Items.DIAMOND_SWORD, sharpness, 5, unbreaking, 3), 1561, 100));
            s.shiftClickIn(damageable(new ItemStack(Items.DIAMOND_SWORD), 250, 0)); // as worn as an iron sword
            // 100,000 FE pays for exactly 5 levels: sharpness 5 is moved and the stored energy
            // ends at 0.
            s.energy(POS).receiveEnergy(100_000, false);
            // A tick passes so that the smelter can update; the block is then lit.
            s.tick(1);
            assertTrue(s.level.getBlockState(POS).getValue(CosmicSmelterBlock.LIT));

            s.clickScreen(26, 58);      // the check box of the first row: sharpness (rows sorted by id)
            s.clickScreen(136, 60);     // the durability swap switch
            s.clickScreen(99, 57);      // execute

            ItemStack source = be.getSourceHandler().getStackInSlot(0), target = be.getTargetHandler().getStackInSlot(0);
            assertEquals(5, target.getEnchantments().getLevel(sharpness));
            assertEquals(0, source.getEnchantments().getLevel(sharpness));
            assertEquals(3, source.getEnchantments().getLevel(unbreaking));
            assertEquals(0, s.energy(POS).getEnergyStored());
            // With the swap switched on, the target takes the source's 1,561 max durability and
            // 100 damage, and the source takes the target's 250 and 0.
            assertEquals(1561, target.getMaxDamage());
            assertEquals(100, target.getDamageValue());
            assertEquals(250, source.getMaxDamage());
            assertEquals(0, source.getDamageValue());
        }
    }

    @Test
    void booksNeedEnoughEnergyAndATargetKeepsItsHigherLevel() {
        try (Sandbox s = new Sandbox()) {
            CosmicSmelterBlockEntity be = open(s);
            Holder<Enchantment> sharpness = ench(s, "sharpness"), unbreaking = ench(s, "unbreaking");
            s.shiftClickIn(enchanted(Items.ENCHANTED_BOOK, sharpness, 3, unbreaking, 3));
            s.shiftClickIn(new ItemStack(Items.BOOK));
            // 119,999 FE is one short of the 120,000 needed for sharpness 3 plus unbreaking 3.
            s.energy(POS).receiveEnergy(119_999, false);

            PacketDistributor.sendToServer(new ServerboundCosmicSmelterTransferPayload(POS, List.of(0, 1, 7, -1), false));
            assertTrue(be.getTargetHandler().getStackInSlot(0).is(Items.BOOK), "6 levels cost 120,000 FE: nothing moves");
            // The refused transfer leaves all 119,999 FE in storage.
            assertEquals(119_999, s.energy(POS).getEnergyStored());

            // The one extra FE makes exactly 120,000, which the following transfer spends to the
            // last unit.
            s.energy(POS).receiveEnergy(1, false);
            PacketDistributor.sendToServer(new ServerboundCosmicSmelterTransferPayload(POS, List.of(1, 0, 1, 9), false));
            ItemStack target = be.getTargetHandler().getStackInSlot(0);
            assertTrue(target.is(Items.ENCHANTED_BOOK), "a plain book target becomes an enchanted book");
            assertEquals(3, target.get(DataComponents.STORED_ENCHANTMENTS).getLevel(sharpness));
            assertEquals(3, target.get(DataComponents.STORED_ENCHANTMENTS).getLevel(unbreaking));
            assertTrue(be.getSourceHandler().getStackInSlot(0).is(Items.BOOK), "an emptied enchanted book becomes a book");
            assertEquals(0, s.energy(POS).getEnergyStored());

            // Quick-moving menu slot 0 frees it, so the next enchanted book shift-clicked in lands
            // in the source slot.
            s.player.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, s.player);
            s.shiftClickIn(enchanted(Items.ENCHANTED_BOOK, sharpness, 2));
            s.energy(POS).receiveEnergy(40_000, false);
            PacketDistributor.sendToServer(new ServerboundCosmicSmelterTransferPayload(POS, List.of(0), false));
            assertEquals(3, be.getTargetHandler().getStackInSlot(0).get(DataComponents.STORED_ENCHANTMENTS).getLevel(sharpness));
            assertTrue(be.getSourceHandler().getStackInSlot(0).is(Items.BOOK));
            // 40,000 FE pays for the source's 2 levels of sharpness, even though the target keeps
            // its own level 3.
            assertEquals(0, s.energy(POS).getEnergyStored());
        }
    }

    @Test
    void aStackOfBookTargetsLosesOnlyTheBookThatIsEnchanted() {
        try (Sandbox s = new Sandbox()) {
            CosmicSmelterBlockEntity be = open(s);
            s.shiftClickIn(enchanted(Items.ENCHANTED_BOOK, ench(s, "sharpness"), 1));
            s.shiftClickIn(new ItemStack(Items.BOOK, 3));
            // 20,000 FE pays for the single sharpness level.
            s.energy(POS).receiveEnergy(20_000, false);
            s.tick(1);

            s.clickScreen(26, 58);      // the first row's check box
            s.clickScreen(99, 57);      // execute
            assertTrue(be.getTargetHandler().getStackInSlot(0).is(Items.ENCHANTED_BOOK));
            // One book of the three becomes the enchanted target, and the other two are dropped as
            // item entities within 1 block of the machine.
            assertEquals(2, s.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(1)).stream()
                    .filter(e -> e.getItem().is(Items.BOOK)).mapToInt(e -> e.getItem().getCount()).sum());
        }
    }

    @Test
    void transfersInAMenuOpenedFromAQuantumTerminal() {
        try (Sandbox s = new Sandbox()) {
            // This smelter is never opened directly, so its slots are filled through the handlers
            // and it is charged at FAR.
            CosmicSmelterBlockEntity be = (CosmicSmelterBlockEntity) s.place(ModBlocks.COSMIC_SMELTER.get(), QuantumTerminalJobTest.FAR);
            be.getSourceHandler().setStackInSlot(0, enchanted(Items.ENCHANTED_BOOK, ench(s, "sharpness"), 1));
            be.getTargetHandler().setStackInSlot(0, new ItemStack(Items.BOOK));
            s.energy(QuantumTerminalJobTest.FAR).receiveEnergy(20_000, false);
            QuantumTerminalJobTest.terminal(s, QuantumTerminalJobTest.binding("smelter", QuantumTerminalJobTest.FAR));
            // The terminal is charged separately from the smelter, and its open helper must return
            // 1 before the screen is used.
            s.energy(QuantumTerminalJobTest.TERMINAL).receiveEnergy(10_000, false);
            assertEquals(1, QuantumTerminalJobTest.open(s, "smelter"));
            // A tick passes before the screen is clicked.
            s.tick(1);

            s.clickScreen(26, 58);      // the first row's check box
            s.clickScreen(99, 57);      // execute
            assertTrue(be.getTargetHandler().getStackInSlot(0).is(Items.ENCHANTED_BOOK), "300 blocks away, through the terminal");
        }
    }

    @Test
    void keepsBothSlotsThroughASaveAndLoad() {
        try (Sandbox s = new Sandbox()) {
            CosmicSmelterBlockEntity be = open(s);
            s.shiftClickIn(new ItemStack(Items.ENCHANTED_BOOK));
            s.shiftClickIn(new ItemStack(Items.BOOK));
            // A new block entity is built from the same state and loaded from the saved tag, so
            // both slots must come back from the save alone.
            CosmicSmelterBlockEntity loaded = new CosmicSmelterBlockEntity(POS, be.getBlockState());
            loaded.loadWithComponents(be.saveWithoutMetadata(s.level.registryAccess()), s.level.registryAccess());
            assertTrue(loaded.getSourceHandler().getStackInSlot(0).is(Items.ENCHANTED_BOOK));
            assertTrue(loaded.getTargetHandler().getStackInSlot(0).is(Items.BOOK));
        }
    }
}
