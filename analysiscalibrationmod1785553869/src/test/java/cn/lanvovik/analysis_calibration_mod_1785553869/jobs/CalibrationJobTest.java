/*
 * The tests place a calibration machine at POS, open it and shift-click in a data card whose
 * CardData names an item and a value. Each test then makes something drop that item near a
 * position: a zombie killed by the player, the player's own death, or a broken block. It then
 * counts the matching ItemEntity stacks there. One test posts ItemTakenFromSlotEvent straight onto
 * the NeoForge bus, counts the diamonds added to the player, and reads the mod's mixin config from
 * the classpath.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalibrationBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents.CardData;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ItemTakenFromSlotEvent;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalibrationMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalibrationScreen;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** An active calibration machine adds bonus items to drops and takes of analysed items. */
class CalibrationJobTest {
    /**
     * The machine sits at y = 1, the height at which mobs and blocks are placed in these tests.
     */
    private static final BlockPos POS = new BlockPos(0, 1, 0);

    @Test
    void addsBonusCopiesToMobDropsNearby() {
        try (Sandbox s = new Sandbox()) {
            CalibrationBlockEntity calibrator = open(s, card(Items.DIAMOND, 2.0));
            assertInstanceOf(CalibrationScreen.class, s.screen());
            // Having a card in its slot is enough for the machine to report itself active; no
            // energy is given.
            assertTrue(calibrator.isActive());

            assertEquals(3, kill(s, new BlockPos(5, 1, 5), Items.DIAMOND));       // 1 + 2 × 1
            assertEquals(1, kill(s, new BlockPos(20, 1, 0), Items.DIAMOND));      // beyond 16 blocks
            assertEquals(1, kill(s, new BlockPos(-5, 1, 5), Items.COAL));         // no card for coal
        }
    }

    @Test
    void aDeadPlayersInventoryGetsNoBonus() {
        try (Sandbox s = new Sandbox()) {
            open(s, card(Items.DIAMOND, 2.0));
            // The player holds a single diamond, so any count above 1 near the player would be a
            // bonus.
            s.hold(new ItemStack(Items.DIAMOND));
            // 1,000 generic damage is enough to kill the player outright.
            s.player.hurt(s.level.damageSources().generic(), 1_000);
            assertEquals(1, count(s, s.player.blockPosition(), Items.DIAMOND));
        }
    }

    @Test
    void capsTheValueAtSevenAndSkipsSwitchedOffSlots() {
        try (Sandbox s = new Sandbox()) {
            open(s, card(Items.DIAMOND, 9.5));
            assertEquals(8, kill(s, new BlockPos(5, 1, 5), Items.DIAMOND));       // 1 + min(9.5, 7)

            // The menu is taken from the screen before the click, so the same menu object is
            // queried afterwards.
            CalibrationMenu menu = ((CalibrationScreen) s.screen()).getMenu();
            // The +4 offsets put the click inside the switch that sits SWITCH_DY below the first
            // card slot.
            s.clickScreen(CalibrationMenu.CARD_X + 4, CalibrationMenu.CARD_Y + CalibrationMenu.SWITCH_DY + 4);
            // One tick passes before the slot state is read from the menu.
            s.tick(1);
            assertFalse(menu.isSlotEnabled(0));
            // A new position is used because count takes in every item entity within 2 blocks. The
            // diamonds from the first kill, ten blocks away, stay out of this count.
            assertEquals(1, kill(s, new BlockPos(-5, 1, 5), Items.DIAMOND));
        }
    }

    @Test
    void blockDropsOfTheBlocksOwnItemGetNoBonus() {
        try (Sandbox s = new Sandbox()) {
            open(s, card(Items.CACTUS, 3.0));
            BlockPos cactus = new BlockPos(3, 1, 3);
            // The cactus is set at (3, 1, 3) and broken by the player's game mode, so its drop
            // falls at that block.
            s.level.setBlockAndUpdate(cactus, Blocks.CACTUS.defaultBlockState());
            assertTrue(s.player.gameMode.destroyBlock(cactus));
            // A value of 3 would give 4 cacti if a bonus were added; exactly 1 shows that none
            // was.
            assertEquals(1, count(s, cactus, Items.CACTUS));
        }
    }

