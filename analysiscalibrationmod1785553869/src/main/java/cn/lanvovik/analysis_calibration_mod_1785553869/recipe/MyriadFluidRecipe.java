/*
 * Holds a recipe whose item, fluid and gas inputs and outputs live in six lists, any of which may
 * be empty. It is built either from a UnifiedRecipe, by sorting each resource stack into the list
 * for its kind, or by the nested Serializer from JSON and network buffers. The vanilla recipe
 * hooks do no real work: matches accepts anything and assemble returns nothing. Vanilla callers
 * see only the item inputs and the first item output.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.recipe;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.GasDisplayEntry;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * 万象配方——统一流体资源配方。
 *
 * 支持物品/流体/气体三类输入/输出的任意组合。
 * 可由 {@link UnifiedRecipe} 转换生成。
 *
 * JSON 结构：
 * { "type": "analysis_calibration_mod_1785553869:myriad_fluid",
 *   "itemInputs":   [{"item": "minecraft:water_bucket"}],
 *   "fluidInputs":  [{"id": "...:mixture", "amount": 100}],
 *   "gasInputs":    [{"key": "chemical.xxx.thermal_check", "amount": 100}],
 *   "itemOutputs":  [{"id": "minecraft:diamond", "count": 1}],
 *   "fluidOutputs": [{"id": "...:mixture", "amount": 300}],
 *   "gasOutputs":   [{"key": "...", "amount": 1000}]
 * }
 */
public class MyriadFluidRecipe implements Recipe<RecipeInput> {

    // ── 输入（空 = 该类型未使用）────────────────────────────────────────────
    private final List<Ingredient> itemInputs;
    private final List<FluidStack> fluidInputs;
    private final List<GasIngredient> gasInputs;

    // ── 输出 ─────────────────────────────────────────────────────────────
    private final List<ItemStack> itemOutputs;
    private final List<FluidStack> fluidOutputs;
    /**
     * Gas outputs keep their display entries whole, while gas inputs are narrowed to key and
     * amount.
     */
    private final List<GasDisplayEntry> gasOutputs;

    // ── 便捷构造器（单流体输出） ───────────────────────────────────────────
    public MyriadFluidRecipe(List<Ingredient> itemInputs, List<FluidStack> fluidInputs, FluidStack output) {
        // The single output lands in the fluid output list, and the other three lists are
        // immutable and empty, so nothing can be appended to them later.
        this(itemInputs, fluidInputs, List.of(), List.of(), List.of(output), List.of());
    }

    // ── 主构造器 ─────────────────────────────────────────────────────────
    public MyriadFluidRecipe(List<Ingredient> itemInputs, List<FluidStack> fluidInputs,
                             List<GasIngredient> gasInputs,
                             List<ItemStack> itemOutputs, List<FluidStack> fluidOutputs,
                             List<GasDisplayEntry> gasOutputs) {
        // The lists are stored as given, not copied, so later changes to a caller's mutable list
        // show through the getters.
        this.itemInputs = itemInputs;
        this.fluidInputs = fluidInputs;
        this.gasInputs = gasInputs;
        this.itemOutputs = itemOutputs;
        this.fluidOutputs = fluidOutputs;
        this.gasOutputs = gasOutputs;
    }

    /**
     * Inputs are sorted before outputs, each by its kind; e.g. inputs [bucket item, 100 mB fluid]
     * and outputs [gas entry] give one item ingredient, one fluid input and one gas output.
     */
    public static MyriadFluidRecipe fromUnified(UnifiedRecipe unified) {
        List<Ingredient> itemsIn = new ArrayList<>();
        List<FluidStack> fluidsIn = new ArrayList<>();
        List<GasIngredient> gasesIn = new ArrayList<>();
        List<ItemStack> itemsOut = new ArrayList<>();
        List<FluidStack> fluidsOut = new ArrayList<>();
        List<GasDisplayEntry> gasesOut = new ArrayList<>();

        for (ResourceStack in : unified.inputs()) {
            switch (in.type()) {
                case ITEM -> itemsIn.add(Ingredient.of(in.item()));
                // Fluid inputs are added without copying, unlike the outputs below, so they share
                // the stack held by the unified input.
                case FLUID -> fluidsIn.add(in.fluid());
                // A null gas entry is skipped, and a non-null one is narrowed to a GasIngredient
                // built from its translation key and amount.
                case GAS -> { if (in.gas() != null) gasesIn.add(new GasIngredient(in.gas().translationKey(), in.gas().amount())); }
            }
        }
        for (ResourceStack out : unified.outputs()) {
            switch (out.type()) {
                // Output stacks are copied so this recipe shares no mutable stack with the unified
                // recipe.
                case ITEM -> itemsOut.add(out.item().copy());
                case FLUID -> fluidsOut.add(out.fluid().copy());
                case GAS -> { if (out.gas() != null) gasesOut.add(out.gas()); }
            }
        }

        return new MyriadFluidRecipe(itemsIn, fluidsIn, gasesIn, itemsOut, fluidsOut, gasesOut);
    }

