/*
 * Implements a binder item, used while sneaking, that links to either a void energy accelerator or
 * a time stasis machine and stores that link in data components on the stack; linking one kind of
 * machine clears the other. useOn runs on both sides. The client only decides whether to send an
 * area-bind request. The server picks one action in priority order: a pending area mark, removing
 * a mirror block, toggling a machine link, toggling a stasis block, then toggling the clicked
 * position on the linked accelerator. markAreaBind and consumeAreaBind share a per-player map, so
 * a use that matches a fresh area mark is not also handled as a single-block bind.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.TimeStasisBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidEnergyAcceleratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MirrorProjectorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TimeStasisBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidEnergyAcceleratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidVitalityMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundAcceleratorBinderAreaPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public class AcceleratorBinderItem extends Item {
    /**
     * Stores where an area bind was requested and when, as wall-clock milliseconds that are later
     * compared against AREA_BIND_WINDOW_MS.
     */
    private record PendingAreaBind(BlockPos pos, long timestamp) {
    }

    /**
     * Holds at most one pending mark per player UUID: a new mark replaces the old one, and every
     * consume removes it whether it matched or not.
     */
    private static final Map<UUID, PendingAreaBind> PENDING_AREA_BIND = new ConcurrentHashMap<>();
    /**
     * A mark counts only if it is consumed less than 5000 ms after it was made: a mark made at
     * 1000 matches a use at 5999 but not one at 6000.
     */
    private static final long AREA_BIND_WINDOW_MS = 5000L;

    public AcceleratorBinderItem() {
        // A stack size of 1 means each set of link components belongs to a single binder.
        super(new Item.Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Every binder action needs a player to message and to key the area mark, so a use without
        // one passes.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // All binder actions need sneaking, so a plain use passes through to normal interaction.
        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        ItemStack stack = context.getItemInHand();

        // The client changes no state here; all bindings are decided and stored by the server.
        if (level.isClientSide) {
            // With Control held on a block that is neither an accelerator nor a stasis machine,
            // the client sends an area-bind request with the dimension and clicked position.
            // Machine blocks keep their link-toggle behaviour.
            if (Screen.hasControlDown()
                    && !(level.getBlockState(clicked).getBlock() instanceof VoidEnergyAcceleratorBlock)
                    && !(level.getBlockState(clicked).getBlock() instanceof TimeStasisBlock)) {
                PacketDistributor.sendToServer(new ServerboundAcceleratorBinderAreaPayload(
                        level.dimension().location(), clicked.immutable()));
            }
            // The client reports SUCCESS whatever the server then does with the click.
            return InteractionResult.SUCCESS;
        }

        // If a matching area mark is pending, the area path owns this click and the single-block
        // handling below is skipped. A mismatched mark is still removed, so a stale mark cannot
        // fire later.
        if (consumeAreaBind(player.getUUID(), clicked)) {
            return InteractionResult.SUCCESS;
        }

        // Mirror blocks come before every binding: the click deletes the block instead of binding
        // it.
        if (isMirrorBlock(level, clicked)) {
            if (level instanceof ServerLevel serverLevel) {
                breakMirrorBlock(serverLevel, clicked);
            }
            return InteractionResult.SUCCESS;
        }

        // Clicking an accelerator only links or unlinks the binder; the accelerator is never added
        // as a bound position.
        if (level.getBlockState(clicked).getBlock() instanceof VoidEnergyAcceleratorBlock) {
            BlockEntity be = level.getBlockEntity(clicked);
            if (be instanceof VoidEnergyAcceleratorBlockEntity machine) {
                toggleMachineBinding(player, stack, level, machine);
            }
            return InteractionResult.SUCCESS;
        }

        if (level.getBlockState(clicked).getBlock() instanceof TimeStasisBlock) {
            toggleStasisMachineBinding(player, stack, level, clicked);
            return InteractionResult.SUCCESS;
        }

        // While a stasis machine is linked and still present in this dimension, every other
        // clicked block becomes a stasis target. The accelerator path below is reached only when
        // that lookup returns null.
        TimeStasisBlockEntity stasisMachine = findBoundStasisMachine(stack, level);
        if (stasisMachine != null) {
            toggleStasisBlockBinding(player, stack, level, clicked, stasisMachine);
            return InteractionResult.SUCCESS;
        }

        ModDataComponents.BinderTarget target = stack.getOrDefault(ModDataComponents.BINDER_TARGET.get(), null);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.binder_not_linked"), true);
            return InteractionResult.SUCCESS;
        }

        // Void vitality machines are refused as single targets; collectSameBlockNeighborhood also
        // leaves them out of area binds.
        if (level.getBlockEntity(clicked) instanceof VoidVitalityMachineBlockEntity) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.binder_void_vitality_unsupported"), true);
            return InteractionResult.SUCCESS;
        }

        // The stored link can go stale: a different dimension or a removed accelerator both yield
        // null here.
        VoidEnergyAcceleratorBlockEntity machine = findBoundMachine(target, level);
        if (machine == null) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.binder_machine_missing"), true);
            return InteractionResult.SUCCESS;
        }

        // A true result is treated as a new binding, and only that case gets particles and sound;
        // false is reported as unbound.
        boolean added = machine.toggleBoundPosition(clicked);
        if (added) {
            spawnRedstoneParticles((ServerLevel) level, clicked);
            level.playSound(null, clicked.getX() + 0.5, clicked.getY() + 0.5, clicked.getZ() + 0.5,
                    SoundEvents.REDSTONE_TORCH_BURNOUT, SoundSource.BLOCKS, 0.5f, 1.0f);
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.binder_bound"), true);
        } else {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.binder_unbound"), true);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * A position counts as a mirror block only if a projector found near pos claims it; with no
     * projector in range the result is false.
     */
    private static boolean isMirrorBlock(Level level, BlockPos pos) {
        MirrorProjectorBlockEntity projector = MirrorProjectorBlockEntity.findMachineInRange(level, pos);
        return projector != null && projector.isMirrorBlock(pos);
    }

    /**
     * Unregisters the position from its projector first, then replaces the block with air while
     * notifying clients and neighbours. Air is set even when no projector is found.
     */
    private static void breakMirrorBlock(ServerLevel level, BlockPos pos) {
        MirrorProjectorBlockEntity projector = MirrorProjectorBlockEntity.findMachineInRange(level, pos);
        if (projector != null) {
            projector.unregisterMirrorBlock(pos);
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
    }

    /**
     * Clicking the accelerator that is already linked (same dimension and position) unlinks it;
     * any other accelerator replaces the link. Switching to accelerator mode clears both the
     * stasis link and the marked stasis block list.
     */
    private void toggleMachineBinding(Player player, ItemStack stack, Level level,
                                      VoidEnergyAcceleratorBlockEntity machine) {
        ModDataComponents.BinderTarget current = stack.getOrDefault(ModDataComponents.BINDER_TARGET.get(), null);
        BlockPos machinePos = machine.getBlockPos();

        boolean sameMachine = current != null
                && current.dimension().equals(level.dimension().location())
                && current.pos().equals(machinePos);
        if (sameMachine) {
            stack.remove(ModDataComponents.BINDER_TARGET.get());
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.binder_unlinked"), true);
        } else {
            // Read before the removal so the message can say whether a stasis link was overridden.
            boolean hadStasis = stack.has(ModDataComponents.TIME_STASIS_TARGET.get());
            stack.remove(ModDataComponents.TIME_STASIS_TARGET.get());
            // 模式切换：清空已标记的时间停止方块
            stack.remove(ModDataComponents.TIME_BOUND_BLOCKS.get());
            stack.set(ModDataComponents.BINDER_TARGET.get(),
                    new ModDataComponents.BinderTarget(level.dimension().location(), machinePos.immutable()));
            // The key is the shared prefix plus a suffix, e.g. ending in .binder_override_stasis
            // when a stasis link was replaced.
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869" + (hadStasis ? ".binder_override_stasis" : ".binder_linked")), true);
        }
    }

    /**
     * Returns the accelerator only if the link points into this level's dimension and an
     * accelerator block entity still stands at the stored position.
     */
    private static VoidEnergyAcceleratorBlockEntity findBoundMachine(ModDataComponents.BinderTarget target, Level level) {
        if (!target.dimension().equals(level.dimension().location())) {
            return null;
        }
        if (level.getBlockEntity(target.pos()) instanceof VoidEnergyAcceleratorBlockEntity be) {
            return be;
        }
        return null;
    }

    /**
     * Works like toggleMachineBinding for stasis machines: the same machine unlinks, and another
     * one links and drops any accelerator link. Unlike the accelerator switch, this leaves
     * TIME_BOUND_BLOCKS in place.
     */
    private void toggleStasisMachineBinding(Player player, ItemStack stack, Level level, BlockPos clicked) {
        ModDataComponents.BinderTarget current = stack.getOrDefault(ModDataComponents.TIME_STASIS_TARGET.get(), null);
        BlockPos machinePos = clicked.immutable();
        boolean sameMachine = current != null
                && current.dimension().equals(level.dimension().location())
                && current.pos().equals(machinePos);
        if (sameMachine) {
            stack.remove(ModDataComponents.TIME_STASIS_TARGET.get());
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.time_binder_unlinked"), true);
        } else {
            boolean hadAccel = stack.has(ModDataComponents.BINDER_TARGET.get());
            stack.remove(ModDataComponents.BINDER_TARGET.get());
            stack.set(ModDataComponents.TIME_STASIS_TARGET.get(),
                    new ModDataComponents.BinderTarget(level.dimension().location(), machinePos));
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869" + (hadAccel ? ".time_binder_override_accel" : ".time_binder_linked")), true);
        }
    }

    /**
     * Null when no stasis link is stored, when the dimension differs, or when the block entity at
     * the link is not a stasis machine.
     */
    private static TimeStasisBlockEntity findBoundStasisMachine(ItemStack stack, Level level) {
        ModDataComponents.BinderTarget target = stack.getOrDefault(ModDataComponents.TIME_STASIS_TARGET.get(), null);
        if (target == null) {
            return null;
        }
        if (!target.dimension().equals(level.dimension().location())) {
            return null;
        }
        return level.getBlockEntity(target.pos()) instanceof TimeStasisBlockEntity be ? be : null;
    }

    /**
     * Inside the machine's range, the click toggles an exemption and clears any frozen mark.
     * Outside it, the click toggles a frozen mark owned by this machine and clears any exemption,
     * so one click never leaves a position both exempt and frozen.
     */
    private static void toggleStasisBlockBinding(Player player, ItemStack stack, Level level,
                                                 BlockPos clicked, TimeStasisBlockEntity machine) {
        boolean inRange = machine.isInRange(clicked);
        boolean nowBound;
        if (inRange) {
            // 范围内：切换是否在豁免列表中
            nowBound = machine.toggleExemptBlock(clicked);
            TimeStasisBlockEntity.removeFrozenBlock(level, clicked);
        } else {
            // 范围外：切换为停止方块
            nowBound = TimeStasisBlockEntity.toggleFrozenBlock(level, clicked, machine.getBlockPos());
            machine.removeExemptBlock(clicked);
        }

        // 同步更新 TIME_BOUND_BLOCKS
        List<ModDataComponents.BinderTarget> boundBlocks = new ArrayList<>(stack.getOrDefault(
                ModDataComponents.TIME_BOUND_BLOCKS.get(), List.of()));
        ModDataComponents.BinderTarget entry = new ModDataComponents.BinderTarget(
                level.dimension().location(), clicked.immutable());
        // Exempt and frozen entries share one list keyed by dimension and position. An entry is
        // added only if absent, so rebinding never duplicates it; removing a missing entry does
        // nothing.
        if (nowBound) {
            if (!boundBlocks.contains(entry)) {
                boundBlocks.add(entry);
            }
        } else {
            boundBlocks.remove(entry);
        }
        // An empty list removes the component instead of storing it, so the component exists only
        // while some block is marked.
        if (boundBlocks.isEmpty()) {
            stack.remove(ModDataComponents.TIME_BOUND_BLOCKS.get());
        } else {
            stack.set(ModDataComponents.TIME_BOUND_BLOCKS.get(), boundBlocks);
        }

        // For example, an out-of-range block that becomes frozen gives time_binder_block_frozen,
        // and an in-range block leaving the exempt list gives time_binder_block_unexempt.
        String key = "message.analysis_calibration_mod_1785553869.time_binder_block_"
                + (nowBound ? (inRange ? "exempt" : "frozen") : (inRange ? "unexempt" : "unfrozen"));
        player.displayClientMessage(Component.translatable(key), true);
    }

    /**
     * The entity version of toggleStasisBlockBinding, keyed by UUID, with TIME_BOUND_BLOCKS left
     * untouched. It always returns true, including on the client, where it does nothing.
     */
    public static boolean tryToggleEntityBinding(Player player, ItemStack stack, LivingEntity target) {
        Level level = player.level();
        if (level.isClientSide) {
            return true;
        }

        ModDataComponents.BinderTarget machineTarget = stack.getOrDefault(ModDataComponents.TIME_STASIS_TARGET.get(), null);
        if (machineTarget == null) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.time_binder_not_linked"), true);
            return true;
        }
        // A wrong dimension and a missing machine share the same message.
        if (!machineTarget.dimension().equals(level.dimension().location())) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.time_binder_machine_missing"), true);
            return true;
        }
        if (!(level.getBlockEntity(machineTarget.pos()) instanceof TimeStasisBlockEntity machine)) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.time_binder_machine_missing"), true);
            return true;
        }

        UUID uuid = target.getUUID();
        // Range is checked from the entity's current block position, so one entity is exempted or
        // frozen depending on where it stands when clicked.
        boolean inRange = machine.isInRange(target.blockPosition());
        boolean nowBound;
        if (inRange) {
            // 范围内：切换是否在豁免列表中
            nowBound = machine.toggleExemptEntity(uuid);
            // 无论当前状态如何，都从冻结集合移除
            TimeStasisBlockEntity.removeFrozenEntity(uuid);
        } else {
            // 范围外：切换为停止对象
            nowBound = TimeStasisBlockEntity.toggleFrozenEntity(uuid, machine.getBlockPos());
            machine.removeExemptEntity(uuid);
        }

        String key = "message.analysis_calibration_mod_1785553869.time_binder_entity_"
                + (nowBound ? (inRange ? "exempt" : "frozen") : (inRange ? "unexempt" : "unfrozen"));
        player.displayClientMessage(Component.translatable(key), true);
        return true;
    }

    /**
     * Replaces any earlier mark for this player. The position is stored immutable, so later
     * changes to the caller's object cannot alter the match.
     */
    public static void markAreaBind(UUID playerId, BlockPos pos) {
        PENDING_AREA_BIND.put(playerId, new PendingAreaBind(pos.immutable(), System.currentTimeMillis()));
    }

    /**
     * Removes the mark first, then matches only an equal position inside the time window.
     */
    private static boolean consumeAreaBind(UUID playerId, BlockPos pos) {
        PendingAreaBind pending = PENDING_AREA_BIND.remove(playerId);
        return pending != null
                && pending.pos().equals(pos.immutable())
                && System.currentTimeMillis() - pending.timestamp() < AREA_BIND_WINDOW_MS;
    }

    /**
     * Runs on the server. The player must be in the named dimension, and the block must be loaded,
     * within reach plus 1.0, and neither air nor an accelerator. It then collects matching blocks
     * around clicked and toggles them as one set on the linked accelerator. Failed checks return
     * silently; only a missing link or machine is reported to the player.
     */
    public static void toggleAreaBinding(ServerPlayer player, ResourceLocation dimension, BlockPos clicked) {
        if (player == null || !(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!dimension.equals(serverLevel.dimension().location())) {
            return;
        }
        if (!serverLevel.isLoaded(clicked) || !player.canInteractWithBlock(clicked, 1.0)) {
            return;
        }

        BlockState clickedState = serverLevel.getBlockState(clicked);
        if (clickedState.isAir()) {
            return;
        }
        Block clickedBlock = clickedState.getBlock();
        if (clickedBlock instanceof VoidEnergyAcceleratorBlock) {
            return;
        }

        // The main hand is checked first, so with a binder in each hand the main-hand one is used.
        ItemStack stack = findBinderInHands(player);
        if (stack == null || stack.isEmpty()) {
            return;
        }

        ModDataComponents.BinderTarget target = stack.getOrDefault(ModDataComponents.BINDER_TARGET.get(), null);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.binder_not_linked"), true);
            return;
        }

        VoidEnergyAcceleratorBlockEntity machine = findBoundMachine(target, serverLevel);
        if (machine == null) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.binder_machine_missing"), true);
            return;
        }

        Set<BlockPos> area = collectSameBlockNeighborhood(serverLevel, clicked, clickedBlock);
        // The area is empty when every matching position, including clicked, was a mirror block or
        // a void vitality machine.
        if (area.isEmpty()) {
            return;
        }

        // The accelerator decides the outcome for the whole set, and every collected block gets
        // particles either way. For example, a click in the middle of a 3x3 floor of one block,
        // with nothing matching above or below, passes 9 positions and reports 9.
        boolean added = machine.toggleBoundArea(area);
        for (BlockPos p : area) {
            spawnRedstoneParticles(serverLevel, p);
        }
        serverLevel.playSound(null, clicked.getX() + 0.5, clicked.getY() + 0.5, clicked.getZ() + 0.5,
                SoundEvents.REDSTONE_TORCH_BURNOUT, SoundSource.BLOCKS, 0.5f, 1.0f);
        player.displayClientMessage(Component.translatable(
                "message.analysis_calibration_mod_1785553869" + (added ? ".binder_area_bound" : ".binder_area_unbound"),
                area.size()), true);
    }

    /**
     * Returns ItemStack.EMPTY rather than null when neither hand holds a binder.
     */
    private static ItemStack findBinderInHands(Player player) {
        ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof AcceleratorBinderItem) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        if (off.getItem() instanceof AcceleratorBinderItem) {
            return off;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Scans the 3x3x3 cube around center, center included, so at most 27 positions. Unloaded, air,
     * mirror and void vitality positions are skipped. Blocks match by Block, not by state, so
     * differently oriented copies still count.
     */
    private static Set<BlockPos> collectSameBlockNeighborhood(ServerLevel level, BlockPos center, Block clickedBlock) {
        Set<BlockPos> result = new HashSet<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos candidate = center.offset(dx, dy, dz);
                    if (!level.isLoaded(candidate)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(candidate);
                    if (state.isAir() || state.getBlock() != clickedBlock) {
                        continue;
                    }
                    if (!isMirrorBlock(level, candidate)
                            && !(level.getBlockEntity(candidate) instanceof VoidVitalityMachineBlockEntity)) {
                        result.add(candidate.immutable());
                    }
                }
            }
        }
        return result;
    }

    private static void spawnRedstoneParticles(ServerLevel level, BlockPos pos) {
        // Spawns 16 dust particles just above the top face (y + 1.1), spread 0.25 horizontally and
        // 0.1 vertically, with zero speed.
        level.sendParticles(new DustParticleOptions(DustParticleOptions.REDSTONE_PARTICLE_COLOR, 1.0f),
                pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, 16, 0.25, 0.1, 0.25, 0.0);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.binder_hint"));
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.time_binder_hint"));
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.binder_area_hint"));
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.mirror_binder_hint"));

        ModDataComponents.BinderTarget stasis = stack.getOrDefault(ModDataComponents.TIME_STASIS_TARGET.get(), null);
        if (stasis != null) {
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.time_binder_linked_status",
                    stasis.dimension(), stasis.pos().getX(), stasis.pos().getY(), stasis.pos().getZ()));
        } else {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.time_binder_unlinked_status"));
        }

        ModDataComponents.BinderTarget target = stack.getOrDefault(ModDataComponents.BINDER_TARGET.get(), null);
        if (target != null) {
            BlockPos pos = target.pos();
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.binder_linked_status",
                    target.dimension(), pos.getX(), pos.getY(), pos.getZ()));
        } else {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.binder_unlinked_status"));
        }
    }
}
