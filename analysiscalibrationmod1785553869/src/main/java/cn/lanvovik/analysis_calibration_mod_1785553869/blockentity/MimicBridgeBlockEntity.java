/*
 * Mirrors the block and its block-entity data in front of one sender bridge onto the front cell of
 * each bound receiver bridge, and copies a receiver's edits back to the sender's front. All
 * copying happens in the server tick. A snapshot of the entity's own front is compared with the
 * one stored on the previous tick, so the sender pushes only on change, while a receiver fills an
 * empty front from its master or pushes its own changes back. The link is stored on both sides, as
 * the sender's receivers list and the receiver's senderDim and senderPos, and the bind and unbind
 * methods update both. A static weak set of loaded instances answers isManagedReceiverFront, and
 * all link state is saved to NBT and resent to clients on every change.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MimicBridgeBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class MimicBridgeBlockEntity extends BlockEntity {

    /**
     * Cap enforced by addReceiver, which evicts the oldest entry (index 0) and clears its binding
     * before adding a new one.
     */
    public static final int MAX_RECEIVERS = 4;

    private boolean isSender = false;

    /**
     * Kept in insertion order, so index 0 is the oldest. Duplicates are rejected by position
     * alone; the dimension is not compared.
     */
    private final List<ModDataComponents.BinderTarget> receivers = new ArrayList<>();

    /**
     * The receiver role is defined by both of these being non-null, as isReceiver checks.
     */
    @Nullable private ResourceLocation senderDim = null;
    @Nullable private BlockPos senderPos = null;

    /**
     * Not saved to NBT, so after a reload it is null and the first tick always counts as a change.
     * Both role branches of serverTick read and write it.
     */
    @Nullable private BlockSnapshot lastOwnSnapshot = null;

    /**
     * Weak keys let entities that are dropped without an unload callback be collected. The
     * synchronized wrapper does not lock iteration, so readers copy it while holding its monitor.
     */
    private static final Set<MimicBridgeBlockEntity> ACTIVE =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public MimicBridgeBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.MIMIC_BRIDGE.get(), pos, blockState);
    }

    /**
     * Ticker entry point. On the client it returns at once, so no mirroring runs there.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, MimicBridgeBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick((ServerLevel) level);
    }

    private void serverTick(ServerLevel level) {
        // ── sender: working face 镜像 → 所有有效 receiver 工作表面 ──
        BlockPos ownFront = workFacePos();
        // Read once and used by both branches. If this bridge is both sender and receiver, the
        // sender branch updates lastOwnSnapshot first, so the receiver branch's push-back check
        // then sees no change.
        BlockSnapshot own = readSnapshot(level, ownFront);
        if (isSender() && !own.equals(lastOwnSnapshot)) {
            for (var r : receivers) {
                // Receivers in another dimension are skipped because they are looked up in this
                // level.
                if (r.pos() == null || !r.dimension().equals(level.dimension().location())) continue;
                BlockState rState = level.getBlockState(r.pos());
                // A receiver whose block is gone stays in the list and is skipped, so it is served
                // again if a bridge reappears there.
                if (!(rState.getBlock() instanceof MimicBridgeBlock)) {
                    // receiver 不在了 → 不 unbind，跳过即可
                    continue;
                }
                // The target is the receiver's own front, and its facing drives the rotation in
                // copySnapshot.
                BlockPos rFront = r.pos().relative(workFaceDirection(rState));
                copySnapshot(level, rFront, own,
                        workFaceDirection(getBlockState()), workFaceDirection(rState));
            }
            lastOwnSnapshot = own;
        }

        // ── receiver: master working face → 自己工作表面（air 优先补齐） ──
        if (isReceiver() && senderPos != null && senderDim != null
                && senderDim.equals(level.dimension().location()) && level.isLoaded(senderPos)) {
            BlockState sState = level.getBlockState(senderPos);
            if (sState.getBlock() instanceof MimicBridgeBlock) {
                BlockPos sFront = senderPos.relative(workFaceDirection(sState));
                BlockSnapshot master = readSnapshot(level, sFront);
                // An empty front takes priority. A newly bound receiver with an air front gets the
                // master's block on its first tick even if the sender has not changed.
                if (own.isAir() && !master.isAir()) {
                    // 缺省补齐：master 有素材，自己 air → 立即填充
                    copySnapshot(level, ownFront, master,
                            workFaceDirection(sState), workFaceDirection(getBlockState()));
                } else if (!own.equals(lastOwnSnapshot)) {
                    // 双向同步：自己工作面有改动 → 反灌给 master
                    copySnapshot(level, sFront, own,
                            workFaceDirection(getBlockState()), workFaceDirection(sState));
                }
                // Stores the front as it was before any fill. After a fill, the next tick sees the
                // filled block as a change and copies it back, and snapshotEquals stops the write
                // if the master already matches.
                lastOwnSnapshot = own;
            } else {
                // master 端已不是中介方块 → 自我清理
                unbindAsReceiver();
            }
        }
    }

    // ==================== 工作面 ====================

    public BlockPos workFacePos() {
        return worldPosition.relative(workFaceDirection(getBlockState()));
    }

    /**
     * Assumes the state carries MimicBridgeBlock.FACING. Callers check instanceof MimicBridgeBlock
     * before passing another position's state.
     */
    public static Direction workFaceDirection(BlockState state) {
        return state.getValue(MimicBridgeBlock.FACING);
    }

    /**
     * True only if pos is the front cell of a loaded receiver in the same level object (compared
     * by identity) whose binding still holds. The set is copied under its lock so other threads
     * can change it during the loop.
     */
    public static boolean isManagedReceiverFront(Level level, BlockPos pos) {
        List<MimicBridgeBlockEntity> active;
        synchronized (ACTIVE) {
            active = new ArrayList<>(ACTIVE);
        }
        for (MimicBridgeBlockEntity be : active) {
            if (be.level == level && !be.isRemoved()
                    && be.isReceiver() && be.isBindingValid(level)
                    && be.workFacePos().equals(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 绑定结构仍然存在时返回 true。未绑定、维度不同或 master 端已不是中介方块时返回 false。
     */
    private boolean isBindingValid(Level level) {
        if (senderPos == null || senderDim == null) return false;
        if (!senderDim.equals(level.dimension().location())) return false;
        if (!level.isLoaded(senderPos)) return true; // master unloaded 不视作 invalid
        return level.getBlockState(senderPos).getBlock() instanceof MimicBridgeBlock;
    }

    // ==================== 角色查询 ====================

    public boolean isSender() { return isSender; }
    public boolean isReceiver() { return senderPos != null && senderDim != null; }
    public boolean isReceiverOf(ResourceLocation dim, BlockPos sender) {
        return senderDim != null && senderDim.equals(dim) && sender.equals(senderPos);
    }
    /**
     * Returns an unmodifiable copy, so callers cannot alter the binding list.
     */
    public List<ModDataComponents.BinderTarget> getReceivers() { return List.copyOf(receivers); }

    // ==================== 内容快照（含 BlockEntity） ====================

    private record BlockSnapshot(BlockState state, @Nullable ResourceLocation beId, @Nullable CompoundTag beNbt) {
        boolean isAir() { return state.isAir(); }
    }

    /**
     * saveWithoutMetadata omits the type id and position, so the id is kept separately in beId and
     * the same data can be loaded at another position.
     */
    private static BlockSnapshot readSnapshot(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return new BlockSnapshot(state, null, null);
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            return new BlockSnapshot(state,
                    BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()),
                    be.saveWithoutMetadata(level.registryAccess()));
        }
        return new BlockSnapshot(state, null, null);
    }

    /**
     * The same snapshot may be copied to several receivers, so it is never mutated; the NBT is
     * copied before the id is added.
     */
    private static void copySnapshot(ServerLevel level, BlockPos target, BlockSnapshot snap,
                                     Direction sourceFace, Direction targetFace) {
        if (!level.isLoaded(target)) return;

        BlockState targetState = snap.state();
        if (sourceFace != targetFace) {
            // Example: the source faces NORTH and the target faces EAST, so rotationFromTo returns
            // CLOCKWISE_90 and the copied block turns by a quarter clockwise.
            targetState = targetState.rotate(rotationFromTo(sourceFace, targetFace));
        }

        // 没变化时提前短路，避免无谓 setBlock
        if (snapshotEquals(level, target, snap, sourceFace, targetFace)) return;

        // The old block entity is dropped first so the one loaded below replaces it rather than
        // any leftover data.
        level.removeBlockEntity(target);
        level.setBlock(target, targetState, 3);

        // beId and beNbt are always set together by readSnapshot.
        if (!snap.state().isAir() && snap.beId() != null && snap.beNbt() != null) {
            CompoundTag forLoad = snap.beNbt().copy();
            forLoad.putString("id", snap.beId().toString());
            // loadStatic picks the block-entity type from the "id" key added above. A null result
            // leaves the target block without a block entity.
            BlockEntity be = BlockEntity.loadStatic(target, targetState, forLoad, level.registryAccess());
            if (be != null) {
                level.setBlockEntity(be);
                be.setChanged();
            }
        }
    }

    /**
     * Applies the same rotation as copySnapshot before comparing. A snapshot without block-entity
     * data matches only a target that also has no block entity.
     */
    private static boolean snapshotEquals(ServerLevel level, BlockPos target, BlockSnapshot snap,
                                          Direction sourceFace, Direction targetFace) {
        BlockState expected = snap.state();
        if (sourceFace != targetFace) {
            expected = expected.rotate(rotationFromTo(sourceFace, targetFace));
        }
        BlockState cur = level.getBlockState(target);
        if (!cur.equals(expected)) return false;
        if (snap.beNbt() == null) return level.getBlockEntity(target) == null;
        BlockEntity curBe = level.getBlockEntity(target);
        if (curBe == null) return false;
        return snap.beNbt().equals(curBe.saveWithoutMetadata(level.registryAccess()));
    }

    /**
     * Returns the horizontal rotation that maps from onto to. Vertical faces are unchanged by
     * every rotation, so UP to NORTH, for example, falls back to NONE.
     */
    private static Rotation rotationFromTo(Direction from, Direction to) {
        for (Rotation r : Rotation.values()) if (r.rotate(from) == to) return r;
        return Rotation.NONE;
    }

    // ==================== sender 侧操作 ====================

    public void setSender(boolean sender) {
        // No-op when unchanged. The receivers list is left untouched in either direction.
        if (isSender == sender) return;
        isSender = sender;
        setChanged();
        syncToClient();
    }

    /**
     * Returns false for a null position or one already listed. Example: with 4 receivers, adding a
     * fifth removes and unbinds the first, leaving 4.
     */
    public boolean addReceiver(ModDataComponents.BinderTarget receiver) {
        if (receiver.pos() == null) return false;
        if (receivers.stream().anyMatch(r -> r.pos().equals(receiver.pos()))) return false;
        if (receivers.size() >= MAX_RECEIVERS) {
            var oldest = receivers.remove(0);
            clearReceiverBinding(oldest);
        }
        receivers.add(receiver);

        // The receiver is looked up in this bridge's own level, so it is bound only if it is
        // in that dimension and loaded there.
        if (level != null && receiver.dimension().equals(level.dimension().location())) {
            BlockEntity rbe = level.getBlockEntity(receiver.pos());
            if (rbe instanceof MimicBridgeBlockEntity rb) {
                rb.bindSender(receiver.dimension(), worldPosition);
            }
        }
        setChanged();
        syncToClient();
        return true;
    }

    public boolean removeReceiver(ModDataComponents.BinderTarget receiver) {
        // The target's binding is cleared even when it was not in the list, but the sender saves
        // and syncs only if something was removed.
        boolean removed = receivers.removeIf(r -> r.pos().equals(receiver.pos()));
        clearReceiverBinding(receiver);
        if (removed) { setChanged(); syncToClient(); }
        return removed;
    }

    /**
     * Only same-dimension receivers can be reached. Unbinding also empties the receiver's front
     * cell.
     */
    private void clearReceiverBinding(ModDataComponents.BinderTarget receiver) {
        if (level == null || !receiver.dimension().equals(level.dimension().location())) return;
        BlockEntity rbe = level.getBlockEntity(receiver.pos());
        if (rbe instanceof MimicBridgeBlockEntity rb) rb.unbindAsReceiver();
    }

    // ==================== receiver 侧操作 ====================

    public void bindSender(ResourceLocation dim, BlockPos sender) {
        // Overwrites any earlier sender without telling it, so the old sender keeps this receiver
        // listed until it removes it. dim must be non-null.
        boolean changed = !dim.equals(senderDim) || !Objects.equals(sender, senderPos);
        senderDim = dim;
        senderPos = sender;
        if (changed) { setChanged(); syncToClient(); }
    }

    /**
     * Removes the mirrored block before forgetting the sender. Calling it when already unbound
     * does nothing.
     */
    public void unbindAsReceiver() {
        if (senderPos == null && senderDim == null) return;
        clearFrontBlock();
        senderPos = null;
        senderDim = null;
        setChanged();
        syncToClient();
    }

    private void clearFrontBlock() {
        if (level == null || level.isClientSide) return;
        BlockPos front = workFacePos();
        if (!level.isLoaded(front)) return;
        if (level.getBlockState(front).isAir()) return;
        level.removeBlockEntity(front);
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(front, Blocks.AIR.defaultBlockState(), 3);
    }

    // ==================== 双向解绑 ====================

    public void unbindAsSender() {
        if (!isSender) return;
        // Copied before clearing, so the loop runs over the former receivers while the field is
        // already empty.
        var old = new ArrayList<>(receivers);
        receivers.clear();
        for (var r : old) clearReceiverBinding(r);
        isSender = false;
        setChanged();
        syncToClient();
    }

    public void onBridgeRemoved() {
        // A bridge that is both sender and receiver takes only this branch, so its own sender link
        // is not cleared here.
        if (isSender) {
            unbindAsSender();
        } else if (isReceiver() && senderDim != null && level != null) {
            if (senderDim.equals(level.dimension().location())) {
                BlockEntity sbe = level.getBlockEntity(senderPos);
                if (sbe instanceof MimicBridgeBlockEntity sb) {
                    // The sender's removeReceiver may reach back and unbind this entity, which
                    // makes the following unbindAsReceiver a no-op.
                    sb.removeReceiver(new ModDataComponents.BinderTarget(senderDim, worldPosition));
                }
            }
            unbindAsReceiver();
        }
    }

    // ==================== 客户端同步 ====================

    private void syncToClient() {
        if (level == null || level.isClientSide) return;
        // With block-entity data attached, this update causes the packet from getUpdatePacket to
        // be sent to clients watching the chunk.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    // ==================== NBT ====================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("isSender", isSender);
        // The sender keys are written only when both are set, and the receivers list is omitted
        // when empty.
        if (isReceiver()) {
            tag.putString("senderDim", senderDim.toString());
            tag.putLong("senderPos", senderPos.asLong());
        }
        if (!receivers.isEmpty()) {
            ListTag list = new ListTag();
            for (var r : receivers) {
                CompoundTag t = new CompoundTag();
                t.putString("dim", r.dimension().toString());
                t.putLong("pos", r.pos().asLong());
                list.add(t);
            }
            tag.put("receivers", list);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        isSender = tag.getBoolean("isSender");
        // Cleared first so repeated loads do not append duplicates. Entries whose dimension string
        // fails to parse are dropped.
        receivers.clear();
        if (tag.contains("receivers")) {
            ListTag list = tag.getList("receivers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                ResourceLocation dim = ResourceLocation.tryParse(t.getString("dim"));
                if (dim != null) {
                    receivers.add(new ModDataComponents.BinderTarget(dim, BlockPos.of(t.getLong("pos"))));
                }
            }
        }
        if (tag.contains("senderDim")) {
            senderDim = ResourceLocation.tryParse(tag.getString("senderDim"));
        } else {
            senderDim = null;
        }
        // A missing key yields null, leaving this entity unbound as a receiver.
        senderPos = tag.contains("senderPos") ? BlockPos.of(tag.getLong("senderPos")) : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return super.getUpdateTag(registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ==================== ACTIVE 追踪 ====================

    @Override
    public void onLoad() {
        super.onLoad();
        // Registered here and removed on chunk unload or removal, so isManagedReceiverFront sees
        // only live instances.
        ACTIVE.add(this);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        ACTIVE.remove(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        ACTIVE.remove(this);
    }
}
