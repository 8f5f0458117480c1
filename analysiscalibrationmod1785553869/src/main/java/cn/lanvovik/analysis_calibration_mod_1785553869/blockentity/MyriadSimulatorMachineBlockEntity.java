/*
 * Turns stored energy plus the items, fluids and gases found next to a network of logic connectors
 * into recipe outputs. Every REFRESH_INTERVAL server ticks, a scan walks the connected connectors
 * and reads each neighbouring block's storage into snapshot maps. It records sample-block contents
 * as auto-craft targets, works out which recipes the snapshot can afford, and sends a sync payload
 * to chunk trackers when a signature of that state changes. A craft, started by a player through
 * craftSelected or automatically for a sample target, runs in a fixed order: check the snapshot,
 * check output space, extract the inputs, spend ENERGY_PER_CRAFT, insert the outputs into the same
 * handlers, then rescan. The selection index covers item outputs first and fluid-recipe operations
 * after them, and the menu shares it through ContainerData.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.integration.mekanism.MekanismCompat;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMyriadSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.CraftableFluidOp;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.GasDisplayEntry;
import cn.lanvovik.analysis_calibration_mod_1785553869.recipe.GasIngredient;
import cn.lanvovik.analysis_calibration_mod_1785553869.recipe.MyriadFluidRecipe;
import cn.lanvovik.analysis_calibration_mod_1785553869.recipe.UnifiedRecipe;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MyriadSimulatorMachineMenu;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Menu provider whose menu reads energy and selection through the ContainerData below; every scan
 * and craft runs on the server.
 */
public class MyriadSimulatorMachineBlockEntity extends BlockEntity implements MenuProvider {

	// ── Energy ───────────────────────────────────────────────────────────────
	public static final int ENERGY_CAPACITY     = 10_000_000;
	/**
	 * The receive limit equals the capacity, so a single transfer can fill an empty buffer.
	 */
	public static final int MAX_RECEIVE         = 10_000_000;
	/**
	 * Cost of one craft: a full 10,000,000 buffer pays for 100 crafts, and batch sizes are capped
	 * at stored energy divided by this value.
	 */
	public static final int ENERGY_PER_CRAFT    = 100_000;

	// ── Scan / Sync ──────────────────────────────────────────────────────────
	public static final int REFRESH_INTERVAL = 20;

	// ── Display limits ───────────────────────────────────────────────────────
	private static final int MAX_DISPLAY_ITEMS  = 60;
	/**
	 * These caps trim only the read lists sent to clients; the availability maps that crafting
	 * decisions use keep every entry.
	 */
	private static final int MAX_DISPLAY_FLUIDS = 24;
	private static final int MAX_DISPLAY_GASES  = 24;

	// ── State ────────────────────────────────────────────────────────────────
	private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
	/**
	 * Stays null until the first server tick loads the recipes; afterwards it is non-null even
	 * when empty, so loading happens once per block entity instance.
	 */
	private @Nullable List<MyriadCraftOperation> operations = null;
	/**
	 * Holds native fluid recipes plus converted Mekanism machine recipes, and is loaded lazily in
	 * the same way as operations.
	 */
	private @Nullable List<MyriadFluidRecipe>     fluidOperations = null;

	// Refreshed on every scan on the server
	private final List<IItemHandler> itemHandlers = new ArrayList<>();
	/**
	 * Rebuilt by each scan and reused by every extraction and insertion until the next scan;
	 * crafts take inputs only from these handlers and put outputs only into them.
	 */
	private final List<IFluidHandler> fluidHandlers = new ArrayList<>();
	/**
	 * The side is the face of the scanned block that points back at its connector; later drain and
	 * insert calls use that same face.
	 */
	private record GasSource(BlockPos pos, Direction side) {}
	private final List<GasSource> gasSources = new ArrayList<>();
	/**
	 * Display copies of the snapshot; item counts are capped at 9999 and the lists are trimmed to
	 * the MAX_DISPLAY limits.
	 */
	private final List<ItemStack> readItems = new ArrayList<>();
	private final List<FluidStack> readFluids = new ArrayList<>();
	private final List<GasDisplayEntry> readGases = new ArrayList<>();

	// Aggregated read snapshot for crafting decisions
	private final Map<Item, Integer> availableItems  = new LinkedHashMap<>();
	/**
	 * Amounts summed over every scanned slot or tank; insertion order follows scan order, and
	 * readItems and readFluids are built in that same order.
	 */
	private final Map<Fluid, Integer> availableFluids = new LinkedHashMap<>();
	/**
	 * Gases are keyed by their translation key string, which also matches recipe gas inputs and
	 * sample targets.
	 */
	private final Map<String, Long> availableGases   = new LinkedHashMap<>();

	// Items the machine can replicate
	private final List<ItemStack> craftables = new ArrayList<>();
	/**
	 * Affordable fluid recipes; in the selection they take the indices that follow craftables.
	 */
	private final List<MyriadFluidRecipe> craftableOps = new ArrayList<>();
	/**
	 * Valid range is 0 to craftables.size() + craftableOps.size() - 1; it is clamped after every
	 * recompute.
	 */
	private int selectedIndex = 0;
	/**
	 * Refilled from sample blocks on each scan; autoCraftFromSamples crafts towards these targets.
	 */
	private final Set<Item> sampleItemTargets = new HashSet<>();
	private final Set<Fluid> sampleFluidTargets = new HashSet<>();
	private final Set<String> sampleGasTargets = new HashSet<>();

	/**
	 * Starts at 0, so the very first server tick runs a scan.
	 */
	private int scanCooldown = 0;
	/**
	 * Starts at -1 so that the first computed signature normally differs from it and triggers a
	 * sync.
	 */
	private long lastSyncSignature = -1L;

