/*
 * Bridges the Mekanism mod into this mod's gas display, energy and recipe code: it reads and moves
 * chemicals through block and item chemical capabilities, wraps Mekanism strict energy as FE
 * storage, and turns Mekanism machine recipes into UnifiedRecipe values. Each public method first
 * checks isLoaded and wraps its Mekanism calls in a catch of Throwable, so errors become an empty
 * list, null, zero, false or the untouched amount instead of propagating. Chemicals are matched
 * only by their translation key string, the same key that GasDisplayEntry carries, so tank
 * readings, transfer requests and recipe gases all use one identifier. The nested adapter converts
 * between joules and FE at a fixed 2.5 ratio.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.integration.mekanism;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.GasDisplayEntry;
import cn.lanvovik.analysis_calibration_mod_1785553869.recipe.ResourceStack;
import cn.lanvovik.analysis_calibration_mod_1785553869.recipe.UnifiedRecipe;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.Action;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;
import mekanism.api.energy.IStrictEnergyHandler;
import mekanism.api.recipes.ChemicalChemicalToChemicalRecipe;
import mekanism.api.recipes.ChemicalCrystallizerRecipe;
import mekanism.api.recipes.ChemicalToChemicalRecipe;
import mekanism.api.recipes.CombinerRecipe;
import mekanism.api.recipes.ElectrolysisRecipe;
import mekanism.api.recipes.FluidChemicalToChemicalRecipe;
import mekanism.api.recipes.FluidToFluidRecipe;
import mekanism.api.recipes.ItemStackChemicalToItemStackRecipe;
import mekanism.api.recipes.ItemStackToChemicalRecipe;
import mekanism.api.recipes.ItemStackToFluidRecipe;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.api.recipes.MekanismRecipe;
import mekanism.api.recipes.RotaryRecipe;
import mekanism.api.recipes.SawmillRecipe;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Static-only helper holding no state; every call resolves capabilities afresh from the level, so
 * nothing is cached between calls.
 */
public final class MekanismCompat {

    /**
     * Private so the class is never instantiated.
     */
    private MekanismCompat() {
    }

    /**
     * Gate used at the top of every public method before any Mekanism type is touched; the catch
     * of Throwable in those methods also absorbs Errors, not just exceptions.
     */
    public static boolean isLoaded() {
        return ModList.get().isLoaded("mekanism");
    }

    /**
     * Builds one GasDisplayEntry per non-empty tank, in tank index order, from the block's
     * chemical capability on the given side. Returns an empty list when Mekanism is absent, the
     * level is null or the block has no chemical capability.
     */
    public static List<GasDisplayEntry> readGases(Level level, BlockPos pos, Direction side) {
        List<GasDisplayEntry> out = new ArrayList<>();
        if (!isLoaded() || level == null) return out;
        try {
            var cap = level.getCapability(Capabilities.CHEMICAL.block(), pos, side);
            if (cap == null) return out;
            int tanks = cap.getChemicalTanks();
            for (int t = 0; t < tanks; t++) {
                ChemicalStack stack = cap.getChemicalInTank(t);
                // Empty tanks are left out, so the list length can be smaller than the tank count
                // and indexes in it do not map back to tank numbers.
                if (stack == null || stack.isEmpty()) continue;
                Chemical chem = stack.getChemical();
                out.add(new GasDisplayEntry(
                        chem.getTranslationKey(),
                        stack.getAmount(),
                        stack.getChemicalTint()));
            }
        } catch (Throwable ignored) {
        }
        // The catch falls through to here, so a failure partway through returns the entries
        // gathered before it rather than nothing.
        return out;
    }

