/*
 * Turns structure binding cards into a steady stream of random items. When the cards change, or
 * saved state loads, analyzeStructures builds candidateItems. It rolls the chest loot tables
 * mapped to each bound structure, and the death loot of the mobs listed in that structure's spawn
 * overrides, keeping the distinct item ids. Each server tick, serverTick adds the upgrade speed
 * multiplier to a fractional progress counter. Every PRODUCE_INTERVAL whole units it draws one
 * candidate uniformly, pays the scaled energy cost and stacks the item into the output slots.
 * Auto-eject then pushes output into neighbouring item handlers, the block's LIT property follows
 * whether candidates exist, and the menu shares the card, output and upgrade handlers plus a
 * six-value ContainerData.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.StructureAnalyzerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StructureAnalyzerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSpawnOverride;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 结构分析仪方块实体。
 *
 * 放入结构绑定卡后，会从对应结构的箱子战利品表与结构生成怪物的掉落中收集候选物品，
 * 启用时每隔若干游戏刻随机生成一件候选物品输出到输出槽，并消耗能量。
 */
public class StructureAnalyzerBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Capacity and receive rate are both ten million. Because synced menu data carries small
     * values, slots 0–3 of data split them into 16-bit halves: 10,000,000 becomes low half 38528
     * and high half 152, and 152 × 65536 + 38528 gives the original back.
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int ENERGY_PER_ITEM = 1000;
    public static final int CARD_SLOTS = 8;
    public static final int OUTPUT_SLOTS = 8;
    /**
     * Whole progress units needed per item. At a speed multiplier of 1.0 the machine emits one
     * item every 5 ticks.
     */
    public static final int PRODUCE_INTERVAL = 5;
    /**
     * Each loot table is rolled this many times during analysis. Candidates come from these
     * sampled rolls rather than from the table definition, so rarely dropped entries may not
     * appear.
     */
    public static final int LOOT_ROLLS = 2;

    /**
     * Within this class, energy only leaves the buffer through consumeEnergy in produceOne.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    // 绑定卡（结构绑定卡）
    private final ItemStackHandler cardHandler = new ItemStackHandler(CARD_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Accepts only binding cards whose STRUCTURE_BINDING component exists and reports
            // itself valid. Any other item, including a card with no binding, is refused.
            if (stack.is(ModItems.STRUCTURE_BINDING_CARD.get())) {
                ModDataComponents.StructureBinding b = stack.getOrDefault(ModDataComponents.STRUCTURE_BINDING.get(), null);
                return b != null && b.isValid();
            }
            return false;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // Flagging reanalyze makes the next serverTick rebuild candidateItems, so adding or
            // removing a card changes the output pool within one tick.
            reanalyze = true;
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    };

    // 输出槽 —— 随机分析出的物品堆叠到这里
    private final ItemStackHandler outputHandler = new ItemStackHandler(OUTPUT_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // isItemValid only gates inserts made through the handler. The machine fills these
            // slots with setStackInSlot, which does not consult it.
            return false; // 外部不可插入，仅由机器内部写入
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    };

    private boolean enabled = false;
    /**
     * When true, serverTick pushes output stacks into adjacent containers every tick.
     */
    private boolean autoEject = false;
    /**
     * Whole progress units gathered toward the next item. It is persisted, and clamped to zero or
     * more on load.
     */
    private int produceTicks = 0;
    /**
     * Fractional speed progress below 1, carried between ticks and not saved.
     */
    private double speedAccumulator = 0.0;

    public final MachineUpgrades upgrades = new MachineUpgrades(this);

    // 缓存可输出的候选物品ID列表（来自结构战利品表及怪物掉落）
    private boolean reanalyze = true;
    /**
     * Item ids in the order first seen, chest loot before mob drops. Each entry is equally likely
     * to be drawn, so an item's chance is 1/size whatever its drop weight in the loot table.
     */
    private final List<String> candidateItems = new ArrayList<>();
    /**
     * Counts ticks toward a retry analysis. It is reset only when a retry runs and is not saved.
     */
    private int retryTicks = 0;
    /** 分析不到有效结构时的重试间隔（tick），在此间隔后重新尝试而非每 tick 遍历。 */
    public static final int REANALYZE_RETRY = 200;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Indices 0 and 1 carry the low and high 16 bits of stored energy; the menu side
                // must recombine them as high × 65536 + low.
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                // Only indices 4 and 5 can be written back through set. The energy halves are
                // read-only.
                case 4 -> enabled ? 1 : 0;
                case 5 -> autoEject ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                // These writes assign the fields directly, bypassing setEnabled and setAutoEject.
                // So produceTicks is not reset and setChanged is not called from here.
                case 4 -> enabled = value != 0;
                case 5 -> autoEject = value != 0;
                default -> {}
            }
        }

        @Override
        public int getCount() {
            return 6;
        }
    };

    public StructureAnalyzerBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.STRUCTURE_ANALYZER.get(), pos, blockState);
        // 将内部物品槽登记到黑名单
        ModGameEvents.blacklistItemHandler(cardHandler);
        ModGameEvents.blacklistItemHandler(outputHandler);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, StructureAnalyzerBlockEntity be) {
        // Static ticker entry point; the client side does nothing.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (level == null || level.isClientSide) return;

        // 结构绑定卡发生变化或尚未分析时，重新获取绑定结构候选物品
        if (reanalyze) {
            reanalyze = false;
            // The flag is cleared before analysis runs, so a card change during the same tick
            // schedules another pass.
            analyzeStructures();
        } else if (enabled && candidateItems.isEmpty() && hasAnyCard()) {
            // 有绑定卡却没有候选物品时，按间隔重新分析
            if (++retryTicks >= REANALYZE_RETRY) {
                // With REANALYZE_RETRY at 200, an enabled machine whose cards yield no candidates
                // re-rolls about every 200 ticks, instead of walking loot tables each tick.
                retryTicks = 0;
                analyzeStructures();
            }
        }

        // The energy cost per item is recomputed every tick, so upgrade changes take effect
        // immediately.
        int energyPerItem = upgrades.scaleEnergy(ENERGY_PER_ITEM);

        // Progress only advances when every condition holds. hasOutputSpace demands a fully empty
        // output slot, so the machine also stalls when all eight slots hold partial stacks.
        if (enabled && !candidateItems.isEmpty() && energyStorage.hasEnergy(energyPerItem) && hasOutputSpace()) {
            // 累积进度，整数部分决定本 tick 输出数量
            speedAccumulator += upgrades.speedMultiplier();
            // Worked example at multiplier 1.5: tick one gives accumulator 1.5, adds 1 unit and
            // keeps 0.5; tick two gives 2.0, adds 2 units and keeps 0. produceTicks reaches 5
            // partway through tick four.
            int slots = (int) speedAccumulator;
            speedAccumulator -= slots;
            produceTicks += slots;

            // The loop lets large multipliers emit several items in one tick. A multiplier of 12
            // adds 12 units, produces two items and leaves 2 units.
            while (produceTicks >= PRODUCE_INTERVAL) {
                produceTicks -= PRODUCE_INTERVAL;
                // Energy and space are checked again each pass, because the previous item spent
                // energy and may have filled the last empty slot.
                if (!energyStorage.hasEnergy(energyPerItem) || !hasOutputSpace()) break;
                // produceOne returns false when there are no candidates or the drawn id does not
                // resolve to an item.
                if (!produceOne(energyPerItem)) break;
            }
            // Marks the block entity dirty every tick that progress runs, since produceTicks is
            // persisted.
            setChanged();
        } else {
            // 无法继续时重置累积进度
            speedAccumulator = 0;
        }

        // 勾选自动输出时，将输出槽物品主动推送给相邻容器
        if (autoEject) {
            // Ejection runs whether or not anything was produced this tick, so stacks left from
            // earlier keep draining.
            ejectOutputToAdjacent();
        }

        BlockState blockState = level.getBlockState(worldPosition);
        // The lamp reflects only enabled plus a non-empty candidate list. Missing energy or full
        // output does not turn it off.
        boolean lit = enabled && !candidateItems.isEmpty();
        // The block state is written only when LIT differs, which avoids a block update every
        // tick.
        if (blockState.getValue(StructureAnalyzerBlock.LIT) != lit) {
            level.setBlock(worldPosition, blockState.setValue(StructureAnalyzerBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    /**
     * Returns true only when at least one slot is completely empty.
     */
    private boolean hasOutputSpace() {
        for (int s = 0; s < OUTPUT_SLOTS; s++) {
            if (outputHandler.getStackInSlot(s).isEmpty()) return true;
        }
        return false;
    }

    private boolean produceOne(int energyCost) {
        if (candidateItems.isEmpty()) return false;
        // 从候选物品中均匀随机抽取一种
        String itemId = candidateItems.get(level.random.nextInt(candidateItems.size()));
        Item item = resolveItem(itemId);
        // Returns before spending energy, so a failed draw costs nothing.
        if (item == null) return false;
        energyStorage.consumeEnergy(energyCost);
        ItemStack produced = new ItemStack(item, 1);
        insertIntoOutput(produced);
        return true;
    }

    /**
     * Scans slots in order and takes the first slot that is empty or holds the same item with
     * room. Example: with slots [empty, 3 bread], a new bread goes into slot 0 as a separate
     * stack. A caller that has passed hasOutputSpace always finds a place.
     */
    private void insertIntoOutput(ItemStack stack) {
        for (int s = 0; s < OUTPUT_SLOTS; s++) {
            ItemStack existing = outputHandler.getStackInSlot(s);
            if (existing.isEmpty()) {
                outputHandler.setStackInSlot(s, stack);
                return;
            }
            if (existing.is(stack.getItem()) && existing.getCount() < existing.getMaxStackSize()) {
                existing.grow(1);
                // Writing the grown stack back through setStackInSlot fires onContentsChanged,
                // which marks the block dirty and sends the block update.
                outputHandler.setStackInSlot(s, existing);
                return;
            }
        }
    }

    /**
     * Counts any non-empty card slot. It does not check whether the card's binding is valid.
     */
    private boolean hasAnyCard() {
        for (int c = 0; c < CARD_SLOTS; c++) {
            if (!cardHandler.getStackInSlot(c).isEmpty()) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // 结构战利品分析
    // ------------------------------------------------------------------

    // Structure ResourceLocation -> chest loot table keys to simulate
    private static final java.util.Map<String, List<String>> STRUCTURE_LOOT_MAP = java.util.Map.ofEntries(
            java.util.Map.entry("minecraft:dungeon", List.of("minecraft:chests/simple_dungeon")),
            java.util.Map.entry("minecraft:mineshaft", List.of("minecraft:chests/abandoned_mineshaft")),
            java.util.Map.entry("minecraft:stronghold", List.of(
                    "minecraft:chests/stronghold_corridor",
                    "minecraft:chests/stronghold_crossing",
                    "minecraft:chests/stronghold_library")),
            java.util.Map.entry("minecraft:desert_pyramid", List.of("minecraft:chests/desert_pyramid")),
            java.util.Map.entry("minecraft:jungle_temple", List.of("minecraft:chests/jungle_temple")),
            java.util.Map.entry("minecraft:igloo", List.of("minecraft:chests/igloo_chest")),
            java.util.Map.entry("minecraft:shipwreck", List.of(
                    "minecraft:chests/shipwreck_treasure",
                    "minecraft:chests/shipwreck_supply")),
            java.util.Map.entry("minecraft:woodland_mansion", List.of("minecraft:chests/woodland_mansion")),
            java.util.Map.entry("minecraft:end_city", List.of("minecraft:chests/end_city_treasure")),
            java.util.Map.entry("minecraft:pillager_outpost", List.of("minecraft:chests/pillager_outpost")),
            java.util.Map.entry("minecraft:ancient_city", List.of(
                    "minecraft:chests/ancient_city",
                    "minecraft:chests/ancient_city_ice_box")),
            java.util.Map.entry("minecraft:ruined_portal", List.of("minecraft:chests/ruined_portal")),
            java.util.Map.entry("minecraft:underwater_ruin", List.of(
                    "minecraft:chests/underwater_ruin_big",
                    "minecraft:chests/underwater_ruin_small")),
            java.util.Map.entry("minecraft:bastion_remnant", List.of(
                    "minecraft:chests/bastion_treasure",
                    "minecraft:chests/bastion_other",
                    "minecraft:chests/bastion_bridge",
                    "minecraft:chests/bastion_hoglin_stable")),
            java.util.Map.entry("minecraft:fortress", List.of("minecraft:chests/nether_bridge")),
            java.util.Map.entry("minecraft:trail_ruins", List.of(
                    "minecraft:chests/trail_ruins_rare",
                    "minecraft:chests/trail_ruins_common")),
            java.util.Map.entry("minecraft:trial_chambers", List.of("minecraft:chests/trial_chambers_reward")));

    /**
     * 从绑定卡指定的结构对应已知的战利品表键简单 simulate，得到可输出的候选物品ID列表。
     *
     * 候选来源包含两部分：
     * <ol>
     *   <li>结构中箱子的战利品表（预设覆盖常见结构）</li>
     *   <li>结构中生成怪物的死亡掉落（通过 {@link Structure#spawnOverrides()}）</li>
     * </ol>
     * 结构引用为 null 时跳过。战利品表/结构不存在时直接跳过该部分。
     */
    private void analyzeStructures() {
        // Clearing happens first, so the early return for a non-server level leaves the machine
        // with no candidates.
        candidateItems.clear();
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Separate ordered sets remove duplicates across cards and rolls, while keeping the order
        // in which items were first seen.
        Set<String> lootItems = new LinkedHashSet<>();
        Set<String> mobItems = new LinkedHashSet<>();
        var structureRegistry = serverLevel.registryAccess().registryOrThrow(Registries.STRUCTURE);

        for (int c = 0; c < CARD_SLOTS; c++) {
            ItemStack card = cardHandler.getStackInSlot(c);
            // The card and its binding are checked again here because the slot contents are read
            // directly, not through isItemValid.
            if (card.isEmpty() || !card.is(ModItems.STRUCTURE_BINDING_CARD.get())) continue;
            ModDataComponents.StructureBinding binding = card.getOrDefault(ModDataComponents.STRUCTURE_BINDING.get(), null);
            if (binding == null || !binding.isValid() || binding.structureId() == null) continue;

            // 结构箱子战利品
            List<String> lootTables = STRUCTURE_LOOT_MAP.get(binding.structureId().toString());
            // Structures missing from STRUCTURE_LOOT_MAP contribute no chest loot, only the mob
            // drops below.
            if (lootTables != null) {
                for (String tableKey : lootTables) {
                    // The map holds fixed, well-formed ids, so ResourceLocation.parse receives
                    // valid input here.
                    rollLootKey(serverLevel, ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tableKey)), lootItems);
                }
            }

            // 结构生成的怪物掉落
            Structure structure = structureRegistry.get(binding.structureId());
            // spawnOverrides maps mob categories to override settings. Every category's spawns are
            // sampled.
            if (structure != null && structure.spawnOverrides() != null) {
                for (StructureSpawnOverride override : structure.spawnOverrides().values()) {
                    if (override == null || override.spawns() == null) continue;
                    // unwrap exposes the weighted spawn entries. Spawn weights are ignored, and
                    // each listed mob type is rolled once per analysis.
                    for (MobSpawnSettings.SpawnerData spawner : override.spawns().unwrap()) {
                        if (spawner == null || spawner.type == null) continue;
                        rollEntityTypeLoot(serverLevel, spawner.type, mobItems);
                    }
                }
            }
        }
        // Chest ids come before mob ids. An id in both sets is listed twice, which doubles its
        // draw chance. For example, an item dropped by both a chest and a mob counts as two of the
        // entries.
        candidateItems.addAll(lootItems);
        candidateItems.addAll(mobItems);
    }

    /** simulate 指定战利品表的多次抽取，将出现的物品ID写入 out。 */
    private void rollLootKey(ServerLevel serverLevel, ResourceKey<LootTable> lootKey, Set<String> out) {
        LootTable table = serverLevel.getServer().reloadableRegistries().getLootTable(lootKey);
        if (table == null) return;

        // Chest context with only the origin at the block's centre, so table conditions that need
        // other parameters see none.
        LootParams params = new LootParams.Builder(serverLevel)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition))
                .create(LootContextParamSets.CHEST);

        for (int i = 0; i < LOOT_ROLLS; i++) {
            table.getRandomItems(params, stack -> {
                if (!stack.isEmpty()) {
                    // The item's registry id, e.g. "minecraft:bread", is stored as a string and
                    // turned back into an Item by resolveItem when drawn.
                    out.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                }
            });
        }
    }

    /** simulate 指定实体类型的死亡掉落，将出现的物品ID写入 out。 */
    private void rollEntityTypeLoot(ServerLevel serverLevel, EntityType<?> type, Set<String> out) {
        // A temporary entity is created only to supply loot context and its loot table key. It is
        // never added to the level.
        Entity created = type.create(serverLevel);
        // Non-living types, and creation that returns null, are skipped because only living
        // entities expose getLootTable here.
        if (!(created instanceof LivingEntity living)) return;
        living.setPos(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ());

        ResourceKey<LootTable> lootKey = living.getLootTable();
        if (lootKey == null) return;
        LootTable table = serverLevel.getServer().reloadableRegistries().getLootTable(lootKey);
        if (table == null) return;

        // The entity loot context uses a generic damage source. No killer or player parameters are
        // set, so conditions that test for them see none.
        LootParams params = new LootParams.Builder(serverLevel)
                .withParameter(LootContextParams.THIS_ENTITY, living)
                .withParameter(LootContextParams.ORIGIN, living.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, serverLevel.damageSources().generic())
                .create(LootContextParamSets.ENTITY);

        for (int i = 0; i < LOOT_ROLLS; i++) {
            table.getRandomItems(params, stack -> {
                if (!stack.isEmpty()) {
                    out.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                }
            });
        }
    }

    /** 将输出槽中的物品主动推送给上下左右前后六个方向相邻的物品处理器。 */
    private void ejectOutputToAdjacent() {
        if (level == null || level.isClientSide) return;
        boolean changed = false;
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            ItemStack stack = outputHandler.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            // A copy is handed to the neighbours so that partial inserts never touch the slot's
            // own stack until the remainder is written back.
            ItemStack remaining = tryInsertToAdjacent(stack.copy());
            // Worked example: a slot holds 64 items and a neighbour accepts 40, so the slot is set
            // to the remaining 24. An unchanged count means nothing moved and no write is made.
            if (remaining.getCount() != stack.getCount()) {
                outputHandler.setStackInSlot(i, remaining.isEmpty() ? ItemStack.EMPTY : remaining);
                changed = true;
            }
        }
        if (changed) setChanged();
    }

    /** 尝试将 stack 插入所有 6 方向上的 IItemHandler 容器，返回未能插入的剩余量。 */
    private ItemStack tryInsertToAdjacent(ItemStack stack) {
        // Directions are tried in enum order: down, up, north, south, west, east. Whatever one
        // neighbour rejects is offered to the next.
        for (Direction dir : Direction.values()) {
            BlockPos neighbor = worldPosition.relative(dir);
            // The capability is requested on the neighbour's face that points back at this
            // machine.
            IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, neighbor, dir.getOpposite());
            if (handler == null) continue;
            ItemStack toInsert = stack;
            for (int s = 0; s < handler.getSlots() && !toInsert.isEmpty(); s++) {
                // A real insert (simulate false). Each slot receives what earlier slots refused,
                // until nothing is left.
                toInsert = handler.insertItem(s, toInsert, false);
            }
            stack = toInsert;
            if (stack.isEmpty()) break;
        }
        return stack;
    }

    @Nullable
    private static Item resolveItem(String id) {
        if (id == null || id.isEmpty()) return null;
        // tryParse returns null for malformed ids instead of throwing, which makes produceOne fail
        // for that draw.
        ResourceLocation loc = ResourceLocation.tryParse(id);
        if (loc == null) return null;
        return BuiltInRegistries.ITEM.get(loc);
    }

    // ------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getCardHandler() {
        return cardHandler;
    }

    public ItemStackHandler getOutputHandler() {
        return outputHandler;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAutoEject() {
        return autoEject;
    }

    /**
     * Disabling resets produceTicks, so a restart begins with no stored progress. speedAccumulator
     * is zeroed by serverTick's idle branch.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (!enabled) {
            produceTicks = 0;
        }
        setChanged();
    }

    public void setAutoEject(boolean autoEject) {
        if (this.autoEject == autoEject) return;
        this.autoEject = autoEject;
        setChanged();
    }

    public ContainerData getContainerData() {
        return data;
    }

    // ------------------------------------------------------------------
    // MenuProvider
    // ------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.structure_analyzer");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu receives the same handler instances, so slot edits made in the menu trigger the
        // handlers' onContentsChanged directly.
        return new StructureAnalyzerMenu(containerId, playerInventory, cardHandler, outputHandler, upgrades.getHandler(), data,
                ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
    }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // candidateItems, speedAccumulator and retryTicks are not written; only inputs, outputs,
        // settings, energy and progress are persisted.
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.put("cards", cardHandler.serializeNBT(registries));
        tag.put("output", outputHandler.serializeNBT(registries));
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("auto_eject", autoEject);
        tag.putInt("produce_ticks", produceTicks);
        tag.put("upgrades", upgrades.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing "energy" key reads as 0, so an old or empty tag starts with an empty buffer.
        energyStorage.setEnergy(tag.getInt("energy"));
        if (tag.contains("cards")) {
            cardHandler.deserializeNBT(registries, tag.getCompound("cards"));
        }
        if (tag.contains("output")) {
            outputHandler.deserializeNBT(registries, tag.getCompound("output"));
        }
        this.enabled = tag.getBoolean("enabled");
        this.autoEject = tag.getBoolean("auto_eject");
        this.produceTicks = Math.max(0, tag.getInt("produce_ticks"));
        if (tag.contains("upgrades")) {
            upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
        }
        // Because candidates are not persisted, the first server tick after load rebuilds them
        // from the loaded cards.
        this.reanalyze = true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Returns an empty compound, so the sync data built from this tag carries none of this
        // block entity's fields. The menu obtains energy and toggles through ContainerData.
        return new CompoundTag();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Sent after each sendBlockUpdated from the handlers' change callbacks. The packet's
        // contents come from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Drops every card, output and upgrade stack at the block's corner coordinates. The handlers
     * are not cleared, so this must run only as the block is being removed.
     */
    public void dropContents() {
        if (level != null) {
            for (int i = 0; i < cardHandler.getSlots(); i++) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), cardHandler.getStackInSlot(i));
            }
            for (int i = 0; i < outputHandler.getSlots(); i++) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), outputHandler.getStackInSlot(i));
            }
            for (int i = 0; i < upgrades.getHandler().getSlots(); i++) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), upgrades.getHandler().getStackInSlot(i));
            }
        }
    }
}
