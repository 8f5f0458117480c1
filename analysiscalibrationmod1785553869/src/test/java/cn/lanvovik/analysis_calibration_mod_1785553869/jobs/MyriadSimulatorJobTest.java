/*
 * Checks the Myriad Simulator Machine in a Sandbox. `build` lays a machine, a logic connector and
 * a chest in a row heading east, fills the chest with iron ingots and opens the machine's screen.
 * The tests then click fixed screen coordinates or send a craft payload, and read chest counts,
 * stored FE and the last chat message key. Other cases add a sample block, extra connectors, and
 * custom `MyriadFluidRecipe` entries installed with `replaceRecipes`. One case marks the mekanism
 * mod loaded around its Sandbox so a chemical tank's gas can feed a recipe.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.SampleBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMyriadCraftPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.recipe.GasIngredient;
import cn.lanvovik.analysis_calibration_mod_1785553869.recipe.MyriadFluidRecipe;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MyriadSimulatorMachineScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.SampleBlockScreen;
import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.common.capabilities.Capabilities;
import mekanism.standin.ChemicalTanks;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * The Myriad Simulator Machine crafts any recipe (here the vanilla iron block) from the
 * inventories its logic connectors reach, 100,000 FE a craft, on request or for a sample block.
 */
class MyriadSimulatorJobTest {
    private static final BlockPos MACHINE = new BlockPos(0, 64, 0);
    /**
     * The connector sits between the machine and the chest, so the chest is reached only through
     * it.
     */
    private static final BlockPos CONNECTOR = MACHINE.east();
    private static final BlockPos CHEST = CONNECTOR.east();
    /**
     * A prefix for message keys; each assertion appends the suffix, such as "crafted" or
     * "no_energy".
     */
    private static final String MSG = "message.analysis_calibration_mod_1785553869.myriad_";

    /** Machine, connector and a chest holding the ingots, in a row; the machine's screen open. */
    private static ChestBlockEntity build(Sandbox s, int ingots) {
        s.place(ModBlocks.MYRIAD_SIMULATOR_MACHINE.get(), MACHINE);
        s.place(ModBlocks.LOGIC_CONNECTOR.get(), CONNECTOR);
        ChestBlockEntity chest = (ChestBlockEntity) s.place(Blocks.CHEST, CHEST);
        // Fills the chest in stacks of at most 64, one slot at a time. For example, 26 ingots fill
        // slot 0 with 26, 130 would give 64, 64 and 2, and 0 writes no slot at all.
        for (int slot = 0; ingots > 0; slot++, ingots -= 64) chest.setItem(slot, new ItemStack(Items.IRON_INGOT, Math.min(64, ingots)));
        s.player.setPos(0.5, 64, 2.5);
        // The hand is emptied so that using the machine opens its screen.
        s.hold(ItemStack.EMPTY);
        s.use(MACHINE);
        // Every caller relies on the machine screen being open after `build`, so this fails early
        // if it is not.
        assertInstanceOf(MyriadSimulatorMachineScreen.class, s.screen());
        return chest;
    }