	// ── ContainerData (0–5) ──────────────────────────────────────────────────
	/*
	 *  0: energy lo16     3: maxEnergy hi16
	 *  1: energy hi16     4: selectedIndex
	 *  2: maxEnergy lo16  5: craftableCount (items + fluid operations)
	 */
	private final ContainerData data = new ContainerData() {
		// Energy values are split into two 16-bit halves because menu data slots carry 16-bit
		// values; for example, 10,000,000 is 0x989680, giving 0x9680 = 38528 in slot 0 and 0x98 =
		// 152 in slot 1, and 152 * 65536 + 38528 rebuilds it.
		@Override public int get(int index) { return switch (index) {
				case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
				case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
				case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
				case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
				case 4 -> selectedIndex;
				// Reports the combined count so the client can tell how far the selection index
				// runs.
				case 5 -> craftables.size() + craftableOps.size();
				default -> 0;
			};
		}
		// Only the selection slot can be written through the menu; the value is not range-checked
		// here, but craftSelected rejects indices outside the list.
		@Override public void set(int index, int value) { if (index == 4) selectedIndex = value; }
		// Must stay in step with the six cases of get.
		@Override public int getCount() { return 6; }
	};

	public MyriadSimulatorMachineBlockEntity(BlockPos pos, BlockState state) {
		// The block entity type is taken from the registry holder at construction time.
		super(ModBlockEntities.MYRIAD_SIMULATOR_MACHINE.get(), pos, state);
	}

	// ── Tick ─────────────────────────────────────────────────────────────────

	public static void tick(Level level, BlockPos pos, BlockState state, MyriadSimulatorMachineBlockEntity be) {
		// The client does no work; all state is built and owned on the server.
		if (level.isClientSide) return;
		be.serverTick();
	}

	private void serverTick() {
		// Recipes need a level with a recipe manager, so the lazy loads below wait for the first
		// server tick.
		if (level == null || level.isClientSide) return;
		// Loads recipes before any scan, so recomputeCraftables sees non-null operation lists.
		ensureOperations();
		ensureFluidOperations();

		// A countdown of REFRESH_INTERVAL ticks between periodic scans; crafts trigger extra scans
		// of their own.
		scanCooldown--;
		if (scanCooldown <= 0) {
			scanCooldown = REFRESH_INTERVAL;
			scanAndRefresh();
		}

		// Runs every tick, after the optional scan, and completes at most one craft per tick.
		autoCraftFromSamples();
	}

	// ── Recipe loading ───────────────────────────────────────────────────────

	private void ensureOperations() {
		if (operations != null) return;
		// Collects the item-output operations once; they are reused until this block entity is
		// recreated.
		operations = MyriadCraftOperation.collect(level.getRecipeManager(), level.registryAccess());
	}

	private void ensureFluidOperations() {
		if (fluidOperations != null) return;
		List<MyriadFluidRecipe> list = new ArrayList<>();

		// Native fluid recipes are picked out by type from every loaded recipe.
		if (level.getRecipeManager() != null) {
			for (RecipeHolder<?> holder : level.getRecipeManager().getRecipes()) {
				if (holder.value() instanceof MyriadFluidRecipe fr) {
					list.add(fr);
				}
			}
		}
		// Mekanism machine recipes are converted into the same shape so that one code path checks
		// and crafts both kinds.
		for (UnifiedRecipe ur : MekanismCompat.collectMachineRecipes(level.getRecipeManager(), level.registryAccess())) {
			list.add(MyriadFluidRecipe.fromUnified(ur));
		}
		fluidOperations = list;
	}

	// ── Scanning ─────────────────────────────────────────────────────────────

	/**
	 * BFS over logic connectors that are connected to this machine, directly or
	 * through other connectors, in any direction.
	 */
	private Set<BlockPos> collectConnectors() {
		// Holds every connector already expanded, which also serves as the result.
		Set<BlockPos> visited = new HashSet<>();
		Deque<BlockPos> queue = new ArrayDeque<>();
		// Seed with any connector adjacent to this machine (direction-agnostic)
		for (Direction d : Direction.values()) {
			// Only connectors touching the machine start the search; without one, nothing is
			// scanned.
			BlockPos adj = worldPosition.relative(d);
			if (isConnector(adj)) queue.add(adj);
		}
		while (!queue.isEmpty()) {
			BlockPos p = queue.poll();
			// A position can be queued more than once before it is expanded, so a failed add means
			// it was already handled; an immutable copy is stored as the key.
			if (!visited.add(p.immutable())) continue;
			for (Direction d : Direction.values()) {
				BlockPos nb = p.relative(d);
				// Only connector blocks extend the walk; all other blocks are scanned later from
				// the returned set.
				if (isConnector(nb) && !visited.contains(nb)) queue.add(nb);
			}
		}
		// Contains connector positions only, never the machine itself.
		return visited;
	}

	private boolean isConnector(BlockPos p) {
		if (level == null) return false;
		// Matches by block type, so any logic connector block counts, whatever its state.
		return level.getBlockState(p).is(ModBlocks.LOGIC_CONNECTOR.get());
	}

	private boolean isSampleBlock(BlockPos p) {
		if (level == null) return false;
		return level.getBlockState(p).is(ModBlocks.SAMPLE_BLOCK.get());
	}

	/**
	 * Sorts each sample slot into one target kind: a contained fluid wins, then contained gases,
	 * and otherwise the item itself.
	 */
	private void readSampleTargets(BlockPos pos) {
		BlockEntity be = level == null ? null : level.getBlockEntity(pos);
		if (!(be instanceof SampleBlockEntity sample)) return;
		var h = sample.getHandler();
		for (int s = 0; s < h.getSlots(); s++) {
			ItemStack stack = h.getStackInSlot(s);
			if (stack.isEmpty()) continue;
			IFluidHandlerItem fh = stack.getCapability(Capabilities.FluidHandler.ITEM);
			if (fh != null) {
				// A simulated drain of Integer.MAX_VALUE reveals the contained fluid without
				// emptying the sample item.
				FluidStack fs = fh.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
				if (fs != null && !fs.isEmpty()) {
					sampleFluidTargets.add(fs.getFluid());
					// An item with a fluid capability but an empty tank skips this branch and
					// falls through to the gas and item checks.
					continue;
				}
			}
			List<GasDisplayEntry> gases = MekanismCompat.readItemGases(stack);
			if (!gases.isEmpty()) {
				for (GasDisplayEntry g : gases) sampleGasTargets.add(g.translationKey());
			} else {
				// Reached only when the stack holds neither fluid nor gas.
				sampleItemTargets.add(stack.getItem());
			}
		}
	}

