/*
 * Shows the Extra Doubling Card working as a Curios curio. The test marks Curios as loaded and
 * posts capability registration again so the mod attaches its Curios capability. It then builds a
 * calibration machine holding a data card for diamonds and binds the doubling card to a Meta
 * Energy Repository. Worn in the first curio slot, the card sends a kill's bonus diamonds into
 * that chest. With Curios marked unloaded, the same kill drops the bonus at the mob. The helper
 * kills one zombie per call and counts, then clears, the diamonds around it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MetaEnergyRepositoryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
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
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.CuriosCapability;

/** With Curios present, the Extra Doubling Card can be worn as a curio and still routes the calibration bonus. */
class CuriosJobTest {
    /**
     * The chest, the machine and the zombie stand apart. The helper's drop scan covers only two
     * blocks around MOB, so the chest's contents are never counted as drops.
     */
    private static final BlockPos CHEST = new BlockPos(3, 1, 0);
    private static final BlockPos CALIBRATOR = new BlockPos(0, 1, 3);
    private static final BlockPos MOB = new BlockPos(5, 1, 5);

    @Test
    void aBoundCardWornAsACurioSendsTheBonusToItsContainer() {
        // This flag is set before the capability event is posted so the listener sees Curios as
        // loaded. The finally block turns it off again because ModList.get() is shared with other
        // tests.
        ModList.get().setLoaded("curios", true);
        // The mod's capability listener, as a start with Curios installed runs it (the loader ran it once, maybe without).
        StandInLoader.load();
        StandInLoader.getModBus().post(new RegisterCapabilitiesEvent());
        try (Sandbox s = new Sandbox()) {
            // Only the Extra Doubling Card gets the curio capability; a plain data card gets none.
            assertNotNull(new ItemStack(ModItems.EXTRA_DOUBLING_CARD.get()).getCapability(CuriosCapability.ITEM));
            assertNull(new ItemStack(ModItems.DATA_CARD.get()).getCapability(CuriosCapability.ITEM));

            MetaEnergyRepositoryBlockEntity chest =
                    (MetaEnergyRepositoryBlockEntity) s.place(ModBlocks.META_ENERGY_REPOSITORY.get(), CHEST);
            s.place(ModBlocks.CALIBRATION_MACHINE.get(), CALIBRATOR);
            // Using the machine with an empty hand opens its menu, and the configured card is then
            // shift-clicked into it.
            s.hold(ItemStack.EMPTY);
            s.use(CALIBRATOR);
            ItemStack card = new ItemStack(ModItems.DATA_CARD.get());
            // The card records diamonds with value 2.0. The kills below expect one diamond from
            // the mob plus two bonus diamonds, and only the bonus's destination changes.
            card.set(ModDataComponents.CARD_DATA.get(), new ModDataComponents.CardData(new ItemStack(Items.DIAMOND), 2.0));
            s.shiftClickIn(card);
            // The calibration menu is closed before the card is bound at the chest.
            Minecraft.getInstance().player.closeContainer();

            s.hold(new ItemStack(ModItems.EXTRA_DOUBLING_CARD.get()));
            // Using the chest while sneaking with the card held binds the card to it. The bound
            // stack is then read back from the main hand.
            s.player.setShiftKeyDown(true);
            s.use(CHEST);
            // The bound stack goes into equipped-curio slot 0. The hand is emptied afterwards, so
            // during the kill the card is present only as a curio.
            CuriosApi.getCuriosInventory(s.player).get().getEquippedCurios().setStackInSlot(0, s.player.getMainHandItem());
            s.hold(ItemStack.EMPTY);

            // One diamond drops at the mob, and the two bonus diamonds land in the chest's first
            // slot.
            assertEquals(1, killZombieHoldingADiamond(s));
            assertEquals(2, chest.getSlots().getStackInSlot(0).getCount());

            // Without Curios the worn card is not looked for: the bonus drops at the mob.
            ModList.get().setLoaded("curios", false);
            // With Curios off, all three diamonds drop at the mob and the chest still holds its
            // earlier two.
            assertEquals(3, killZombieHoldingADiamond(s));
            assertEquals(2, chest.getSlots().getStackInSlot(0).getCount());
        } finally {
            // Reset even when an assertion fails, so later tests see Curios as absent.
            ModList.get().setLoaded("curios", false);
        }
    }

    /**
     * Spawns a zombie at MOB holding a diamond and sets its health to 1 so one player attack kills
     * it. It then sums the diamond counts of the item entities within two blocks. Every drop found
     * is discarded, diamond or not, so the next call counts only its own kill.
     */
    private static int killZombieHoldingADiamond(Sandbox s) {
        Mob zombie = EntityType.ZOMBIE.spawn(s.level, MOB, MobSpawnType.COMMAND);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND));
        zombie.setHealth(1);
        s.player.attack(zombie);
        int count = 0;
        for (ItemEntity drop : s.level.getEntitiesOfClass(ItemEntity.class, new AABB(MOB).inflate(2))) {
            count += drop.getItem().is(Items.DIAMOND) ? drop.getItem().getCount() : 0;
            drop.discard();
        }
        return count;
    }
}
