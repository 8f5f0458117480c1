/*
 * Checks the Extra Doubling Card with a Meta Energy Repository as its container. setUp places the
 * repository and a calibration machine loaded with a diamond data card at 2.0, then leaves the
 * player sneaking with the extra card in hand. bind uses a block and returns the text of the
 * newest shown message. kill has the player finish a zombie holding a diamond and counts the
 * diamonds on the ground near it. While bound, the bonus lands in the repository's first slot;
 * once unbound, it drops beside the mob's own diamond.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MetaEnergyRepositoryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents.CardData;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The Extra Doubling Card sends the calibration bonus into the container it is bound to. */
class ExtraDoublingCardJobTest {
    private static final String MSG = "message.analysis_calibration_mod_1785553869.";
    private static final BlockPos CHEST = new BlockPos(3, 1, 0);
    private static final BlockPos MOB = new BlockPos(5, 1, 5);

    @Test
    void bonusOfAKillGoesIntoTheBoundContainer() {
        try (Sandbox s = new Sandbox()) {
            MetaEnergyRepositoryBlockEntity chest = setUp(s);
            assertEquals(MSG + "extra_card_bound", bind(s, CHEST));
            // The card moves from the hand to inventory slot 5 and the hand is emptied, so the
            // kill is barehanded while the card stays in the inventory.
            s.player.getInventory().setItem(5, s.player.getMainHandItem());
            s.hold(ItemStack.EMPTY);

            // The single diamond on the ground is the one the zombie was holding.
            assertEquals(1, kill(s));                                            // only the mob's own drop
            // The card's 2.0 multiplier gives two bonus diamonds in slot 0.
            assertEquals(2, chest.getSlots().getStackInSlot(0).getCount());      // the bonus of 2.0
        }
    }

    @Test
    void refusesNonContainersAndUnbindsOnTheSameContainer() {
        try (Sandbox s = new Sandbox()) {
            MetaEnergyRepositoryBlockEntity chest = setUp(s);
            // The block at the origin is not a container, so binding is refused with its own
            // message.
            assertEquals(MSG + "extra_card_not_container", bind(s, new BlockPos(0, 0, 0)));
            bind(s, CHEST);
            // Using the same container a second time unbinds the card.
            assertEquals(MSG + "extra_card_unbound", bind(s, CHEST));
            s.player.getInventory().setItem(5, s.player.getMainHandItem());
            s.hold(ItemStack.EMPTY);

            // 1 own drop plus the 2 bonus diamonds make 3 on the ground.
            assertEquals(3, kill(s));                                            // unbound: the bonus drops
            assertEquals(0, chest.getSlots().getStackInSlot(0).getCount());
        }
    }

    /** A repository as the container, and an active calibration machine with a diamond card at 2.0. */
    private static MetaEnergyRepositoryBlockEntity setUp(Sandbox s) {
        MetaEnergyRepositoryBlockEntity chest =
                (MetaEnergyRepositoryBlockEntity) s.place(ModBlocks.META_ENERGY_REPOSITORY.get(), CHEST);
        BlockPos calibrator = new BlockPos(0, 1, 3);
        s.place(ModBlocks.CALIBRATION_MACHINE.get(), calibrator);
        s.hold(ItemStack.EMPTY);
        // Opens the calibration machine so that shiftClickIn moves the data card into its menu.
        s.use(calibrator);
        ItemStack card = new ItemStack(ModItems.DATA_CARD.get());
        card.set(ModDataComponents.CARD_DATA.get(), new CardData(new ItemStack(Items.DIAMOND), 2.0));
        s.shiftClickIn(card);
        // The client closes the machine's screen before the player switches to the extra card.
        Minecraft.getInstance().player.closeContainer();
        s.hold(new ItemStack(ModItems.EXTRA_DOUBLING_CARD.get()));
        // Sneaking stays on so the later uses on blocks act as binding.
        s.player.setShiftKeyDown(true);
        return chest;
    }

    private static String bind(Sandbox s, BlockPos pos) {
        s.use(pos);
        var shown = s.player.getShownMessages();
        return shown.get(shown.size() - 1).getString();
    }

    /** The player kills a zombie holding a diamond; returns how many diamonds dropped there. */
    private static int kill(Sandbox s) {
        Mob zombie = EntityType.ZOMBIE.spawn(s.level, MOB, MobSpawnType.COMMAND);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND));
        // At 1 health, the single attack in the next line is enough to kill.
        zombie.setHealth(1);
        s.player.attack(zombie);
        // Only diamonds within 2 blocks of MOB count, summed over all item entities there.
        return s.level.getEntitiesOfClass(ItemEntity.class, new AABB(MOB).inflate(2)).stream()
                .map(ItemEntity::getItem).filter(st -> st.is(Items.DIAMOND)).mapToInt(ItemStack::getCount).sum();
    }
}