	/**
	 * Item targets are tried before fluid targets; the first craft that succeeds ends the tick,
	 * after a rescan.
	 */
	private void autoCraftFromSamples() {
		// Returns early until both recipe lists have loaded.
		if (operations == null || fluidOperations == null) return;
		for (Item target : sampleItemTargets) {
			if (tryCraftItem(target)) {
				setChanged();
				// The snapshot maps are stale once inputs leave and outputs arrive, so they are
				// rebuilt before the next decision.
				scanAndRefresh();
				return;
			}
		}
		for (Fluid target : sampleFluidTargets) {
			if (tryCraftFluid(target)) {
				setChanged();
				scanAndRefresh();
				return;
			}
		}
	}

	/**
	 * Picks the first operation that yields the target and fits the snapshot, then checks energy
	 * and output space before any extraction, so inputs are not taken for an output that has
	 * nowhere to go.
	 */
	private boolean tryCraftItem(Item target) {
		MyriadCraftOperation op = null;
		for (MyriadCraftOperation o : operations) {
			// is(target) compares only the item, so counts and components of the output play no
			// part here.
			if (o.output().is(target) && canCraft(o)) { op = o; break; }
		}
		if (op == null) return false;
		// Energy is checked here but spent only after the inputs have been consumed.
		if (!energyStorage.hasEnergy(ENERGY_PER_CRAFT)) return false;
		ItemStack out = op.output().copy();
		if (!canStoreOutput(out)) return false;
		if (!consumeInputs(op)) return false;
		energyStorage.consumeEnergy(ENERGY_PER_CRAFT);
		insertOutput(out);
		return true;
	}

	/**
	 * Tries every fluid recipe that produces the target and fits the snapshot, stopping at the
	 * first one whose single craft completes.
	 */
	private boolean tryCraftFluid(Fluid target) {
		for (MyriadFluidRecipe fr : fluidOperations) {
			if (!containsFluidOutput(fr, target)) continue;
			if (!canCraftFluid(fr)) continue;
			if (craftFluidOpOnce(fr)) return true;
		}
		return false;
	}

	/**
	 * Compares fluids by identity; amounts do not matter for target matching.
	 */
	private static boolean containsFluidOutput(MyriadFluidRecipe op, Fluid target) {
		for (FluidStack out : op.fluidOutputs()) {
			if (out.getFluid() == target) return true;
		}
		return false;
	}

	private void scanAndRefresh() {
		// Every derived collection is cleared first, so a block that is gone or emptied leaves
		// nothing behind from the previous scan.
		itemHandlers.clear();
		fluidHandlers.clear();
		gasSources.clear();
		readItems.clear();
		readFluids.clear();
		readGases.clear();
		availableItems.clear();
		availableFluids.clear();
		availableGases.clear();
		sampleItemTargets.clear();
		sampleFluidTargets.clear();
		sampleGasTargets.clear();
		craftableOps.clear();

		// Local tallies, later copied into both the availability maps and the display lists.
		Map<Item, Integer> itemCounts = new LinkedHashMap<>();
		Map<Fluid, Integer> fluidAmounts = new LinkedHashMap<>();

		// Find all connectors reachable from this machine — then scan their neighbours
		Set<BlockPos> connectors = collectConnectors();
		Set<BlockPos> scanned = new HashSet<>();
		for (BlockPos c : connectors) {
			for (Direction d : Direction.values()) {
				BlockPos nb = c.relative(d);
				// The machine borders its own connectors and must not scan itself.
				if (nb.equals(worldPosition)) continue;
				// Connectors only carry the walk; they are never read as storage.
				if (isConnector(nb)) continue;
				// A block touching two connectors would otherwise be counted twice; for example, a
				// chest beside two connectors would double every stack.
				if (!scanned.add(nb)) continue;
				// Sample blocks supply targets only, never ingredients or output space.
				if (isSampleBlock(nb)) { readSampleTargets(nb); continue; }

				// Item
				IItemHandler ih = level.getCapability(Capabilities.ItemHandler.BLOCK, nb, d.getOpposite());
				// Blacklisted handlers are left out of both the totals and itemHandlers, so crafts
				// neither draw from them nor fill them.
				if (ih != null && !ModGameEvents.isBlacklistedItemHandler(ih)) {
					itemHandlers.add(ih);
					for (int s = 0; s < ih.getSlots(); s++) {
						ItemStack st = ih.getStackInSlot(s);
						// Counts of the same item are summed across every slot and handler.
						if (!st.isEmpty()) itemCounts.merge(st.getItem(), st.getCount(), Integer::sum);
					}
				}

				// Fluid
				IFluidHandler fh = level.getCapability(Capabilities.FluidHandler.BLOCK, nb, d.getOpposite());
				// Every fluid handler is kept, even one with no tanks filled, because it may still
				// receive outputs.
				if (fh != null) {
					fluidHandlers.add(fh);
					for (int t = 0; t < fh.getTanks(); t++) {
						FluidStack fs = fh.getFluidInTank(t);
						// Amounts of one fluid are summed across every tank.
						if (fs != null && !fs.isEmpty()) fluidAmounts.merge(fs.getFluid(), fs.getAmount(), Integer::sum);
					}
				}

				// Gas
				List<GasDisplayEntry> gases = MekanismCompat.readGases(level, nb, d.getOpposite());
				if (!gases.isEmpty()) {
					// The position and side are kept so later drain and insert calls can reach the
					// same storage.
					gasSources.add(new GasSource(nb, d.getOpposite()));
					readGases.addAll(gases);
					// Totals are summed per translation key across sources.
					for (GasDisplayEntry g : gases) availableGases.merge(g.translationKey(), g.amount(), Long::sum);
				}
			}
		}

		// Availability keeps the full count, while the display stack is capped at 9999; for
		// example, 20,000 cobblestone gives 20,000 available and a display stack of 9999.
		itemCounts.forEach((item, count) -> {
			availableItems.put(item, count);
			int c = Math.min(count, 9999);
			readItems.add(new ItemStack(item, c));
		});
		fluidAmounts.forEach((fluid, amount) -> {
			availableFluids.put(fluid, amount);
			readFluids.add(new FluidStack(fluid, Math.min(amount, Integer.MAX_VALUE)));
		});

		// Trimming happens after the availability maps are filled, so crafting still sees the
		// entries that are no longer displayed.
		if (readItems.size() > MAX_DISPLAY_ITEMS) readItems.subList(MAX_DISPLAY_ITEMS, readItems.size()).clear();
		if (readFluids.size() > MAX_DISPLAY_FLUIDS) readFluids.subList(MAX_DISPLAY_FLUIDS, readFluids.size()).clear();
		if (readGases.size() > MAX_DISPLAY_GASES) readGases.subList(MAX_DISPLAY_GASES, readGases.size()).clear();
		// Craftables are recomputed before the signature, so a change in what can be crafted also
		// triggers a sync.
		recomputeCraftables();
		syncIfChanged();
	}



