/*
 * Runs a powered block that holds two rows of drinkable potions and keeps applying their effects.
 * The upper section targets players and the lower section targets non-player living entities, each
 * within a square of whole chunks around the block. On each server tick, if either enabled and
 * stocked section can run, one flat energy cost is charged and effects are applied. Every tick
 * then sweeps per-section UUID maps of granted effect copies, stripping effects from targets that
 * left the area or died, or whose section stopped. A card in the single entanglement slot widens
 * the upper section to every player in every loaded level. Settings flow through setters shared by
 * the menu's ContainerData, NBT save/load and the client update tag, and static weak-keyed sets
 * expose which blocks want their range drawn.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.AnnihilationImbuementBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnnihilationImbuementMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class AnnihilationImbuementBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * With 10,000 consumed per running tick, a full buffer of 10,000,000 lasts 1,000 ticks,
     * however many sections run.
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int ENERGY_PER_TICK = 10_000;
    public static final int SLOTS_PER_ROW = 4;
    public static final int ROWS = 2;
    /**
     * Each potion handler gets 4 × 2 = 8 slots.
     */
    public static final int SLOT_COUNT = SLOTS_PER_ROW * ROWS;

    // 配置常量
    public static final int UPPER_MIN_RANGE = 0;
    /**
     * Ranges count chunks outward from the block's own chunk (see chunkBox); a radius of 24 spans
     * 49 × 49 chunks and 0 covers only the block's chunk.
     */
    public static final int UPPER_MAX_RANGE = 24;
    public static final int LOWER_MIN_RANGE = 0;
    public static final int LOWER_MAX_RANGE = 12;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    private final ItemStackHandler upperHandler = new PotionSlotHandler();
    private final ItemStackHandler lowerHandler = new PotionSlotHandler();
    // 使用 ItemStackHandler 存储纠缠卡
    private final ItemStackHandler entanglementHandler = new EntanglementSlotHandler();

    private boolean upperEnabled = false;
    private int upperRange = UPPER_MIN_RANGE;
    private boolean upperShowRange = false;
    private boolean lowerEnabled = false;
    private int lowerRange = LOWER_MIN_RANGE;
    private boolean lowerShowRange = false;

    /**
     * Keyed by target UUID, each list holds only the effect copies this block added on that
     * target's most recent covered tick, so cleanup can strip exactly those and leave effects from
     * other sources alone.
     */
    private final Map<UUID, List<MobEffectInstance>> upperGranted = new HashMap<>();
    private final Map<UUID, List<MobEffectInstance>> lowerGranted = new HashMap<>();

    /**
     * Weak keys let garbage-collected block entities drop out without explicit removal; the
     * synchronized wrapper guards add and remove, and iteration is done on copies taken under the
     * set's lock.
     */
    private static final Set<AnnihilationImbuementBlockEntity> UPPER_RANGE_VISIBLE = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static final Set<AnnihilationImbuementBlockEntity> LOWER_RANGE_VISIBLE = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                // Energy is split into low and high 16-bit halves because container data slots are
                // synced as shorts; e.g. 10,000,000 gives 38,528 at index 0 and 152 at index 1,
                // rebuilt as 152 × 65,536 + 38,528.
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> upperEnabled ? 1 : 0;
                case 5 -> upperRange;
                case 6 -> upperShowRange ? 1 : 0;
                case 7 -> lowerEnabled ? 1 : 0;
                case 8 -> lowerRange;
                case 9 -> lowerShowRange ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int i, int value) {
            // Indices 0 to 3 are read-only; writes to 4 to 9 go through the public setters so
            // ranges are clamped and changes are saved and synced.
            switch (i) {
                case 4 -> setUpperEnabled(value != 0);
                case 5 -> setUpperRange(value);
                case 6 -> setUpperShowRange(value != 0);
                case 7 -> setLowerEnabled(value != 0);
                case 8 -> setLowerRange(value);
                case 9 -> setLowerShowRange(value != 0);
                default -> {}
            }
        }

        @Override
        public int getCount() {
            // Must stay one past the highest index handled in get and set.
            return 10;
        }
    };

    public AnnihilationImbuementBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ANNIHILATION_IMBUEMENT.get(), pos, state);

    ModGameEvents.blacklistItemHandler(upperHandler);
    ModGameEvents.blacklistItemHandler(lowerHandler);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, AnnihilationImbuementBlockEntity be) {
        // Only the server copy simulates; client copies just render synced state.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // A section counts as active when any slot is non-empty, so energy is charged even if the
        // stacks yield no effects.
        boolean upperActive = upperEnabled && hasPotions(upperHandler);
        boolean lowerActive = lowerEnabled && hasPotions(lowerHandler);

        // One energy check gates both sections, so either both may run or neither does.
        boolean hasEnergy = energyStorage.hasEnergy(ENERGY_PER_TICK);
        boolean upperRunning = upperActive && hasEnergy;
        boolean lowerRunning = lowerActive && hasEnergy;
        boolean running = upperRunning || lowerRunning;

        if (running) {
            // Charged once per tick, not once per section.
            energyStorage.consumeEnergy(ENERGY_PER_TICK);
            if (upperRunning) applyEffectsToPlayers(serverLevel);
            if (lowerRunning) applyEffectsToEntities(serverLevel);
            setChanged();
        }

        // Runs every tick whether or not anything ran, so a section that stops loses its granted
        // effects on the next tick.
        cleanUpGrantedEffects(serverLevel, upperRunning, lowerRunning);

        BlockState state = level.getBlockState(worldPosition);
        boolean lit = running;
        // Writing only on change avoids a block update every tick; flag 3 notifies neighbours and
        // sends the change to clients.
        if (state.getValue(AnnihilationImbuementBlock.LIT) != lit) {
            level.setBlock(worldPosition,
                    state.setValue(AnnihilationImbuementBlock.LIT, lit), 3);
        }
    }

    private void applyEffectsToPlayers(ServerLevel serverLevel) {
        List<MobEffectInstance> effects = collectEffects(upperHandler);
        if (effects.isEmpty()) return;

        // With a card present the upper range is ignored and every living player in every loaded
        // level is targeted.
        if (isEntangled()) {
            // 已纠缠：全服生效
            for (ServerLevel level : serverLevel.getServer().getAllLevels()) {
                for (ServerPlayer player : level.players()) {
                    if (player.isAlive()) {
                        applyEffects(player, effects, upperGranted);
                    }
                }
            }
        } else {
            // 未纠缠：使用原范围逻辑
            AABB box = chunkBox(upperRange, serverLevel);
            for (ServerPlayer player : serverLevel.players()) {
                if (player.isAlive() && box.intersects(player.getBoundingBox())) {
                    applyEffects(player, effects, upperGranted);
                }
            }
        }
    }

    private void applyEffectsToEntities(ServerLevel serverLevel) {
        AABB box = chunkBox(lowerRange, serverLevel);
        List<MobEffectInstance> effects = collectEffects(lowerHandler);
        if (effects.isEmpty()) return;

        // Players are filtered out, so the lower section never touches them even inside its box;
        // living-check passes non-living entities too, which the instanceof check below then
        // skips.
        List<Entity> entities = serverLevel.getEntities(
                (Entity) null, box,
                e -> !e.isRemoved() && !(e instanceof Player) && e.isAlive()
        );
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity living) {
                applyEffects(living, effects, lowerGranted);
            }
        }
    }

    /**
     * Rebuilds the target's record from scratch on each call, so it only holds copies added this
     * tick; copies for which addEffect returned false are not recorded.
     */
    private void applyEffects(LivingEntity target,
                              List<MobEffectInstance> effects,
                              Map<UUID, List<MobEffectInstance>> granted) {
        List<MobEffectInstance> recorded = granted.computeIfAbsent(target.getUUID(), k -> new ArrayList<>());
        recorded.clear();

        for (MobEffectInstance effect : effects) {
            // Instant effects fire immediately with no source entity and a 1.0 multiplier, on
            // every tick the target is covered, and are never recorded since nothing remains to
            // remove later.
            if (effect.getEffect().value().isInstantenous()) {
                effect.getEffect().value().applyInstantenousEffect(
                        null, null, target, effect.getAmplifier(), 1.0);
                continue;
            }
            // A fresh copy per target leaves the shared list from collectEffects untouched and
            // gives cleanup a reference amplifier and duration.
            MobEffectInstance copy = new MobEffectInstance(effect);
            if (target.addEffect(copy)) {
                recorded.add(copy);
            }
        }
    }

    private void cleanUpGrantedEffects(ServerLevel serverLevel,
                                       boolean upperRunning,
                                       boolean lowerRunning) {
        // 上半部清理
        cleanUpSection(serverLevel, upperRunning, isEntangled(), upperRange, upperGranted);
        // 下半部清理
        cleanUpSection(serverLevel, lowerRunning, false, lowerRange, lowerGranted);
    }

    /**
     * An entry is stale when its entity can't be found, is dead, the section isn't running, or,
     * for local sections, its bounding box no longer meets the chunk box. Stale entries are always
     * dropped, but effects are stripped only when the entity is still a loaded LivingEntity.
     */
    private void cleanUpSection(ServerLevel serverLevel,
                                boolean running,
                                boolean global,
                                int range,
                                Map<UUID, List<MobEffectInstance>> granted) {
        if (granted.isEmpty()) return;
        // In global mode there is no box, so only death, disappearance or the section stopping
        // makes an entry stale.
        AABB box = global ? null : chunkBox(range, serverLevel);
        Iterator<Map.Entry<UUID, List<MobEffectInstance>>> it = granted.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, List<MobEffectInstance>> entry = it.next();
            Entity entity;
            if (global) {
                // 搜索所有维度查找实体
                entity = findEntityAcrossLevels(serverLevel, entry.getKey());
            } else {
                entity = serverLevel.getEntity(entry.getKey());
            }
            boolean stale = entity == null
                    || !entity.isAlive()
                    || !running
                    || (box != null && !box.intersects(entity.getBoundingBox()));
            if (stale) {
                if (entity instanceof LivingEntity living) {
                    removeGrantedEffects(living, entry.getValue());
                }
                it.remove();
            }
        }
    }

    /**
     * 在服务器上所有维度中查找指定 UUID 的实体
     */
    private Entity findEntityAcrossLevels(ServerLevel serverLevel, UUID uuid) {
        // Returns the first match in the server's level order, or null when no loaded level holds
        // the UUID.
        for (ServerLevel level : serverLevel.getServer().getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * An effect is removed only if the live one has the same amplifier and no more remaining time
     * than the granted copy. Example: granted amplifier 1 for 200 ticks; if an amplifier-2 effect
     * or a 600-tick one now sits on the target, it is left alone.
     */
    private void removeGrantedEffects(LivingEntity target, List<MobEffectInstance> granted) {
        for (MobEffectInstance grantedEffect : granted) {
            if (grantedEffect == null) continue;
            MobEffectInstance active = target.getEffect(grantedEffect.getEffect());
            if (active == null) continue;
            if (active.getAmplifier() == grantedEffect.getAmplifier()
                    && active.getDuration() <= grantedEffect.getDuration()) {
                target.removeEffect(grantedEffect.getEffect());
            }
        }
    }

    /**
     * Passing running=false makes every entry stale, so each loaded living target loses its
     * granted effects; the final clears also empty the maps when no server level is available.
     */
    private void clearAllGrantedEffects() {
        if (level instanceof ServerLevel serverLevel) {
            cleanUpSection(serverLevel, false, isEntangled(), upperRange, upperGranted);
            cleanUpSection(serverLevel, false, false, lowerRange, lowerGranted);
        }
        upperGranted.clear();
        lowerGranted.clear();
    }

    /**
     * Merges the effects of every valid potion across all slots in slot order; duplicates from
     * several bottles are all kept and each is applied in turn.
     */
    private List<MobEffectInstance> collectEffects(ItemStackHandler handler) {
        List<MobEffectInstance> out = new ArrayList<>();
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack stack = handler.getStackInSlot(i);
            // Rechecks validity so stacks that reached a slot without going through isItemValid
            // contribute nothing.
            if (stack.isEmpty() || !isValidPotion(stack)) continue;
            PotionContents contents = stack.getOrDefault(
                    DataComponents.POTION_CONTENTS,
                    PotionContents.EMPTY);
            contents.forEachEffect(out::add);
        }
        return out;
    }

    private static boolean hasPotions(ItemStackHandler handler) {
        for (int i = 0; i < handler.getSlots(); i++) {
            if (!handler.getStackInSlot(i).isEmpty()) return true;
        }
        return false;
    }

    /**
     * 只允许普通药水，不允许喷溅药水和滞留药水。
     */
    public static boolean isValidPotion(ItemStack stack) {
        // Null and empty stacks are rejected, which also makes the potion handlers refuse empty
        // inserts.
        if (stack == null || stack.isEmpty()) return false;
        Item item = stack.getItem();
        // ThrowablePotionItem is the shared parent of splash and lingering potions, so excluding
        // it leaves drinkable bottles only.
        return item instanceof PotionItem && !(item instanceof ThrowablePotionItem);
    }

    // -------------------------------------------------------------------------
    // 物品处理器（药水）
    // -------------------------------------------------------------------------
    private class PotionSlotHandler extends ItemStackHandler {
        PotionSlotHandler() {
            super(SLOT_COUNT);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return isValidPotion(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    }

    // -------------------------------------------------------------------------
    // 纠缠槽物品处理器
    // -------------------------------------------------------------------------
    private class EntanglementSlotHandler extends ItemStackHandler {
        EntanglementSlotHandler() {
            super(1); // 只有一个槽位
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Accepts only the entanglement card; any stack in this slot switches the upper
            // section to global mode through isEntangled.
            return !stack.isEmpty() && stack.getItem() == ModItems.ENTANGLEMENT_CARD.get();
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    }

    // 公共方法
    public boolean isEntangled() {
        return !entanglementHandler.getStackInSlot(0).isEmpty();
    }

    public ItemStackHandler getEntanglementHandler() {
        return entanglementHandler;
    }

    /**
     * Snaps to chunk boundaries: the chunk index comes from an arithmetic shift by 4, and the box
     * spans radius chunks on each side at full build height. Example: x = 37 gives chunk 2, so
     * radius 1 spans x 16 to 64; x = -1 gives chunk -1, since negatives round down.
     */
    private AABB chunkBox(int radius, Level targetLevel) {
        int cx = worldPosition.getX() >> 4;
        int cz = worldPosition.getZ() >> 4;
        return new AABB(
            (cx - radius) * 16.0,
            targetLevel.getMinBuildHeight(),
            (cz - radius) * 16.0,
            (cx + radius + 1) * 16.0,
            targetLevel.getMaxBuildHeight(),
            (cz + radius + 1) * 16.0);
    }

    public void setUpperEnabled(boolean enabled) {
        if (this.upperEnabled == enabled) return;
        this.upperEnabled = enabled;
        setChanged();
        syncToClient();
    }

    public boolean isUpperEnabled() {
        return upperEnabled;
    }

    /**
     * Clamps to 0..24, so 30 becomes 24 and -3 becomes 0, and returns early when the clamped value
     * is unchanged, skipping save and sync.
     */
    public void setUpperRange(int range) {
        int clamped = Math.max(UPPER_MIN_RANGE, Math.min(UPPER_MAX_RANGE, range));
        if (this.upperRange == clamped) return;
        this.upperRange = clamped;
        setChanged();
        syncToClient();
    }

    public int getUpperRange() {
        return upperRange;
    }

    /**
     * Also updates the static visibility sets before syncing.
     */
    public void setUpperShowRange(boolean show) {
        if (this.upperShowRange == show) return;
        this.upperShowRange = show;
        updateRegistries();
        setChanged();
        syncToClient();
    }

    public boolean isUpperShowRange() {
        return upperShowRange;
    }

    public void setLowerEnabled(boolean enabled) {
        if (this.lowerEnabled == enabled) return;
        this.lowerEnabled = enabled;
        setChanged();
        syncToClient();
    }

    public boolean isLowerEnabled() {
        return lowerEnabled;
    }

    /**
     * Clamps to 0..12, so 20 becomes 12, with the same early return as the upper range.
     */
    public void setLowerRange(int range) {
        int clamped = Math.max(LOWER_MIN_RANGE, Math.min(LOWER_MAX_RANGE, range));
        if (this.lowerRange == clamped) return;
        this.lowerRange = clamped;
        setChanged();
        syncToClient();
    }

    public int getLowerRange() {
        return lowerRange;
    }

    public void setLowerShowRange(boolean show) {
        if (this.lowerShowRange == show) return;
        this.lowerShowRange = show;
        updateRegistries();
        setChanged();
        syncToClient();
    }

    public boolean isLowerShowRange() {
        return lowerShowRange;
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getUpperHandler() {
        return upperHandler;
    }

    public ItemStackHandler getLowerHandler() {
        return lowerHandler;
    }

    /**
     * Drops every slot of all three handlers at the block position; the handlers themselves are
     * not emptied.
     */
    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < upperHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), upperHandler.getStackInSlot(i));
        }
        for (int i = 0; i < lowerHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), lowerHandler.getStackInSlot(i));
        }
        for (int i = 0; i < entanglementHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), entanglementHandler.getStackInSlot(i));
        }
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.annihilation_imbuement");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new AnnihilationImbuementMenu(containerId, playerInventory,
                upperHandler, lowerHandler, entanglementHandler,
                data, ContainerLevelAccess.create(level, worldPosition));
    }

    /**
     * Copies under the set's lock, as iterating a synchronized set requires; callers get a
     * snapshot they can iterate freely.
     */
    public static Set<AnnihilationImbuementBlockEntity> getUpperRangeVisible() {
        synchronized (UPPER_RANGE_VISIBLE) {
            return new HashSet<>(UPPER_RANGE_VISIBLE);
        }
    }

    public static Set<AnnihilationImbuementBlockEntity> getLowerRangeVisible() {
        synchronized (LOWER_RANGE_VISIBLE) {
            return new HashSet<>(LOWER_RANGE_VISIBLE);
        }
    }

    /**
     * Mirrors the two show-range flags into the static sets on whichever side calls it.
     */
    private void updateRegistries() {
        if (upperShowRange) UPPER_RANGE_VISIBLE.add(this);
        else UPPER_RANGE_VISIBLE.remove(this);
        if (lowerShowRange) LOWER_RANGE_VISIBLE.add(this);
        else LOWER_RANGE_VISIBLE.remove(this);
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("upperEnabled", upperEnabled);
        tag.putInt("upperRange", upperRange);
        tag.putBoolean("upperShowRange", upperShowRange);
        tag.putBoolean("lowerEnabled", lowerEnabled);
        tag.putInt("lowerRange", lowerRange);
        tag.putBoolean("lowerShowRange", lowerShowRange);
        tag.put("upperInventory", upperHandler.serializeNBT(registries));
        tag.put("lowerInventory", lowerHandler.serializeNBT(registries));
        tag.put("entanglementInventory", entanglementHandler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as 0 or false, so a tag lacking them, such as the update tag without
        // energy, resets those fields; ranges are clamped as in the setters.
        energyStorage.setEnergy(tag.getInt("energy"));
        upperEnabled = tag.getBoolean("upperEnabled");
        upperRange = Math.max(UPPER_MIN_RANGE, Math.min(UPPER_MAX_RANGE, tag.getInt("upperRange")));
        upperShowRange = tag.getBoolean("upperShowRange");
        lowerEnabled = tag.getBoolean("lowerEnabled");
        lowerRange = Math.max(LOWER_MIN_RANGE, Math.min(LOWER_MAX_RANGE, tag.getInt("lowerRange")));
        lowerShowRange = tag.getBoolean("lowerShowRange");
        if (tag.contains("upperInventory")) {
            upperHandler.deserializeNBT(registries, tag.getCompound("upperInventory"));
        }
        if (tag.contains("lowerInventory")) {
            lowerHandler.deserializeNBT(registries, tag.getCompound("lowerInventory"));
        }
        if (tag.contains("entanglementInventory")) {
            entanglementHandler.deserializeNBT(registries, tag.getCompound("entanglementInventory"));
        }
        // Re-registers visibility once the show-range flags are loaded.
        updateRegistries();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends only the six settings; energy reaches the open menu through ContainerData instead.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("upperEnabled", upperEnabled);
        tag.putInt("upperRange", upperRange);
        tag.putBoolean("upperShowRange", upperShowRange);
        tag.putBoolean("lowerEnabled", lowerEnabled);
        tag.putInt("lowerRange", lowerRange);
        tag.putBoolean("lowerShowRange", lowerShowRange);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registers again after a chunk reload, since onChunkUnloaded removed this entry.
        updateRegistries();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        UPPER_RANGE_VISIBLE.remove(this);
        LOWER_RANGE_VISIBLE.remove(this);
    }

    @Override
    public void setRemoved() {
        // Only the server strips granted effects; both sides leave the visibility sets.
        super.setRemoved();
        if (level != null && !level.isClientSide) {
            clearAllGrantedEffects();
        }
        UPPER_RANGE_VISIBLE.remove(this);
        LOWER_RANGE_VISIBLE.remove(this);
    }
}