    // ── Getters ──────────────────────────────────────────────────────────
    public List<Ingredient> itemInputs() { return itemInputs; }
    public List<FluidStack> fluidInputs() { return fluidInputs; }
    public List<GasIngredient> gasInputs() { return gasInputs; }
    public List<ItemStack> itemOutputs() { return itemOutputs; }
    public List<FluidStack> fluidOutputs() { return fluidOutputs; }
    public List<GasDisplayEntry> gasOutputs() { return gasOutputs; }

    /**
     * Counts outputs across all three kinds; e.g. one item plus one fluid gives 2 and returns
     * true, while a lone gas output returns false.
     */
    public boolean hasMultipleOutputs() {
        return itemOutputs.size() + fluidOutputs.size() + gasOutputs.size() > 1;
    }

    public boolean usesChemicals() {
        return !gasInputs.isEmpty() || !gasOutputs.isEmpty();
    }

    // ── 匹配 ─────────────────────────────────────────────────────────────
    @Override
    public boolean matches(RecipeInput input, Level level) {
        // Accepts any input unconditionally, and none of the six lists is checked here.
        return true;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        // Returns an empty stack whatever the outputs are, so the real outputs are reachable only
        // through the getters.
        return ItemStack.EMPTY;
    }

    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Only the first item output is reported, and it is returned uncopied, so a caller that
        // modifies it changes the stored output.
        return itemOutputs.isEmpty() ? ItemStack.EMPTY : itemOutputs.get(0);
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Built fresh on each call from the item inputs only, so fluid and gas inputs do not
        // appear.
        NonNullList<Ingredient> list = NonNullList.create();
        list.addAll(itemInputs);
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.MYRIAD_FLUID.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.MYRIAD_FLUID_TYPE.get();
    }

    // ── Serializer ───────────────────────────────────────────────────────
    public static class Serializer implements RecipeSerializer<MyriadFluidRecipe> {

        /**
         * Every field is optional with an empty-list default, so the JSON may omit any section. A
         * recipe with only fluidInputs and fluidOutputs loads with the other four lists empty. The
         * field order matches the main constructor, which apply depends on.
         */
        private final MapCodec<MyriadFluidRecipe> codec = RecordCodecBuilder.mapCodec(inst -> inst.group(
                Ingredient.LIST_CODEC.optionalFieldOf("itemInputs",  List.of()).forGetter(MyriadFluidRecipe::itemInputs),
                FluidStack.CODEC.listOf().optionalFieldOf("fluidInputs", List.of()).forGetter(MyriadFluidRecipe::fluidInputs),
                GasIngredient.CODEC.listOf().optionalFieldOf("gasInputs", List.of()).forGetter(MyriadFluidRecipe::gasInputs),
                ItemStack.CODEC.listOf().optionalFieldOf("itemOutputs", List.of()).forGetter(MyriadFluidRecipe::itemOutputs),
                FluidStack.CODEC.listOf().optionalFieldOf("fluidOutputs", List.of()).forGetter(MyriadFluidRecipe::fluidOutputs),
                GasDisplayEntry.CODEC.listOf().optionalFieldOf("gasOutputs", List.of()).forGetter(MyriadFluidRecipe::gasOutputs)
        ).apply(inst, MyriadFluidRecipe::new));

        /**
         * Ingredients are synced by their contents, and both fluid lists reuse one list codec.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, List<Ingredient>> ITEM_LIST_CODEC =
                Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list());

        private static final StreamCodec<RegistryFriendlyByteBuf, List<FluidStack>> FLUID_LIST_CODEC =
                FluidStack.STREAM_CODEC.apply(ByteBufCodecs.list());

        /**
         * Reads six lists in a fixed order: item, fluid and gas inputs, then item, fluid and gas
         * outputs. It must mirror toNetwork exactly, or every later field is misread.
         */
        private MyriadFluidRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
            var items = ITEM_LIST_CODEC.decode(buf);
            var fluids = FLUID_LIST_CODEC.decode(buf);
            var gases = GasIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf);
            var itemOut = ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf);
            var fluidOut = FLUID_LIST_CODEC.decode(buf);
            var gasOut = GasDisplayEntry.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf);
            return new MyriadFluidRecipe(items, fluids, gases, itemOut, fluidOut, gasOut);
        }

        /**
         * This write order is the contract with fromNetwork, so a new list has to sit at the same
         * position in both methods.
         */
        private void toNetwork(RegistryFriendlyByteBuf buf, MyriadFluidRecipe recipe) {
            ITEM_LIST_CODEC.encode(buf, recipe.itemInputs);
            FLUID_LIST_CODEC.encode(buf, recipe.fluidInputs);
            GasIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.gasInputs);
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.itemOutputs);
            FLUID_LIST_CODEC.encode(buf, recipe.fluidOutputs);
            GasDisplayEntry.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, recipe.gasOutputs);
        }

        @Override
        public MapCodec<MyriadFluidRecipe> codec() { return codec; }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, MyriadFluidRecipe> streamCodec() {
            return StreamCodec.of(this::toNetwork, this::fromNetwork);
        }
    }
}