	/**
	 * Item outputs are deduplicated by item, while fluid operations are listed one per affordable
	 * recipe.
	 */
	private void recomputeCraftables() {
		craftables.clear();
		craftableOps.clear();
		Set<Item> seen = new HashSet<>();
		if (operations != null) {
			for (MyriadCraftOperation op : operations) {
				// Because of the &&, seen only records items whose operation is affordable, so the
				// first affordable operation per output item is listed.
				if (canCraft(op) && seen.add(op.output().getItem())) {
					craftables.add(op.output().copy());
				}
			}
		}
		if (fluidOperations != null) {
			for (MyriadFluidRecipe fr : fluidOperations) {
				if (!canCraftFluid(fr)) continue;
				craftableOps.add(fr);
			}
		}

		int total = craftables.size() + craftableOps.size();
		// Keeps the selection inside the shrunken list; for example, selected 5 with 3 entries
		// becomes 2, and with 0 entries it becomes 0.
		if (selectedIndex >= total) selectedIndex = Math.max(0, total - 1);
	}

	// ── Ingredient matching ──────────────────────────────────────────────────

	/**
	 * Reads the required count from the ingredient's first matching ItemStack.
	 * A count of 0 means the slot is not consumed.
	 */
	private static int requiredCount(Ingredient ing) {
		// The count on the ingredient's first listed stack is taken as the amount required.
		ItemStack[] items = ing.getItems();
		if (items.length == 0) return 0;
		// A negative count is treated as 0, which means not consumed.
		return Math.max(0, items[0].getCount());
	}

	private static boolean isConsumed(Ingredient ing) {
		// Ingredients that are not consumed are skipped by both the checks and the extraction.
		return requiredCount(ing) > 0;
	}

	/**
	 * The consumed ingredients with their needs, those that take the same items added up under the
	 * first of them: nine iron-ingot slots need nine ingots.
	 */
	private static Map<Ingredient, Integer> totalNeeds(List<Ingredient> ingredients) {
		// Each need is keyed by the first ingredient seen for its exact set of accepted items;
		// ingredients whose sets only overlap stay as separate needs.
		Map<Ingredient, Integer> needs = new LinkedHashMap<>();
		// The key is the whole set of accepted items, so two ingredients merge only when they
		// accept exactly the same items.
		Map<Set<Item>, Ingredient> byItems = new LinkedHashMap<>();
		for (Ingredient ing : ingredients) {
			if (!isConsumed(ing)) continue;
			Set<Item> items = new HashSet<>();
			for (ItemStack st : ing.getItems()) items.add(st.getItem());
			// For example, a bucket requirement of 1 and a later one of 2 with the same item set
			// become a single need of 3 under the first ingredient.
			needs.merge(byItems.computeIfAbsent(items, k -> ing), requiredCount(ing), Integer::sum);
		}
		return needs;
	}

	/**
	 * Checks each merged need against the snapshot only; the live handlers are consulted later,
	 * during extraction.
	 */
	private boolean canCraft(MyriadCraftOperation op) {
		for (var need : totalNeeds(op.inputs()).entrySet()) {
			if (countAvailable(need.getKey()) < need.getValue()) return false;
		}
		return true;
	}

	/**
	 * Sums the snapshot counts of every item the ingredient accepts, testing a fresh one-count
	 * stack with that item's default components.
	 */
	private int countAvailable(Ingredient ingredient) {
		int total = 0;
		for (var e : itemCountSnapshot().entrySet()) {
			if (ingredient.test(new ItemStack(e.getKey()))) total += e.getValue();
		}
		return total;
	}

	private Map<Item, Integer> itemCountSnapshot() {
		// Returns the live map, not a copy; it changes on the next scan.
		return availableItems;
	}

	/**
	 * Items, then fluids, then gases are compared with the snapshot totals; any shortfall rejects
	 * the recipe.
	 */
	private boolean canCraftFluid(MyriadFluidRecipe fr) {
		for (var need : totalNeeds(fr.itemInputs()).entrySet()) {
			if (countAvailable(need.getKey()) < need.getValue()) return false;
		}
		for (FluidStack need : fr.fluidInputs()) {
			if (availableFluidAmount(need.getFluid()) < need.getAmount()) return false;
		}
		for (var need : fr.gasInputs()) {
			if (availableGasAmount(need.translationKey()) < need.amount()) return false;
		}
		return true;
	}

	private int availableFluidAmount(Fluid fluid) {
		// A fluid absent from the scan counts as 0.
		return availableFluids.getOrDefault(fluid, 0);
	}

	private long availableGasAmount(String key) {
		// A gas key absent from the scan counts as 0.
		return availableGases.getOrDefault(key, 0L);
	}

	// ── Crafting ─────────────────────────────────────────────────────────────