    /**
     * Read gas tanks from an ItemStack (e.g. gas tanks).
     * Mirrors readGases but uses the ITEM capability variant.
     */
    public static List<GasDisplayEntry> readItemGases(ItemStack stack) {
        List<GasDisplayEntry> out = new ArrayList<>();
        // Empty or null stacks short-circuit before the capability lookup; as with readGases, a
        // failure mid-loop still returns the entries collected so far.
        if (!isLoaded() || stack == null || stack.isEmpty()) return out;
        try {
            var cap = stack.getCapability(Capabilities.CHEMICAL.item());
            if (cap == null) return out;
            int tanks = cap.getChemicalTanks();
            for (int t = 0; t < tanks; t++) {
                ChemicalStack cs = cap.getChemicalInTank(t);
                if (cs == null || cs.isEmpty()) continue;
                Chemical chem = cs.getChemical();
                out.add(new GasDisplayEntry(
                        chem.getTranslationKey(),
                        cs.getAmount(),
                        cs.getChemicalTint()));
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    /**
     * Looks up the strict energy capability first with a null side, then tries each Direction in
     * enum order and keeps the first one found. Returns null when Mekanism is absent, the level is
     * null, no side exposes the capability, or the lookup throws.
     */
    public static IEnergyStorage findStrictEnergy(Level level, BlockPos pos) {
        if (!isLoaded() || level == null) return null;
        try {
            var cap = level.getCapability(Capabilities.STRICT_ENERGY.block(), pos, null);
            if (cap == null) {
                for (Direction d : Direction.values()) {
                    cap = level.getCapability(Capabilities.STRICT_ENERGY.block(), pos, d);
                    if (cap != null) break;
                }
            }
            if (cap == null) return null;
            // Wrapped so callers can use the block through the FE IEnergyStorage interface.
            return new MekanismEnergyAdapter(cap);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Drains up to amount of the gas whose translation key equals key, tank by tank, and returns
     * how much was drained (0 on any failure). Example: asking for 100 when tank 0 holds 60 and
     * tank 1 holds 80 of that gas extracts 60, then 40, and returns 100.
     */
    public static long drainGas(Level level, BlockPos pos, Direction side, String key, long amount, boolean simulate) {
        if (!isLoaded() || level == null || amount <= 0) return 0;
        try {
            var cap = level.getCapability(Capabilities.CHEMICAL.block(), pos, side);
            if (cap == null) return 0;
            long remaining = amount;
            // The loop stops as soon as remaining reaches zero, so later tanks are not touched
            // once the request is met.
            for (int t = 0; t < cap.getChemicalTanks() && remaining > 0; t++) {
                ChemicalStack tank = cap.getChemicalInTank(t);
                if (tank == null || tank.isEmpty()) continue;
                Chemical chem = tank.getChemical();
                if (!chem.getTranslationKey().equals(key)) continue;
                // The request is typed with the holder of the tank just matched, so it names
                // exactly the chemical found there, sized to what is still owed.
                ChemicalStack toExtract = new ChemicalStack(tank.getChemicalHolder(), remaining);
                ChemicalStack extracted = cap.extractChemical(toExtract, simulate ? Action.SIMULATE : Action.EXECUTE);
                remaining -= extracted.getAmount();
            }
            // The drained total is the request minus what could not be taken; with simulate set,
            // each tank is asked independently and nothing is removed.
            return amount - remaining;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Answers whether at least one unit of the gas fits, deciding on the first non-empty tank
     * whose chemical matches key: the simulated insert must leave less than amount. Tanks that are
     * empty are never considered, so a handler whose tanks are all empty returns false.
     */
    public static boolean canInsertGas(Level level, BlockPos pos, Direction side, String key, long amount) {
        if (!isLoaded() || level == null || amount <= 0) return false;
        try {
            var cap = level.getCapability(Capabilities.CHEMICAL.block(), pos, side);
            if (cap == null) return false;
            for (int t = 0; t < cap.getChemicalTanks(); t++) {
                ChemicalStack tank = cap.getChemicalInTank(t);
                if (tank == null || tank.isEmpty()) continue;
                Chemical chem = tank.getChemical();
                if (!chem.getTranslationKey().equals(key)) continue;
                // The simulated insert runs against the whole handler; the leftover amount is what
                // would not fit.
                long remaining = cap.insertChemical(new ChemicalStack(tank.getChemicalHolder(), amount), Action.SIMULATE).getAmount();
                return remaining < amount;
            }
            // no non-empty tank holds this gas
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Inserts into tanks that already hold the gas and returns the amount left over, not the
     * amount inserted, so every failure path returns the full amount. Example: inserting 500 where
     * the only matching tank has room for 300 returns 200.
     */
    public static long insertGas(Level level, BlockPos pos, Direction side, String key, long amount, int tint) {
        if (!isLoaded() || level == null || amount <= 0) return amount;
        try {
            var cap = level.getCapability(Capabilities.CHEMICAL.block(), pos, side);
            if (cap == null) return amount;
            long remaining = amount;
            for (int t = 0; t < cap.getChemicalTanks() && remaining > 0; t++) {
                ChemicalStack tank = cap.getChemicalInTank(t);
                if (tank == null || tank.isEmpty()) continue;
                Chemical chem = tank.getChemical();
                if (!chem.getTranslationKey().equals(key)) continue;
                ChemicalStack toInsert = new ChemicalStack(tank.getChemicalHolder(), remaining);
                ChemicalStack leftover = cap.insertChemical(toInsert, Action.EXECUTE);
                // Leftover from this tank becomes the request for the next matching tank; the loop
                // ends once it reaches zero.
                remaining = leftover.getAmount();
            }
            return remaining;
        } catch (Throwable ignored) {
            return amount;
        }
    }

    // ── multi-source helpers ─────────────────────────────────────────────────────────────────────────────────

    /**
     * Finds the chemical holder of the first non-empty tank across all sources whose
     * chemical matches the given translation key.
     * Used as a fallback when a target tank is empty so the chemical can still be inserted.
     * Returns null if no such tank is found.
     */
    private static Holder<Chemical> findReferenceHolder(
            Level level,
            List<BlockPos> positions,
            List<Direction> sides,
            String key) {
        // Positions and sides are paired by index; lists of different lengths give no reference
        // holder, so callers then skip empty tanks.
        if (positions.size() != sides.size()) return null;
        for (int i = 0; i < positions.size(); i++) {
            // Each position is queried with the side at the same index.
            var cap = level.getCapability(Capabilities.CHEMICAL.block(), positions.get(i), sides.get(i));
            if (cap == null) continue;
            for (int t = 0; t < cap.getChemicalTanks(); t++) {
                ChemicalStack tank = cap.getChemicalInTank(t);
                if (tank == null || tank.isEmpty()) continue;
                if (tank.getChemical().getTranslationKey().equals(key)) {
                    return tank.getChemicalHolder();
                }
            }
        }
        return null;
    }

    /**
     * Simulate inserting a specific chemical gas type across several chemical sources.
     * Empty tanks are filled using the reference holder from a matching non-empty tank,
     * and are skipped if there is none.
     *
     * @return remaining amount of gas that could not fit (0 = all fits).
     */
    public static long canInsertGasAcrossSources(Level level, List<BlockPos> positions,
                                                  List<Direction> sides, String key, long amount) {
        // Returns the amount that would not fit, or the full amount when Mekanism is absent, the
        // level is null, amount is not positive, or anything throws, including a sides list
        // shorter than positions.
        if (!isLoaded() || level == null || amount <= 0) return amount;
        try {
            // The reference holder is resolved before the walk so an empty tank in an early source
            // can take the gas even when the only matching tank sits in a later source.
            Holder<Chemical> ref = findReferenceHolder(level, positions, sides, key);
            long remaining = amount;
            for (int i = 0; i < positions.size() && remaining > 0; i++) {
                var cap = level.getCapability(Capabilities.CHEMICAL.block(), positions.get(i), sides.get(i));
                if (cap == null) continue;
                for (int t = 0; t < cap.getChemicalTanks() && remaining > 0; t++) {
                    ChemicalStack tank = cap.getChemicalInTank(t);
                    // Each tank falls into one of three cases: it holds this gas, it is empty, or
                    // it holds another chemical; the last case is skipped.
                    boolean matching = tank != null && !tank.isEmpty()
                            && tank.getChemical().getTranslationKey().equals(key);
                    boolean empty = tank == null || tank.isEmpty();
                    if (!matching && !empty) continue;
                    Holder<Chemical> holder = matching ? tank.getChemicalHolder() : ref;
                    // An empty tank with no reference holder anywhere cannot be typed, so it is
                    // skipped.
                    if (holder == null) continue;
                    // Simulated per tank index, so each tank's free space is counted on its own.
                    // Example: amount 1000, a matching tank with room for 600 leaves 400, then an
                    // empty tank filled via the reference takes the last 400 and the result is 0.
                    remaining = cap.insertChemical(t,
                            new ChemicalStack(holder, remaining), Action.SIMULATE).getAmount();
                }
            }
            return remaining;
        } catch (Throwable ignored) {
            return amount;
        }
    }

    /**
     * Actually insert a specific chemical gas type across several chemical sources.
     * Empty tanks are filled using the reference holder from a matching non-empty tank.
     *
     * @return remaining amount that could not be inserted (0 = all inserted).
     */
    public static long insertGasAcrossSources(Level level, List<BlockPos> positions,
                                               List<Direction> sides, String key, long amount, int tint) {
        // Same walk and fallbacks as canInsertGasAcrossSources, but the insertions are executed.
        if (!isLoaded() || level == null || amount <= 0) return amount;
        try {
            Holder<Chemical> ref = findReferenceHolder(level, positions, sides, key);
            long remaining = amount;
            for (int i = 0; i < positions.size() && remaining > 0; i++) {
                var cap = level.getCapability(Capabilities.CHEMICAL.block(), positions.get(i), sides.get(i));
                if (cap == null) continue;
                for (int t = 0; t < cap.getChemicalTanks() && remaining > 0; t++) {
                    ChemicalStack tank = cap.getChemicalInTank(t);
                    boolean matching = tank != null && !tank.isEmpty()
                            && tank.getChemical().getTranslationKey().equals(key);
                    boolean empty = tank == null || tank.isEmpty();
                    if (!matching && !empty) continue;
                    Holder<Chemical> holder = matching ? tank.getChemicalHolder() : ref;
                    if (holder == null) continue;
                    // This insert goes through the handler-level call rather than one tied to tank
                    // t, and its leftover becomes the request for the next tank.
                    remaining = cap.insertChemical(
                            new ChemicalStack(holder, remaining), Action.EXECUTE).getAmount();
                }
            }
            return remaining;
        } catch (Throwable ignored) {
            return amount;
        }
    }

    /**
     * Scans every recipe in the manager, keeps those that are MekanismRecipe instances and
     * converts them, and drops conversions that are null or have no outputs. A failure during the
     * scan returns what was collected up to that point.
     */
    public static List<UnifiedRecipe> collectMachineRecipes(RecipeManager recipeManager, HolderLookup.Provider registries) {
        List<UnifiedRecipe> out = new ArrayList<>();
        if (!isLoaded() || recipeManager == null) return out;
        try {
            for (RecipeHolder<?> holder : recipeManager.getRecipes()) {
                Recipe<?> recipe = holder.value();
                if (recipe == null || !(recipe instanceof MekanismRecipe mekRecipe)) continue;
                UnifiedRecipe ur = toUnifiedRecipe(mekRecipe, registries);
                if (ur != null && !ur.outputs().isEmpty()) out.add(ur);
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    /**
     * Converts one Mekanism recipe by an instanceof chain where the first matching branch wins;
     * each ingredient contributes a single input and each output definition contributes its
     * non-empty stacks. Unknown recipe types and any thrown error give null.
     */
    private static UnifiedRecipe toUnifiedRecipe(MekanismRecipe<?> recipe, HolderLookup.Provider registries) {
        List<ResourceStack> inputs = new ArrayList<>();
        List<ResourceStack> outputs = new ArrayList<>();
        try {
            if (recipe instanceof ItemStackToItemStackRecipe itemToItem) {
                addItemIngredient(inputs, itemToItem.getInput());
                outputs.addAll(toResources(itemToItem.getOutputDefinition()));
            } else if (recipe instanceof ItemStackToChemicalRecipe itemToChemical) {
                addItemIngredient(inputs, itemToChemical.getInput());
                outputs.addAll(toGasResources(itemToChemical.getOutputDefinition()));
            } else if (recipe instanceof ItemStackToFluidRecipe itemToFluid) {
                addItemIngredient(inputs, itemToFluid.getInput());
                outputs.addAll(toFluidResources(itemToFluid.getOutputDefinition()));
            } else if (recipe instanceof ChemicalToChemicalRecipe chemToChem) {
                addChemicalIngredient(inputs, chemToChem.getInput());
                outputs.addAll(toGasResources(chemToChem.getOutputDefinition()));
            } else if (recipe instanceof FluidToFluidRecipe fluidToFluid) {
                addFluidIngredient(inputs, fluidToFluid.getInput());
                outputs.addAll(toFluidResources(fluidToFluid.getOutputDefinition()));
            } else if (recipe instanceof ChemicalChemicalToChemicalRecipe chemChemToChem) {
                addChemicalIngredient(inputs, chemChemToChem.getLeftInput());
                addChemicalIngredient(inputs, chemChemToChem.getRightInput());
                outputs.addAll(toGasResources(chemChemToChem.getOutputDefinition()));
            } else if (recipe instanceof FluidChemicalToChemicalRecipe fluidChemToChem) {
                addFluidIngredient(inputs, fluidChemToChem.getFluidInput());
                addChemicalIngredient(inputs, fluidChemToChem.getChemicalInput());
                outputs.addAll(toGasResources(fluidChemToChem.getOutputDefinition()));
            } else if (recipe instanceof ItemStackChemicalToItemStackRecipe itemChemToItem) {
                addItemIngredient(inputs, itemChemToItem.getItemInput());
                addChemicalIngredient(inputs, itemChemToItem.getChemicalInput());
                outputs.addAll(toResources(itemChemToItem.getOutputDefinition()));
            } else if (recipe instanceof CombinerRecipe combiner) {
                addItemIngredient(inputs, combiner.getMainInput());
                addItemIngredient(inputs, combiner.getExtraInput());
                outputs.addAll(toResources(combiner.getOutputDefinition()));
            } else if (recipe instanceof SawmillRecipe sawmill) {
                addItemIngredient(inputs, sawmill.getInput());
                // Only the main output definition is recorded for sawmill recipes.
                outputs.addAll(toResources(sawmill.getMainOutputDefinition()));
            } else if (recipe instanceof ElectrolysisRecipe electrolysis) {
                addFluidIngredient(inputs, electrolysis.getInput());
                // Each electrolysis output definition is a pair, and both gases are added,
                // skipping any side that is null or empty.
                for (var o : electrolysis.getOutputDefinition()) {
                    ResourceStack left = toGasResource(o.left());
                    if (left != null) outputs.add(left);
                    ResourceStack right = toGasResource(o.right());
                    if (right != null) outputs.add(right);
                }
            } else if (recipe instanceof ChemicalCrystallizerRecipe crystallizer) {
                addChemicalIngredient(inputs, crystallizer.getInput());
                outputs.addAll(toResources(crystallizer.getOutputDefinition()));
            } else if (recipe instanceof RotaryRecipe rotary) {
                // A rotary recipe may run in either or both directions; both sets of inputs and
                // outputs then land in one unified recipe, and one with neither direction ends
                // with no outputs and returns null.
                if (rotary.hasChemicalToFluid()) {
                    addChemicalIngredient(inputs, rotary.getChemicalInput());
                    outputs.addAll(toFluidResources(rotary.getFluidOutputDefinition()));
                }
                if (rotary.hasFluidToChemical()) {
                    addFluidIngredient(inputs, rotary.getFluidInput());
                    outputs.addAll(toGasResources(rotary.getChemicalOutputDefinition()));
                }
            } else {
                return null;
            }
        } catch (Throwable ignored) {
            return null;
        }
        // Recipes without outputs yield null; List.copyOf gives the record unmodifiable lists
        // detached from the local builders.
        if (outputs.isEmpty()) return null;
        return new UnifiedRecipe(List.copyOf(inputs), List.copyOf(outputs));
    }

    /**
     * Records only the first representation, so an ingredient that accepts many stacks appears as
     * one example stack; a null or empty ingredient adds nothing.
     */
    private static void addItemIngredient(List<ResourceStack> sink, ItemStackIngredient ing) {
        if (ing == null) return;
        List<ItemStack> reps = ing.getRepresentations();
        if (reps == null || reps.isEmpty()) return;
        sink.add(ResourceStack.of(reps.get(0)));
    }

    /**
     * Same first-representation rule as for items, applied to fluid ingredients.
     */
    private static void addFluidIngredient(List<ResourceStack> sink, FluidStackIngredient ing) {
        if (ing == null) return;
        List<FluidStack> reps = ing.getRepresentations();
        if (reps == null || reps.isEmpty()) return;
        sink.add(ResourceStack.of(reps.get(0)));
    }

    /**
     * Same first-representation rule, with the chemical stored as a gas entry.
     */
    private static void addChemicalIngredient(List<ResourceStack> sink, ChemicalStackIngredient ing) {
        if (ing == null) return;
        List<ChemicalStack> reps = ing.getRepresentations();
        if (reps == null || reps.isEmpty()) return;
        sink.add(ResourceStack.ofGas(toGasEntry(reps.get(0))));
    }

    /**
     * Copies output stacks into resources, dropping null and empty ones; a null list gives an
     * empty result.
     */
    private static List<ResourceStack> toResources(List<ItemStack> stacks) {
        List<ResourceStack> out = new ArrayList<>();
        if (stacks == null) return out;
        for (ItemStack s : stacks) {
            if (s != null && !s.isEmpty()) out.add(ResourceStack.of(s));
        }
        return out;
    }

    private static List<ResourceStack> toFluidResources(List<FluidStack> stacks) {
        List<ResourceStack> out = new ArrayList<>();
        if (stacks == null) return out;
        for (FluidStack s : stacks) {
            if (s != null && !s.isEmpty()) out.add(ResourceStack.of(s));
        }
        return out;
    }

    /**
     * Gas counterpart of toResources, building each resource from a gas entry.
     */
    private static List<ResourceStack> toGasResources(List<ChemicalStack> stacks) {
        List<ResourceStack> out = new ArrayList<>();
        if (stacks == null) return out;
        for (ChemicalStack s : stacks) {
            if (s != null && !s.isEmpty()) out.add(ResourceStack.ofGas(toGasEntry(s)));
        }
        return out;
    }

    /**
     * Single-stack form used for electrolysis pairs; null signals nothing to add.
     */
    private static ResourceStack toGasResource(ChemicalStack s) {
        if (s == null || s.isEmpty()) return null;
        return ResourceStack.ofGas(toGasEntry(s));
    }

    /**
     * Uses the same three fields readGases records, so recipe gases and tank readings share the
     * translation key as identity.
     */
    private static GasDisplayEntry toGasEntry(ChemicalStack s) {
        return new GasDisplayEntry(s.getTranslationKey(), s.getAmount(), s.getChemicalTint());
    }

    /** Exposes a Mekanism strict energy handler (joules) as an FE energy storage. */
    private static final class MekanismEnergyAdapter implements IEnergyStorage {

        /**
         * Joules per FE: FE amounts are multiplied by it and joule amounts divided by it.
         */
        private static final double FE_TO_JOULES = 2.5;
        private final IStrictEnergyHandler handler;

        MekanismEnergyAdapter(IStrictEnergyHandler handler) {
            this.handler = handler;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            if (maxReceive <= 0) return 0;
            // Converts FE to joules at 2.5 J per FE, rounded down. For example, 3 FE becomes 7.5 J,
            // so 7 J is offered.
            long joules = (long) Math.floor(maxReceive * FE_TO_JOULES);
            // insertEnergy returns the joules it did not accept, so the accepted amount is the
            // offer minus that.
            long remaining = handler.insertEnergy(joules, simulate ? Action.SIMULATE : Action.EXECUTE);
            long acceptedJoules = joules - remaining;
            // The FE is rounded up. 7 accepted joules report 3 FE (from 2.8), and 5 report
            // 2 FE.
            return (int) Math.ceil(acceptedJoules / FE_TO_JOULES);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            if (maxExtract <= 0) return 0;
            // The FE request is rounded up to whole joules. Example: 3 FE gives 7.5, so 8 J is
            // requested; if all 8 come out, 8 / 2.5 = 3.2 is truncated to 3 FE, and 5 J would
            // report 2.
            long joules = (long) Math.ceil(maxExtract * FE_TO_JOULES);
            long extractedJoules = handler.extractEnergy(joules, simulate ? Action.SIMULATE : Action.EXECUTE);
            return (int) (extractedJoules / FE_TO_JOULES);
        }

        @Override
        public int getEnergyStored() {
            // Reads only energy container 0, converts joules to FE truncating toward zero, and
            // caps at Integer.MAX_VALUE so large stores do not overflow the int. Example: 10 J
            // reports 4 FE.
            return (int) Math.min(Integer.MAX_VALUE, (long) (handler.getEnergy(0) / FE_TO_JOULES));
        }

        @Override
        public int getMaxEnergyStored() {
            // Capacity of container 0, converted and capped the same way as the stored energy.
            return (int) Math.min(Integer.MAX_VALUE, (long) (handler.getMaxEnergy(0) / FE_TO_JOULES));
        }

        @Override
        public boolean canExtract() {
            // Always reports true; whether energy actually moves is decided by the handler's
            // insert and extract results.
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }
}