    private static int count(ChestBlockEntity chest, Item item) {
        int n = 0;
        // Sums the counts of every slot holding `item`, so ingots spread over several slots are
        // added together.
        for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).is(item)) n += chest.getItem(i).getCount();
        return n;
    }

    private static String lastMessageKey(Sandbox s) {
        List<Component> shown = s.player.getShownMessages();
        // Takes the newest shown message and casts it to translatable contents. It fails if no
        // message was shown or if the message is plain text.
        return ((TranslatableContents) shown.get(shown.size() - 1).getContents()).getKey();
    }

    @Test
    void searchesTheIronBlockAndCraftsItFromTheNetworkedChest() {
        try (Sandbox s = new Sandbox()) {
            ChestBlockEntity chest = build(s, 26);
            // 1,000,000 FE pays for ten crafts at 100,000 FE each.
            s.energy(MACHINE).receiveEnergy(1_000_000, false);
            // One tick lets the screen's menu receive its list of craftable outputs before it is
            // read.
            s.tick(1);
            MyriadSimulatorMachineScreen screen = (MyriadSimulatorMachineScreen) s.screen();
            assertTrue(screen.getMenu().getCraftables().stream().anyMatch(c -> c.is(Items.IRON_BLOCK)));

            s.clickScreen(93, 3);                       // the search box
            // The search box was clicked first, so the typed characters reach it.
            for (char c : "iron".toCharArray()) screen.charTyped(c, 0);
            s.clickScreen(93, 95);                      // craft
            // One iron block takes 9 ingots: 26 - 9 leaves 17, and one craft takes 1,000,000 down
            // to 900,000 FE.
            assertEquals(17, count(chest, Items.IRON_INGOT));
            assertEquals(1, count(chest, Items.IRON_BLOCK));
            assertEquals(900_000, s.energy(MACHINE).getEnergyStored());
            assertEquals(MSG + "crafted", lastMessageKey(s));

            Screen.setModifiersDown(true, false);
            try {
                s.clickScreen(93, 95);                  // shift: up to a stack, here what the 17 ingots allow
            } finally {
                Screen.setModifiersDown(false, false);
            }
            // With shift held, 17 ingots make only one more block, leaving 8. Energy falls by one
            // craft's 100,000, so the cost is counted per block made.
            assertEquals(8, count(chest, Items.IRON_INGOT));
            assertEquals(2, count(chest, Items.IRON_BLOCK));
            assertEquals(800_000, s.energy(MACHINE).getEnergyStored());

            s.clickScreen(93, 95);
            // 8 ingots are fewer than the 9 a block needs, so no output is offered and the message
            // says so.
            assertEquals(MSG + "no_output", lastMessageKey(s), "8 ingots offer no iron block");

            s.clickScreen(93, 3);                       // Escape in the focused search box closes the screen
            screen.keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
            // Pressing Escape while the search box has focus closes the screen instead of being
            // taken as text.
            assertNull(s.screen());
        }
    }

    @Test
    void refusesWithoutEnergyAndASampleBlockAutoCraftsItsItem() {
        try (Sandbox s = new Sandbox()) {
            ChestBlockEntity chest = build(s, 17);
            // This chest lies beside the machine but touches no connector. The test later shows
            // its 9 ingots stay untouched.
            ChestBlockEntity unconnected = (ChestBlockEntity) s.place(Blocks.CHEST, MACHINE.south());
            unconnected.setItem(0, new ItemStack(Items.IRON_INGOT, 9));
            // 99,999 FE is one short of a craft's cost.
            s.energy(MACHINE).receiveEnergy(99_999, false);
            s.tick(1);
            // The craft request goes straight to the server as a payload, without a screen click.
            PacketDistributor.sendToServer(new ServerboundMyriadCraftPayload(false));
            assertEquals(MSG + "no_energy", lastMessageKey(s));
            // The refused request leaves all 17 ingots in place.
            assertEquals(17, count(chest, Items.IRON_INGOT));

            // 99,999 + 900,001 brings the store to exactly 1,000,000 FE.
            s.energy(MACHINE).receiveEnergy(900_001, false);
            // The sample block sits on top of the connector, so the network reaches it.
            SampleBlockEntity sample = (SampleBlockEntity) s.place(ModBlocks.SAMPLE_BLOCK.get(), CONNECTOR.above());
            s.hold(ItemStack.EMPTY);
            s.use(CONNECTOR.above());
            SampleBlockScreen screen = assertInstanceOf(SampleBlockScreen.class, s.screen());
            // Shift-clicking puts an iron block into the sample's slot, setting what the machine
            // crafts on its own.
            s.shiftClickIn(new ItemStack(Items.IRON_BLOCK));
            s.tick(25);   // the next scan (every 20 ticks) reads the sample; then one craft a tick
            GuiGraphics g = new GuiGraphics();
            screen.render(g, screen.getGuiLeft() + 8, screen.getGuiTop() + 18, 0);   // over the sample slot
            assertEquals(List.of(new ItemStack(Items.IRON_BLOCK).getHoverName().getString()),
                    g.tooltips().stream().map(lines -> lines.get(0)).toList(), "the hovered sample shows its tooltip");

            // 17 ingots allow one block. The 8 left stay even though the machine keeps ticking,
            // and only one craft's energy is spent.
            assertEquals(1, count(chest, Items.IRON_BLOCK), "17 ingots make one block, the 8 left none");
            assertEquals(8, count(chest, Items.IRON_INGOT));
            assertEquals(900_000, s.energy(MACHINE).getEnergyStored());
            assertTrue(sample.getHandler().getStackInSlot(0).is(Items.IRON_BLOCK), "the sample is not used up");
            assertEquals(9, count(unconnected, Items.IRON_INGOT), "a chest without a connector is not scanned");
        }
    }

    @Test
    void aChestBesideTwoConnectorsIsCountedOnce() {
        try (Sandbox s = new Sandbox()) {
            // Two more connectors, north of the first connector and of the chest, mean the chest
            // now touches two connectors.
            s.place(ModBlocks.LOGIC_CONNECTOR.get(), CONNECTOR.north());
            s.place(ModBlocks.LOGIC_CONNECTOR.get(), CHEST.north());
            ChestBlockEntity chest = build(s, 5);
            s.energy(MACHINE).receiveEnergy(1_000_000, false);
            s.tick(1);
            s.clickScreen(93, 95);
            // 5 ingots cannot make a block. Had the chest been counted once per connector, 10
            // ingots would seem available and a block could be made.
            assertEquals(0, count(chest, Items.IRON_BLOCK), "5 ingots make no block");
            assertEquals(5, count(chest, Items.IRON_INGOT));
        }
    }

    @Test
    void twoIngredientsThatCanTakeTheSameIngotNeedTwoIngots() {
        try (Sandbox s = new Sandbox()) {
            // Copies the loaded recipes and adds a test recipe, so vanilla recipes stay available
            // once the list is replaced.
            List<RecipeHolder<?>> recipes = new ArrayList<>(s.server.getRecipeManager().getRecipes());
            // One ingredient accepts only iron ingots, the other iron ingots or coal. A single
            // ingot can fill either one, but never both at once.
            recipes.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "two_ingot_diamond"), new MyriadFluidRecipe(
                    List.of(Ingredient.of(Items.IRON_INGOT), Ingredient.of(Items.IRON_INGOT, Items.COAL)), List.of(), List.of(),
                    List.of(new ItemStack(Items.DIAMOND)), List.of(), List.of())));
            s.server.getRecipeManager().replaceRecipes(recipes);
            ChestBlockEntity chest = build(s, 1);
            s.energy(MACHINE).receiveEnergy(1_000_000, false);
            s.tick(1);
            s.clickScreen(93, 95);
            assertEquals(0, count(chest, Items.DIAMOND));
            // The lone ingot is neither used nor turned into a diamond.
            assertEquals(1, count(chest, Items.IRON_INGOT));
        }
    }

    @Test
    void withMekanismShowsATanksGasAndCraftsARecipeThatTakesIt() {
        // Marks mekanism loaded before the Sandbox starts; the `finally` clears it so other tests
        // run without it.
        ModList.get().setLoaded("mekanism", true);
        try (Sandbox s = new Sandbox()) {
            // A recipe that takes 400 hydrogen for a diamond; a tank of 600 hydrogen beside the connector.
            String hydrogen = MekanismCompatJobTest.HYDROGEN.getTranslationKey();
            List<RecipeHolder<?>> recipes = new ArrayList<>(s.server.getRecipeManager().getRecipes());
            recipes.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "hydrogen_diamond"), new MyriadFluidRecipe(
                    List.of(), List.of(), List.of(new GasIngredient(hydrogen, 400)), List.of(new ItemStack(Items.DIAMOND)), List.of(), List.of())));
            s.server.getRecipeManager().replaceRecipes(recipes);
            ChemicalTanks tank = new ChemicalTanks(1, 1_000);
            // Puts 600 hydrogen in the tank's single slot.
            tank.setChemicalInTank(0, new ChemicalStack(Holder.direct(MekanismCompatJobTest.HYDROGEN), 600));
            // Offers the tank through the chemical block capability just north of the connector,
            // where the network can reach it.
            MekanismCompatJobTest.machine(s, CONNECTOR.north(), Capabilities.CHEMICAL.block(), tank);
            // An empty chest is built; it receives the diamond.
            ChestBlockEntity chest = build(s, 0);
            s.energy(MACHINE).receiveEnergy(1_000_000, false);
            s.tick(1);

            MyriadSimulatorMachineScreen screen = (MyriadSimulatorMachineScreen) s.screen();
            GuiGraphics g = new GuiGraphics();
            screen.render(g, screen.getGuiLeft() + 30, screen.getGuiTop() + 20, 0);   // over the first stock cell
            // Stock tooltips show the chemical's translation key followed by its amount in mb.
            assertTrue(g.tooltips().contains(List.of(hydrogen + " (600 mb)")), g.tooltips().toString());

            s.clickScreen(93, 95);                      // craft the one entry offered
            assertEquals(MSG + "crafted_fluids", lastMessageKey(s));
            assertEquals(1, count(chest, Items.DIAMOND));
            // The craft takes 400 of the 600 hydrogen, leaving 200, and one craft's 100,000 FE.
            assertEquals(200, tank.getChemicalInTank(0).getAmount());
            assertEquals(900_000, s.energy(MACHINE).getEnergyStored());
            s.clickScreen(93, 95);
            assertEquals(MSG + "no_output", lastMessageKey(s), "200 hydrogen offer no diamond");
        } finally {
            ModList.get().setLoaded("mekanism", false);
        }
    }
}