	public void craftSelected(Player player, boolean shift) {
		if (level == null || level.isClientSide) return;
		// Recipes are loaded here too, because a request may arrive before the first server tick.
		ensureOperations();
		ensureFluidOperations();
		int total = craftables.size() + craftableOps.size();
		// Handles an empty list or an index set through the menu that is out of range.
		if (selectedIndex < 0 || selectedIndex >= total) {
			notify(player, "message.analysis_calibration_mod_1785553869.myriad_no_output");
			return;
		}
		if (selectedIndex < craftables.size()) {
			craftSelectedItem(player, shift);
		} else {
			craftSelectedFluidOp(player, shift);
		}
	}

	/**
	 * Crafts one output, or with shift a batch sized to fill one stack, limited by ingredients and
	 * energy and by the space left on each pass.
	 */
	private void craftSelectedItem(Player player, boolean shift) {
		if (operations == null) return;

		ItemStack target = craftables.get(selectedIndex);

		// Several operations can share the same output with different inputs.
		// The UI shows a single craftable item; use the first matching operation that is currently craftable.
		MyriadCraftOperation op = null;
		MyriadCraftOperation firstMatch = null;
		for (MyriadCraftOperation o : operations) {
			if (!o.output().is(target.getItem())) continue;
			if (firstMatch == null) firstMatch = o;
			// The first operation for this item that the snapshot can pay for is preferred.
			if (canCraft(o)) { op = o; break; }
		}
		// If no operation is affordable, the first match is still used so the player gets the
		// missing-ingredients message below.
		if (op == null) op = firstMatch;
		if (op == null) return;

		// Final guard (server authoritative)
		if (!canCraft(op)) {
			notify(player, "message.analysis_calibration_mod_1785553869.myriad_no_ingredients");
			return;
		}
		if (!energyStorage.hasEnergy(ENERGY_PER_CRAFT)) {
			notify(player, "message.analysis_calibration_mod_1785553869.myriad_no_energy");
			return;
		}

		ItemStack outStack = op.output().copy();
		// The recipe output count, at least 1. With shift, the batch is ceil(stackSize /
		// perCraft): a stack size of 64 and 4 per craft gives 16 crafts of 64 items, while 3 per
		// craft gives 22 crafts and 66 items.
		int perCraft = Math.max(1, outStack.getCount());
		int stackSize = outStack.getMaxStackSize();

		// Shift-click crafts a full stack of this output (e.g. 64) rather than a fixed recipe count.
		int desiredCount = shift ? Math.max(1, (stackSize + perCraft - 1) / perCraft) : 1;

		// Batching: limit by available inputs
		int maxByIngredients = Integer.MAX_VALUE;
		for (var need : totalNeeds(op.inputs()).entrySet()) {
			// Batches allowed by each need, keeping the smallest; for example, 40 ingots against a
			// need of 9 allows 4. With no consumed inputs the limit stays at Integer.MAX_VALUE.
			maxByIngredients = Math.min(maxByIngredients, countAvailable(need.getKey()) / need.getValue());
		}

		// For example, 350,000 stored energy allows 3 crafts.
		int maxByEnergy = Math.max(0, energyStorage.getEnergyStored() / ENERGY_PER_CRAFT);

		int count = Math.min(Math.min(desiredCount, maxByIngredients), maxByEnergy);
		if (count <= 0) {
			// When ingredients are not the limit, the zero count must come from energy.
			if (maxByIngredients <= 0) {
				notify(player, "message.analysis_calibration_mod_1785553869.myriad_no_ingredients");
			} else {
				notify(player, "message.analysis_calibration_mod_1785553869.myriad_no_energy");
			}
			return;
		}

		int crafted = 0;
		// Each pass checks space, consumes inputs, spends energy and inserts, in that order, and
		// the first failure stops the batch without undoing earlier passes.
		for (int i = 0; i < count; i++) {
			ItemStack cur = op.output().copy();
			if (!canStoreOutput(cur)) break;
			if (!consumeInputs(op)) break;
			energyStorage.consumeEnergy(ENERGY_PER_CRAFT);
			insertOutput(cur);
			crafted++;
		}

		// Zero crafts past the earlier checks means the first space or extraction check failed,
		// and this is reported as no room for the output.
		if (crafted <= 0) {
			notify(player, "message.analysis_calibration_mod_1785553869.myriad_cant_store");
			return;
		}

		setChanged();
		// Reports items produced, not crafts; for example, 16 crafts of 4 items shows 64.
		int total = crafted * perCraft;
		notify(player, net.minecraft.network.chat.Component.translatable(
				"message.analysis_calibration_mod_1785553869.myriad_crafted",
				Component.literal(String.valueOf(total)).append(" ").append(outStack.getHoverName())
		));
		// Rescans so the displayed and available totals reflect what was taken and added.
		scanAndRefresh();
	}

	private boolean consumeInputs(MyriadCraftOperation op) {
		return consumeIngredients(op.inputs());
	}

	/**
	 * Works in two phases: a full simulation across every handler first, and real extraction only
	 * once every need can be met.
	 */
	private boolean consumeIngredients(List<Ingredient> ingredients) {
		Map<Ingredient, Integer> needs = totalNeeds(ingredients);
		// Tracks how much of each slot earlier needs have already claimed, so a second need cannot
		// count the same items; keys compare by identity, so each handler object keeps its own
		// array.
		Map<IItemHandler, int[]> used = new IdentityHashMap<>();
		for (Ingredient ingredient : needs.keySet()) {
			int need = needs.get(ingredient);

			// Simulate across sources first
			for (IItemHandler h : itemHandlers) {
				if (need <= 0) break;
				// The array is sized to the handler's slot count when it is first used.
				int[] taken = used.computeIfAbsent(h, k -> new int[k.getSlots()]);
				for (int s = 0; s < h.getSlots() && need > 0; s++) {
					ItemStack st = h.getStackInSlot(s);
					if (st.isEmpty() || !ingredient.test(st)) continue;
					// Simulates only the part of the stack that earlier claims have not taken.
					int got = h.extractItem(s, Math.min(need, st.getCount() - taken[s]), true).getCount();
					taken[s] += got;
					need -= got;
				}
			}
			// Ingredients taking the same items are simulated as one need.
			if (need > 0) return false;
		}

		// Commit extraction
		for (Ingredient ingredient : needs.keySet()) {
			// The commit runs in the same order as the simulation, so it normally takes from the
			// same slots.
			int need = needs.get(ingredient);
			for (IItemHandler h : itemHandlers) {
				if (need <= 0) break;
				for (int s = 0; s < h.getSlots() && need > 0; s++) {
					ItemStack st = h.getStackInSlot(s);
					if (st.isEmpty() || !ingredient.test(st)) continue;
					// Real extraction; it takes up to the need from the current stack in each
					// matching slot.
					ItemStack ext = h.extractItem(s, Math.min(need, st.getCount()), false);
					need -= ext.getCount();
				}
			}
			// Returns false if a handler yields less during the commit than the earlier checks
			// promised.
			if (need > 0) return false;
		}
		return true;
	}

