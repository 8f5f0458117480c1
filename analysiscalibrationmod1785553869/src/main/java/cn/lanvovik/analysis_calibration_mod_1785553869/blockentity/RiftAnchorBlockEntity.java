/*
 * Keeps a protected DimensionRiftEntity one block above this anchor while it is switched on and
 * each tick can pay ENERGY_PER_TICK, and closes it when either stops. serverTick does the per-tick
 * work. closeRift uses DimensionRiftEntity and RiftWorldData to check that the recorded rift
 * belongs to this anchor before removing it. The riftOpen and unloading flags tie ticking, removal
 * and chunk unloads together, and the menu reads energy and the switch through a read-only
 * ContainerData.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.entity.DimensionRiftEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.RiftAnchorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.RiftWorldData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 裂隙锚点：开启且有能量时，在锚点正上方维持一个受保护的维度裂口（DimensionRiftEntity），
 * 并通过 RiftWorldData 记录；关闭或断电时移除自己的裂口。
 * 全服同一时间只有一个裂口，已有的受保护裂口不会被替换。
 */
public class RiftAnchorBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 100_000_000;
    /**
     * Passed to ModEnergyStorage next to the capacity; the third argument is 0.
     */
    public static final int MAX_RECEIVE = 1_000_000;
    public static final int ENERGY_PER_TICK = 1_000;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    private boolean enabled = false;
    /**
     * True while this anchor has a rift open. It is saved, so a reload still removes the rift when
     * the anchor is switched off.
     */
    private boolean riftOpen = false;
    /** Set by onChunkUnloaded, so that setRemoved keeps the rift when only the chunk unloads. */
    private boolean unloading = false;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Energy and capacity go in 16-bit halves; 100,000,000 reads 57600 at index 0 and
                // 1525 at index 1. Index 4 reports the switch as 0 or 1.
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> enabled ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // 只读 — 开关通过 toggleEnabled 切换
        }

        @Override
        public int getCount() {
            return 5;
        }
    };

    public RiftAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RIFT_ANCHOR.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, RiftAnchorBlockEntity be) {
        // Client copies never run the rift logic; a ServerLevel is needed for RiftWorldData and
        // the entity calls.
        if (!(level instanceof ServerLevel serverLevel)) return;
        be.serverTick(serverLevel);
    }

    private void serverTick(ServerLevel level) {
        if (enabled && energyStorage.hasEnergy(ENERGY_PER_TICK)) {
            // Energy is drawn on every enabled tick, whether or not this anchor's rift ends up
            // open.
            energyStorage.consumeEnergy(ENERGY_PER_TICK);
            // A rift is opened only when none is recorded anywhere; a protected rift elsewhere
            // keeps this anchor waiting.
            if (!DimensionRiftEntity.exists(level)) {
                // riftOpen takes spawnRift's result, so a failed spawn is tried again next tick.
                // While another rift exists this line is skipped, and riftOpen keeps its last
                // value.
                riftOpen = DimensionRiftEntity.spawnRift(level, worldPosition.above(), true,
                        level.dimension().location(), worldPosition);
            }
            setChanged();
        } else if (riftOpen) {
            closeRift(level);
        }
    }

    /**
     * Removes the recorded rift only if it is the one this anchor holds.
     */
    private void closeRift(ServerLevel level) {
        // riftOpen is cleared before the ownership check, so even when the recorded rift belongs
        // to another anchor, this one stops calling closeRift.
        riftOpen = false;
        setChanged();
        RiftWorldData data = RiftWorldData.get(level);
        if (data == null || !data.hasRift()) return;
        DimensionRiftEntity rift = DimensionRiftEntity.find(level);
        // When the entity is found, ownership means its stored anchor position and dimension match
        // this anchor. When find returns null, the recorded rift position is compared with
        // worldPosition.above(), where serverTick spawns it, and the recorded dimension with this
        // level's.
        boolean own = rift != null
                ? worldPosition.equals(rift.getAnchorPos())
                        && level.dimension().location().equals(rift.getAnchorDim())
                : worldPosition.above().equals(data.getPos())
                        && level.dimension().location().equals(data.getDimension());
        if (own) {
            DimensionRiftEntity.removeRift(level);
        }
    }

    /** 切换开关。 */
    public void toggleEnabled() {
        enabled = !enabled;
        // Only flips the flag; the rift opens or closes on the next server tick.
        setChanged();
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        unloading = true;
    }

    /**
     * Breaking the anchor takes its rift with it; a chunk unload leaves the rift in place.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        // On the client, level is not a ServerLevel, so nothing is closed there.
        if (!unloading && riftOpen && level instanceof ServerLevel serverLevel) {
            closeRift(serverLevel);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.rift_anchor");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // immutable() gives the menu a position that cannot change under it.
        return new RiftAnchorMenu(containerId, playerInventory, data,
                ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("riftOpen", riftOpen);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        enabled = tag.getBoolean("enabled");
        riftOpen = tag.getBoolean("riftOpen");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The client copy gets only energy and enabled. If loadAdditional reads this tag,
        // CompoundTag.getBoolean yields false for the missing riftOpen key.
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("enabled", enabled);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
