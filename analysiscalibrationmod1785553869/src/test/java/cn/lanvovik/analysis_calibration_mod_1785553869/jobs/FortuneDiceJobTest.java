/*
 * Tests the Fortune Dice Machine through its screen and through ServerboundFortuneDiceRollPayload
 * sent from the client side. seedPlayer fixes the player's random so the outcome of a roll is
 * known in advance. Its predicates assume that a roll draws nextInt(100) first, with under 70
 * giving a blessing, and that for a curse a following nextInt(6) picks the type. lastMessageKey
 * reads the translation key of the newest message. Cooldown, stored FE and the crystal slot are
 * read from the block entity.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.FortuneDiceMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.ModMobEffects;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundFortuneDiceRollPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.FortuneDiceScreen;
import java.util.List;
import java.util.Random;
import java.util.function.LongPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The Fortune Dice Machine rolls a blessing or a curse for 50,000 FE, then cools down. */
class FortuneDiceJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final String MSG = "message.analysis_calibration_mod_1785553869.fortune_dice_";

    private static FortuneDiceMachineBlockEntity open(Sandbox s) {
        FortuneDiceMachineBlockEntity be = (FortuneDiceMachineBlockEntity) s.place(ModBlocks.FORTUNE_DICE_MACHINE.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        s.player.setPos(0.5, 64, 2.5);
        assertInstanceOf(FortuneDiceScreen.class, s.screen());
        return be;
    }

    /** The first seed of the player's random (a java.util.Random sequence) that gives the wanted roll. */
    private static void seedPlayer(Sandbox s, LongPredicate wanted) {
        long seed = 0;
        while (!wanted.test(seed)) seed++;
        s.player.getRandom().setSeed(seed);
    }

    private static String lastMessageKey(Sandbox s) {
        List<Component> shown = s.player.getShownMessages();
        return ((TranslatableContents) shown.get(shown.size() - 1).getContents()).getKey();
    }

    @Test
    void aRollFromTheScreenGivesABlessingAndStartsTheCooldown() {
        try (Sandbox s = new Sandbox()) {
            FortuneDiceMachineBlockEntity be = open(s);
            s.energy(POS).receiveEnergy(50_000, false);
            s.tick(1);
            // A seed whose first nextInt(100) is under 70, so this roll is a blessing.
            seedPlayer(s, seed -> new Random(seed).nextInt(100) < 70);

            // This point is the roll button on the screen.
            s.clickScreen(121, 35);

            assertEquals(MSG + "positive", lastMessageKey(s));
            MobEffectInstance blessing = s.player.getEffect(ModMobEffects.DICE_BLESSING);
            // The amplifier is the blessing type, one of 0 to 5.
            assertTrue(blessing.getAmplifier() >= 0 && blessing.getAmplifier() <= 5);
            // Both the blessing and the cooldown last 12,000 ticks.
            assertEquals(12_000, blessing.getDuration());
            assertEquals(0, s.energy(POS).getEnergyStored());
            assertEquals(12_000, be.cooldownRemainingTicks());
        }
    }

    @Test
    void aCurseTheRefusalsAndTheCrystalReset() {
        try (Sandbox s = new Sandbox()) {
            FortuneDiceMachineBlockEntity be = open(s);
            s.energy(POS).receiveEnergy(49_999, false);
            roll();
            // 49,999 FE is one short of the cost, so nothing is shown and no cooldown starts.
            assertTrue(s.player.getShownMessages().isEmpty(), "no roll under 50,000 FE");
            assertEquals(0, be.cooldownRemainingTicks());

            // 49,999 + 50,001 = 100,000 FE, so a roll leaves 50,000 behind.
            s.energy(POS).receiveEnergy(50_001, false);
            s.player.getFoodData().setFoodLevel(20);
            // The first draw makes it a curse and the second picks type 5, which the next lines
            // treat as the hunger curse.
            seedPlayer(s, seed -> { Random r = new Random(seed); return r.nextInt(100) >= 70 && r.nextInt(6) == 5; });
            roll();
            assertEquals(MSG + "negative", lastMessageKey(s));
            int food = s.player.getFoodData().getFoodLevel();
            // From a full 20, taking 5 to 10 leaves 10 to 15.
            assertTrue(food >= 10 && food <= 15, "the hunger curse takes 5..10 food: " + food);

            int shown = s.player.getShownMessages().size();
            roll();
            // The stored FE is still 50,000, so nothing was charged during the cooldown.
            assertEquals(50_000, s.energy(POS).getEnergyStored(), "no roll during the cooldown");
            assertEquals(shown, s.player.getShownMessages().size());

            s.shiftClickIn(new ItemStack(Items.DIAMOND, 16));
            assertTrue(be.getCrystalHandler().getStackInSlot(0).isEmpty(), "the slot takes only void energy crystals");
            s.shiftClickIn(new ItemStack(ModItems.VOID_ENERGY_CRYSTAL.get(), 20));
            // Of the 20 crystals offered, the slot takes 16.
            assertEquals(16, be.getCrystalHandler().getStackInSlot(0).getCount());
            s.tick(1);
            // The next tick spends the crystals in the slot and clears the cooldown.
            assertEquals(0, be.cooldownRemainingTicks());
            assertTrue(be.getCrystalHandler().getStackInSlot(0).isEmpty());

            roll();
            // With the cooldown gone, the roll spends the remaining 50,000 FE.
            assertEquals(0, s.energy(POS).getEnergyStored());
        }
    }

    private static void roll() {
        // Sends the roll request straight to the server without going through the screen.
        PacketDistributor.sendToServer(new ServerboundFortuneDiceRollPayload(0, 0, 0, 0));
    }
}