	/**
	 * Simulates filling handlers in order, each starting with what earlier handlers could not
	 * take, and succeeds once nothing is left over.
	 */
	private boolean canStoreOutput(ItemStack stack) {
		ItemStack remaining = stack.copy();
		for (IItemHandler h : itemHandlers) {
			for (int s = 0; s < h.getSlots() && !remaining.isEmpty(); s++) {
				// insertItem returns the part that did not fit, which carries on to the next slot.
				remaining = h.insertItem(s, remaining, true);
			}
			if (remaining.isEmpty()) return true;
		}
		return remaining.isEmpty();
	}

	/**
	 * Uses the same handler and slot order as canStoreOutput, so the real insert follows the
	 * simulated one.
	 */
	private void insertOutput(ItemStack stack) {
		for (IItemHandler h : itemHandlers) {
			ItemStack remaining = stack;
			for (int s = 0; s < h.getSlots() && !remaining.isEmpty(); s++) {
				remaining = h.insertItem(s, remaining, false);
			}
			// Whatever this handler could not take moves on to the next handler.
			stack = remaining;
			if (stack.isEmpty()) return;
		}
	}

	/**
	 * Crafts the selected fluid-recipe operation once, or up to 64 times with shift, reporting the
	 * outcome to the player.
	 */
	private void craftSelectedFluidOp(Player player, boolean shift) {
		if (fluidOperations == null) return;
		// Fluid operations follow the item outputs; for example, with 3 craftables, a selected
		// index of 5 means operation 2.
		int opIndex = selectedIndex - craftables.size();
		if (opIndex < 0 || opIndex >= craftableOps.size()) {
			notify(player, "message.analysis_calibration_mod_1785553869.myriad_no_output");
			return;
		}
		MyriadFluidRecipe op = craftableOps.get(opIndex);
		if (op == null) return;
		if (!canCraftFluid(op)) {
			notify(player, "message.analysis_calibration_mod_1785553869.myriad_no_ingredients");
			return;
		}
		if (!energyStorage.hasEnergy(ENERGY_PER_CRAFT)) {
			notify(player, "message.analysis_calibration_mod_1785553869.myriad_no_energy");
			return;
		}

		// Shift asks for up to 64 complete crafts of the operation.
		int max = shift ? Math.max(1, 64) : 1;
		int crafted = 0;
		for (int i = 0; i < max; i++) {
			// Each pass goes through the full checks in craftFluidOpOnce, and the loop stops at
			// the first pass that fails.
			if (!craftFluidOpOnce(op)) break;
			crafted++;
		}

		if (crafted <= 0) {
			// Picks the message after zero crafts: missing space wins, and otherwise the inputs
			// are reported as short.
			if (!canStoreAllOutputs(op)) {
				notify(player, "message.analysis_calibration_mod_1785553869.myriad_cant_store");
			} else {
				notify(player, "message.analysis_calibration_mod_1785553869.myriad_no_ingredients");
			}
			return;
		}

		setChanged();
		notify(player, "message.analysis_calibration_mod_1785553869.myriad_crafted_fluids");
		// Rescans so the snapshot and the clients see the changed storage.
		scanAndRefresh();
	}

	/**
	 * One complete craft in a fixed order: snapshot check, energy, space for every output, input
	 * consumption, energy spend and output insertion.
	 */
	private boolean craftFluidOpOnce(MyriadFluidRecipe op) {
		if (!canCraftFluid(op)) return false;
		if (!energyStorage.hasEnergy(ENERGY_PER_CRAFT)) return false;
		if (!canStoreAllOutputs(op)) return false;
		if (!consumeFluidOpInputs(op)) return false;
		energyStorage.consumeEnergy(ENERGY_PER_CRAFT);
		insertAllOutputs(op);
		return true;
	}

	/**
	 * Item, fluid and gas outputs must each fit in full; otherwise no part of the craft runs.
	 */
	private boolean canStoreAllOutputs(MyriadFluidRecipe op) {
		for (ItemStack out : op.itemOutputs()) if (!canStoreOutput(out)) return false;
		for (FluidStack out : op.fluidOutputs()) if (!canStoreFluidOutput(out)) return false;
		for (GasDisplayEntry out : op.gasOutputs()) if (!canStoreGasOutput(out)) return false;
		return true;
	}

	/**
	 * A full simulation comes first so that a missing fluid or gas is caught before any items are
	 * extracted.
	 */
	private boolean consumeFluidOpInputs(MyriadFluidRecipe op) {
		// Simulate all inputs first, then commit.
		if (!canSatisfyAllInputs(op)) return false;

		// Items
		if (!consumeIngredients(op.itemInputs())) return false;

		// Fluids
		if (!consumeFluidInputs(op)) return false;

		// Gases
		if (!consumeGasInputs(op.gasInputs())) return false;

		// Reached only when items, fluids and gases have all been taken in full.
		return true;
	}

