/*
 * Checks the Property Usurper through its screen and its saved stack-size table. `open` places the
 * machine and opens its menu, `mode` clicks one of four mode buttons and ticks so the client
 * learns it, and `takeOutput` shift-clicks the result into the inventory. The tests cover deprive
 * toggling an unplaceable tag, gourmand adding food data, rearm adding an equip slot, and twist
 * setting and resetting a clamped stack-size override. One case refunds over-limit stacks once
 * their player rejoins. A last test only reads the mixin config from the classpath and loads the
 * named mixin classes.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.PropertyUsurperBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PropertyUsurperMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PropertyUsurperScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.UsurperStackSizeManager;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * The Property Usurper rewrites item properties. The barriers it writes are read by mixins
 * (placing, wearing, eating, stack size) that only the real host applies; here the components and
 * the override table are checked.
 */
class PropertyUsurperJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * The x offsets of the four mode buttons, indexed by mode number; `mode` clicks 5 pixels
     * inside each one.
     */
    private static final int[] MODE_X = {23, 60, 97, 134};

    @Test
    void depriveTagsABlockItemUnplaceableAndASecondRunRestoresIt() {
        try (Sandbox s = new Sandbox()) {
            PropertyUsurperBlockEntity be = open(s);
            // With no mode chosen, the first mode runs on 64 ancient debris.
            s.shiftClickIn(new ItemStack(Items.ANCIENT_DEBRIS, 64));
            s.energy(POS).receiveEnergy(8_000_000, false);
            // After 80 ticks the whole 8,000,000 FE has been spent, and the full 64 are in the
            // output.
            s.tick(80);
            ItemStack out = be.getOutputHandler().getStackInSlot(0);
            assertEquals(64, out.getCount());
            assertEquals(Boolean.TRUE, out.get(ModDataComponents.USURPED_UNPLACEABLE.get()));
            assertTrue(be.getInputHandler().getStackInSlot(0).isEmpty());
            assertEquals(0, s.energy(POS).getEnergyStored());

            ItemStack taken = takeOutput(s);
            // Running the same mode again on its own output removes the tag, so the mode toggles.
            s.shiftClickIn(taken);
            s.energy(POS).receiveEnergy(8_000_000, false);
            s.tick(80);
            out = be.getOutputHandler().getStackInSlot(0);
            assertEquals(64, out.getCount());
            assertFalse(out.has(ModDataComponents.USURPED_UNPLACEABLE.get()));
        }
    }

    @Test
    void gourmandMakesAnItemEdibleAndRearmGivesItAnArmourSlot() {
        try (Sandbox s = new Sandbox()) {
            PropertyUsurperBlockEntity be = open(s);
            mode(s, 1);
            s.shiftClickIn(new ItemStack(Items.BOOK));
            s.energy(POS).receiveEnergy(8_000_000, false);
            s.tick(80);
            FoodProperties food = be.getOutputHandler().getStackInSlot(0).get(DataComponents.FOOD);
            // 3 + 2 × rarity (common) + 0 (not a block item), saturation modifier 3 / 4, always edible.
            assertEquals(3, food.nutrition());
            // The saturation is nutrition times the 3 / 4 modifier times 2: 3 × 0.75 × 2 = 4.5.
            assertEquals(3 * 0.75f * 2, food.saturation(), 1e-6);
            assertTrue(food.canAlwaysEat());

            takeOutput(s);
            mode(s, 2);
            s.shiftClickIn(new ItemStack(Items.BOOK));
            s.energy(POS).receiveEnergy(8_000_000, false);
            s.tick(80);
            // Rearm on a book adds an equip-slot component to the output.
            assertTrue(be.getOutputHandler().getStackInSlot(0).has(ModDataComponents.USURPED_EQUIP_SLOT.get()));
        }
    }

    @Test
    void twistSetsAClampedStackSizeOverrideAndResetPutsBackTheDefault() {
        try (Sandbox s = new Sandbox()) {
            open(s);
            mode(s, 3);
            s.clickScreen(110, 60);
            // Applying twist with no input item is refused with an empty-input message.
            assertTrue(lastMessage(s).contains("property_usurper_twist_empty"));

            s.shiftClickIn(new ItemStack(Items.DIAMOND, 64));
            // One tick lets the screen learn the diamonds are in place before the number is typed.
            s.tick(1);
            // This click focuses the number field, so the typed digits go into it.
            s.clickScreen(46, 60);
            for (char c : "999".toCharArray()) s.screen().charTyped(c, 0);
            s.clickScreen(110, 60);
            assertTrue(lastMessage(s).contains("property_usurper_twist_set"));
            // 999 is clamped to 512, and the message carries the clamped value.
            assertTrue(lastMessage(s).contains("512"));
            assertEquals(512, UsurperStackSizeManager.getOverride(s.level, Items.DIAMOND));

            // Reset sends the item's own maximum as the new number.
            s.clickScreen(132, 60);
            // The diamond's own maximum, 64, becomes the stored override.
            assertEquals(64, UsurperStackSizeManager.getOverride(s.level, Items.DIAMOND));
        }
    }

    @Test
    void resetRefundsOverLimitStacksAsThemselvesOnceTheirPlayerIsBack() {
        try (Sandbox s = new Sandbox()) {
            open(s);
            mode(s, 3);
            s.shiftClickIn(new ItemStack(Items.DIAMOND, 64));
            s.tick(1);
            s.clickScreen(46, 60);
            for (char c : "100".toCharArray()) s.screen().charTyped(c, 0);
            s.clickScreen(110, 60);
            // A named stack of 100 diamonds is over the default limit and only allowed by the
            // override of 100.
            ItemStack named = new ItemStack(Items.DIAMOND, 100);
            named.set(DataComponents.CUSTOM_NAME, Component.literal("loot"));
            s.player.getInventory().setItem(9, named);
            s.clickScreen(132, 60);                           // reset takes the 100 back for a later refund
            // The player is removed and the server runs 25 ticks while they are away.
            s.server.getPlayerList().remove(s.player);
            s.tick(25);

            // The player joins again under the same name, and a tick later the refund appears
            // around them.
            ServerPlayer back = s.server.joinLocalPlayer("tester");
            s.tick(1);
            List<ItemEntity> drops = s.level.getEntitiesOfClass(ItemEntity.class, new AABB(back.blockPosition()).inflate(2));
            assertEquals(100, drops.stream().mapToInt(d -> d.getItem().getCount()).sum());
            // Every refunded drop keeps the custom name, so the stacks come back as themselves,
            // 100 in total.
            for (ItemEntity drop : drops) assertEquals("loot", drop.getItem().getHoverName().getString());
        }
    }

    /** Placing, wearing, eating and stack size read the barriers in mixins, which the real host applies. */
    @Test
    void theBarriersReadersAreMixinsTheModsMixinConfigNames() throws Exception {
        String config;
        // Reads the mod's mixin config as UTF-8 text from the test classpath.
        try (var in = getClass().getClassLoader().getResourceAsStream("analysis_calibration_mod_1785553869.mixins.json")) {
            config = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        for (String mixin : new String[] {"BlockItemUseOnMixin", "LivingEntityEquipmentMixin", "UsurperFrameUseMixin",
                "ItemStackMaxStackSizeMixin"}) {
            // Each mixin's name must appear as a quoted string in the config.
            assertTrue(config.contains("\"" + mixin + "\""), mixin);
            // `Class.forName` throws if the mixin class cannot be loaded, which fails the test.
            Class.forName("cn.lanvovik.analysis_calibration_mod_1785553869.mixin." + mixin);
        }
    }

    private static PropertyUsurperBlockEntity open(Sandbox s) {
        PropertyUsurperBlockEntity be = (PropertyUsurperBlockEntity) s.place(ModBlocks.PROPERTY_USURPER.get(), POS);
        // The player stands at (2, 64, 2) before using the machine at `POS`.
        s.player.setPos(2, 64, 2);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        assertInstanceOf(PropertyUsurperScreen.class, s.screen());
        return be;
    }

    /** Clicks a mode button; the client menu learns the new mode on the next tick. */
    private static void mode(Sandbox s, int mode) {
        // Clicks 5 pixels right of the button's x offset and at y 21, inside the row of mode
        // buttons.
        s.clickScreen(MODE_X[mode] + 5, 16 + 5);
        s.tick(1);
    }

    /** Shift-clicks the output slot and returns the stack that reached the inventory. */
    private static ItemStack takeOutput(Sandbox s) {
        // The expected stack is copied before the click, because moving the stack out empties the
        // slot.
        ItemStack expected = s.player.containerMenu.slots.get(PropertyUsurperMenu.OUTPUT_SLOT_INDEX).getItem().copy();
        s.player.containerMenu.clicked(PropertyUsurperMenu.OUTPUT_SLOT_INDEX, 0, ClickType.QUICK_MOVE, s.player);
        for (int i = 0; i < s.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = s.player.getInventory().getItem(i);
            // Finds the first inventory stack with the same item and components, clears that slot
            // and returns the stack. A caller can then shift-click it back in without a duplicate
            // staying behind.
            if (ItemStack.isSameItemSameComponents(stack, expected)) {
                s.player.getInventory().setItem(i, ItemStack.EMPTY);
                return stack;
            }
        }
        // Nothing matching reached the inventory, so the shift-click moved no output.
        throw new AssertionError("output not taken");
    }

    private static String lastMessage(Sandbox s) {
        var shown = s.player.getShownMessages();
        // Returns the rendered text of the newest message; callers check that it contains a key or
        // number.
        return shown.get(shown.size() - 1).getString();
    }
}