    /** Takes are reported by SlotMixin (real host only); here the mod's event is posted as it posts it. */
    @Test
    void slotTakesFromStorageContainersGetNoBonus() throws Exception {
        try (Sandbox s = new Sandbox()) {
            CalibrationBlockEntity calibrator = open(s, card(Items.DIAMOND, 2.0));
            // The inventory is cleared so that every diamond counted afterwards was added by the
            // event.
            s.player.getInventory().clearContent();
            NeoForge.EVENT_BUS.post(new ItemTakenFromSlotEvent(s.player, new ItemStack(Items.DIAMOND), new SimpleContainer(1)));
            // A max count of 0 makes clearOrCountMatchingItems count without removing anything.
            // The 2 diamonds, equal to the card value 2.0, are added for a take from a plain
            // SimpleContainer.
            assertEquals(2, s.player.getInventory().clearOrCountMatchingItems(st -> st.is(Items.DIAMOND), 0, null));
            NeoForge.EVENT_BUS.post(new ItemTakenFromSlotEvent(s.player, new ItemStack(Items.DIAMOND),
                    new CompoundContainer(new SimpleContainer(1), new SimpleContainer(1))));
            // The count is still 2 after the take from a CompoundContainer, so that take added
            // nothing.
            assertEquals(2, s.player.getInventory().clearOrCountMatchingItems(st -> st.is(Items.DIAMOND), 0, null));

            // The machine's own card handler is kept out of the auto-extract bonus, and the hooks
            // that report takes and extractions are listed in the mod's mixin config.
            assertTrue(ModGameEvents.isBlacklistedItemHandler(calibrator.getItemHandler()));
            try (InputStream in = CalibrationJobTest.class.getResourceAsStream(
                    "/analysis_calibration_mod_1785553869.mixins.json")) {
                String config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Each hook name must appear quoted in the config, and the failure message names
                // the missing one.
                for (String mixin : new String[] {"SlotMixin", "AbstractContainerMenuMixin", "ItemHandlerMixin"}) {
                    assertTrue(config.contains("\"" + mixin + "\""), mixin);
                }
            }
        }
    }

    /**
     * Builds a data card whose CardData holds a single copy of the item and the bonus value as a
     * double.
     */
    private static ItemStack card(Item item, double value) {
        ItemStack card = new ItemStack(ModItems.DATA_CARD.get());
        card.set(ModDataComponents.CARD_DATA.get(), new CardData(new ItemStack(item), value));
        return card;
    }

    /**
     * The card is shift-clicked in while the machine's screen is open, so it goes into the
     * machine's card slot.
     */
    private static CalibrationBlockEntity open(Sandbox s, ItemStack card) {
        CalibrationBlockEntity be = (CalibrationBlockEntity) s.place(ModBlocks.CALIBRATION_MACHINE.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        s.shiftClickIn(card);
        return be;
    }

    /** A zombie holding one item is killed by the player; returns how many of that item dropped. */
    private static int kill(Sandbox s, BlockPos at, Item held) {
        // The zombie is spawned at the given position, which is where its drops are counted.
        Mob zombie = EntityType.ZOMBIE.spawn(s.level, at, MobSpawnType.COMMAND);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(held));
        // With health 1, the single player attack kills the zombie.
        zombie.setHealth(1);
        s.player.attack(zombie);
        return count(s, at, held);
    }

    /**
     * Sums the stack sizes of matching item entities in a box 2 blocks around at. Drops from
     * earlier steps in the same test are counted too if they lie within that box.
     */
    private static int count(Sandbox s, BlockPos at, Item item) {
        return s.level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(2)).stream()
                .map(ItemEntity::getItem).filter(st -> st.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