	/**
	 * Simulates against the live handlers rather than the snapshot, covering item, fluid and gas
	 * inputs.
	 */
	private boolean canSatisfyAllInputs(MyriadFluidRecipe op) {
		// Items
		Map<Ingredient, Integer> needs = totalNeeds(op.itemInputs());
		for (Ingredient ingredient : needs.keySet()) {
			int need = needs.get(ingredient);
			for (IItemHandler h : itemHandlers) {
				if (need <= 0) break;
				for (int s = 0; s < h.getSlots() && need > 0; s++) {
					ItemStack st = h.getStackInSlot(s);
					if (st.isEmpty() || !ingredient.test(st)) continue;
					need -= h.extractItem(s, Math.min(need, st.getCount()), true).getCount();
				}
			}
			if (need > 0) return false;
		}

		// Fluids
		for (FluidStack need : op.fluidInputs()) {
			// Inputs of the same fluid are checked as one need, since the commit drains them in turn.
			int needAmt = op.fluidInputs().stream().filter(f -> f.getFluid() == need.getFluid()).mapToInt(f -> Math.max(0, f.getAmount())).sum();
			if (needAmt <= 0) continue;
			for (IFluidHandler h : fluidHandlers) {
				if (needAmt <= 0) break;
				// A simulated drain from each handler in turn lowers what is still needed.
				needAmt -= h.drain(new FluidStack(need.getFluid(), needAmt), IFluidHandler.FluidAction.SIMULATE).getAmount();
			}
			if (needAmt > 0) return false;
		}

		// Gases
		for (var need : op.gasInputs()) {
			// Gas inputs with the same key are summed in the same way as fluids.
			long needAmt = op.gasInputs().stream().filter(g -> g.translationKey().equals(need.translationKey())).mapToLong(g -> Math.max(0, g.amount())).sum();
			if (needAmt <= 0) continue;
			for (GasSource src : gasSources) {
				if (needAmt <= 0) break;
				// The final true asks for a simulated drain, so no gas is removed here.
				needAmt -= MekanismCompat.drainGas(level, src.pos(), src.side(), need.translationKey(), needAmt, true);
			}
			if (needAmt > 0) return false;
		}

		return true;
	}

	/**
	 * Inserts each output type in turn, copying item and fluid stacks before they are inserted.
	 */
	private void insertAllOutputs(MyriadFluidRecipe op) {
		for (ItemStack out : op.itemOutputs()) insertOutput(out.copy());
		for (FluidStack out : op.fluidOutputs()) insertFluidOutput(out.copy());
		for (GasDisplayEntry out : op.gasOutputs()) insertGasOutput(out);
	}

	/**
	 * Drains each gas input for real from the sources in scan order until it is met.
	 */
	private boolean consumeGasInputs(List<GasIngredient> gases) {
		for (var need : gases) {
			long needAmt = need.amount();
			if (needAmt <= 0) continue;
			for (GasSource src : gasSources) {
				if (needAmt <= 0) break;
				// drainGas is taken to return the amount drained, which is subtracted from the
				// remaining need.
				needAmt -= MekanismCompat.drainGas(level, src.pos(), src.side(), need.translationKey(), needAmt, false);
			}
			if (needAmt > 0) return false;
		}
		return true;
	}

	/**
	 * A value of zero or less left over from the simulated insert means the whole amount fits.
	 */
	private boolean canStoreGasOutput(GasDisplayEntry stack) {
		long remaining = MekanismCompat.canInsertGasAcrossSources(level, gasSourcePositions(), gasSourceSides(), stack.translationKey(), stack.amount());
		return remaining <= 0;
	}

	private void insertGasOutput(GasDisplayEntry stack) {
		// Passes the tint along with the key and amount for the inserted gas.
		MekanismCompat.insertGasAcrossSources(level, gasSourcePositions(), gasSourceSides(), stack.translationKey(), stack.amount(), stack.tint());
	}

	/**
	 * Gives the positions in the same order as gasSourceSides, so each index pairs a position with
	 * its side.
	 */
	private List<BlockPos> gasSourcePositions() {
		List<BlockPos> out = new ArrayList<>(gasSources.size());
		for (GasSource src : gasSources) out.add(src.pos());
		return out;
	}

	private List<Direction> gasSourceSides() {
		List<Direction> out = new ArrayList<>(gasSources.size());
		for (GasSource src : gasSources) out.add(src.side());
		return out;
	}

	/**
	 * Drains each fluid input in order across the handlers, asking each one for the amount still
	 * missing.
	 */
	private boolean consumeFluidInputs(MyriadFluidRecipe op) {
		for (FluidStack need : op.fluidInputs()) {
			int needAmt = need.getAmount();
			if (needAmt <= 0) continue;
			for (IFluidHandler h : fluidHandlers) {
				if (needAmt <= 0) break;
				// EXECUTE removes the fluid for real.
				FluidStack drained = h.drain(new FluidStack(need.getFluid(), needAmt), IFluidHandler.FluidAction.EXECUTE);
				needAmt -= drained.getAmount();
			}
			if (needAmt > 0) return false;
		}
		return true;
	}

	/**
	 * Simulates filling each handler with the amount still left over, and succeeds as soon as
	 * nothing remains.
	 */
	private boolean canStoreFluidOutput(FluidStack stack) {
		int remaining = stack.getAmount();
		for (IFluidHandler h : fluidHandlers) {
			int filled = h.fill(stack.copyWithAmount(remaining), IFluidHandler.FluidAction.SIMULATE);
			remaining -= filled;
			if (remaining <= 0) return true;
		}
		return remaining <= 0;
	}

	/**
	 * Fills the handlers for real in the same order as canStoreFluidOutput.
	 */
	private void insertFluidOutput(FluidStack stack) {
		int remaining = stack.getAmount();
		for (IFluidHandler h : fluidHandlers) {
			if (remaining <= 0) return;
			int filled = h.fill(stack.copyWithAmount(remaining), IFluidHandler.FluidAction.EXECUTE);
			remaining -= filled;
		}
	}

	// ── Selection ────────────────────────────────────────────────────────────

	public void cycleSelection(int delta) {
		// Does nothing when the list is empty, which also avoids a modulo by zero.
		int total = craftables.size() + craftableOps.size();
		if (total <= 0) return;
		// The double modulo wraps negative steps; for example, selected 0, delta -1 and 5 entries
		// give ((-1 % 5) + 5) % 5 = 4.
		selectedIndex = ((selectedIndex + delta) % total + total) % total;
		setChanged();
		syncIfChanged();
	}

	public void setSelectedIndex(int index) {
		int total = craftables.size() + craftableOps.size();
		if (total <= 0) return;
		// Clamps rather than wraps; for example, index 9 with 4 entries becomes 3.
		selectedIndex = Math.max(0, Math.min(total - 1, index));
		setChanged();
		syncIfChanged();
	}

	// ── Notifications / sync ─────────────────────────────────────────────────

	private void notify(Player player, String key) {
		// Wraps the key in a translatable component for the overload below.
		notify(player, net.minecraft.network.chat.Component.translatable(key));
	}

	private void notify(Player player, net.minecraft.network.chat.Component msg) {
		// The true flag shows the message on the action bar; other player types get nothing.
		if (player instanceof ServerPlayer sp) sp.displayClientMessage(msg, true);
	}

	private void syncIfChanged() {
		// The sync is skipped when the signature matches the last one sent.
		long sig = signature();
		if (sig == lastSyncSignature) return;
		lastSyncSignature = sig;
		syncToViewers();
	}

	/**
	 * A rolling base-31 hash over the selection, the display lists with their amounts, and the
	 * craftable outputs; amounts of the fluid-operation outputs are not included.
	 */
	private long signature() {
		long hash = selectedIndex;
		for (ItemStack st : readItems) {
			// Items are hashed by their numeric registry id.
			hash = hash * 31L + BuiltInRegistries.ITEM.getId(st.getItem());
			hash = hash * 31L + st.getCount();
		}
		for (FluidStack fs : readFluids) {
			hash = hash * 31L + BuiltInRegistries.FLUID.getId(fs.getFluid());
			hash = hash * 31L + fs.getAmount();
		}
		for (GasDisplayEntry g : readGases) {
			hash = hash * 31L + g.translationKey().hashCode();
			hash = hash * 31L + Long.hashCode(g.amount());
		}
		// Only the item is hashed for craftables, not the count.
		for (ItemStack st : craftables) hash = hash * 31L + BuiltInRegistries.ITEM.getId(st.getItem());
		for (MyriadFluidRecipe op : craftableOps) {
			for (ItemStack st : op.itemOutputs()) hash = hash * 31L + BuiltInRegistries.ITEM.getId(st.getItem());
			for (FluidStack fs : op.fluidOutputs()) hash = hash * 31L + BuiltInRegistries.FLUID.getId(fs.getFluid());
			for (GasDisplayEntry g : op.gasOutputs()) hash = hash * 31L + g.translationKey().hashCode();
		}
		return hash;
	}

	/**
	 * Converts each affordable operation into the payload form, keeping only its outputs.
	 */
	private List<CraftableFluidOp> buildCraftableOps() {
		List<CraftableFluidOp> out = new ArrayList<>(craftableOps.size());
		for (MyriadFluidRecipe fr : craftableOps) {
			out.add(new CraftableFluidOp(
					List.copyOf(fr.itemOutputs()),
					List.copyOf(fr.fluidOutputs()),
					List.copyOf(fr.gasOutputs())
			));
		}
		return out;
	}

	private void syncToViewers() {
		if (level == null || level.isClientSide) return;
		// Sent to every player tracking the chunk, whether or not they have the menu open.
		PacketDistributor.sendToPlayersTrackingChunk(
				(ServerLevel) level,
				level.getChunkAt(worldPosition).getPos(),
				new ClientboundMyriadSyncPayload(
						List.copyOf(readItems),
						List.copyOf(readFluids),
						List.copyOf(readGases),
						List.copyOf(craftables),
						buildCraftableOps(),
						selectedIndex
				)
		);
	}

	/**
	 * Sends the same payload as syncToViewers, but only to one player.
	 */
	private void syncToPlayer(ServerPlayer player) {
		PacketDistributor.sendToPlayer(
				player,
				new ClientboundMyriadSyncPayload(
						List.copyOf(readItems),
						List.copyOf(readFluids),
						List.copyOf(readGases),
						List.copyOf(craftables),
						buildCraftableOps(),
						selectedIndex
				)
		);
	}

	// ── Accessors ────────────────────────────────────────────────────────────

	public ModEnergyStorage getEnergyStorage() { return energyStorage; }

	/**
	 * The menu created below uses this same instance.
	 */
	public ContainerData getContainerData() { return data; }

	// ── MenuProvider ─────────────────────────────────────────────────────────

	@Override public Component getDisplayName() {
		// The menu screen title comes from this translation key.
		return Component.translatable("container.analysis_calibration_mod_1785553869.myriad_simulator_machine");
	}

	/**
	 * Builds the menu around the shared data and this block's position.
	 */
	@Override public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		MyriadSimulatorMachineMenu menu = new MyriadSimulatorMachineMenu(
				containerId, playerInventory, data, ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());

		if (level != null && !level.isClientSide && player instanceof ServerPlayer serverPlayer) {
			// Re-scan on the server thread, then sync to the opening player.
			if (level.getServer() != null) {
				// The rescan and the send are queued as a task on the server, so the opening
				// player gets fresh data regardless of lastSyncSignature.
				level.getServer().execute(() -> {
					scanAndRefresh();
					syncToPlayer(serverPlayer);
				});
			}
		}

		return menu;
	}

	// ── NBT ──────────────────────────────────────────────────────────────────

	@Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		// Only energy and selection are saved; every scanned list is rebuilt by the next scan.
		tag.putInt("energy", energyStorage.getEnergyStored());
		tag.putInt("selectedIndex", selectedIndex);
	}

	@Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		energyStorage.setEnergy(tag.getInt("energy"));
		// Clamped only to 0 or above here; the upper bound is applied by the next
		// recomputeCraftables.
		selectedIndex = Math.max(0, tag.getInt("selectedIndex"));
	}

	// Menu UI data is synced explicitly through the sync payload, not through the block-entity update packet.
	@Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }
	/**
	 * The packet is built from getUpdateTag, so clients receive an empty tag.
	 */
	@Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
