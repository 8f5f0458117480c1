/*
 * Gives players a selector item that copies blocks lying inside a mirror projector's range and
 * places them again as mirror blocks. Shift+right-click stores one block id and makes that block
 * the corner of a region. Shift+left-click with the item in either hand sweeps the box between
 * that corner and the clicked block and stores up to 500 ids. A plain right-click places the
 * stored block or region through the projector recorded in the selection. All selection state
 * lives in the stack's MIRROR_SELECTION component, so each selector carries its own selection
 * between calls.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MirrorProjectorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents.MirrorSelection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * 镜像选择器。
 * - 右键方块：在被点击面前方放置已选的方块
 * - Shift + 右键方块：选择该单个方块（需在镜像投影机范围内），同时作为区域起点
 * - Shift + 左键方块：以起点到该方块为矩形选择一片区域（落在镜像投影机范围内，最多 500 个）
 */
public class MirrorSelectorItem extends Item {

    /**
     * Stacks of one, so a selection component always belongs to a single item.
     */
    public MirrorSelectorItem() {
        super(new Item.Properties().stacksTo(1));
    }

    /**
     * Both branches return SUCCESS on the client without acting, so only the server runs
     * selectBlock or placeMirror, and the client still reports the use as handled.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;

        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();

        if (player.isShiftKeyDown()) {
            // Shift + 右键单个方块 = 单选方块 ID
            if (level.isClientSide) return InteractionResult.SUCCESS;
            selectBlock(player, stack, level, clickedPos);
            return InteractionResult.SUCCESS;
        }

        // 普通右键：放置镜像
        if (level.isClientSide) return InteractionResult.SUCCESS;
        placeMirror(player, stack, level, clickedPos, context.getClickedFace());
        return InteractionResult.SUCCESS;
    }

    /**
     * 记录被点击方块的 ID（单方块模式）。
     *
     * 需要该位置在某个镜像投影机的范围内。
     */
    private void selectBlock(Player player, ItemStack stack, Level level, BlockPos pos) {
        // The clicked position has to be inside some projector's range; that projector becomes the
        // one recorded in the selection and used later for placement.
        MirrorProjectorBlockEntity machine = MirrorProjectorBlockEntity.findMachineInRange(level, pos);
        if (machine == null) {
            player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.mirror_selector_no_projector"),
                    true);
            return;
        }

        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getBlock() == Blocks.AIR) {
            player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.mirror_selector_air"),
                    true);
            return;
        }
        // Blocks the projector already placed as mirrors can't be selected, so a mirror is never
        // used as a source.
        if (machine.isMirrorBlock(pos)) {
            player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.mirror_selector_mirror_block"),
                    true);
            return;
        }

        // The id is the registry key in namespace:path form, which placedSingle parses back with
        // ResourceLocation.tryParse.
        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        MirrorSelection prev = stack.getOrDefault(ModDataComponents.MIRROR_SELECTION.get(), MirrorSelection.EMPTY);
        // Replaces the whole selection: start and end are both the clicked block and the area list
        // is empty, which drops any earlier region.
        stack.set(
                ModDataComponents.MIRROR_SELECTION.get(),
                new MirrorSelection(
                        level.dimension().location(),
                        machine.getBlockPos().immutable(),
                        pos.immutable(),
                        pos.immutable(),
                        blockId,
                        List.of()
                )
        );
        player.displayClientMessage(
                Component.translatable(
                        "message.analysis_calibration_mod_1785553869.mirror_selector_selected",
                        blockId),
                true);
    }

    /**
     * Shift + 左键方块：以已记录的起点和被点击方块为两角选择区域。
     */
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Runs on a left-click-block event. It only acts if a selection with a start position
        // already exists in the same dimension.
        net.minecraft.world.entity.player.Player player = event.getEntity();
        if (player == null || !player.isShiftKeyDown()) return;

        // The main hand is checked first, so if both hands hold a selector the main-hand one gets
        // the region.
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof MirrorSelectorItem)) {
            stack = player.getOffhandItem();
            if (!(stack.getItem() instanceof MirrorSelectorItem)) return;
        }

        Level level = player.level();
        // Only the server scans the world and writes the component.
        if (level.isClientSide) return;

        MirrorSelection sel = stack.getOrDefault(ModDataComponents.MIRROR_SELECTION.get(), MirrorSelection.EMPTY);
        if (sel.isEmpty() || sel.startPos() == null) return;
        // A start corner from another dimension is ignored silently, with no message.
        if (!sel.dimension().equals(level.dimension().location())) return;

        BlockPos start = sel.startPos();
        BlockPos end = event.getPos();
        // The projector is looked up from the start corner, not the clicked block; positions
        // outside its range are skipped during the scan below.
        MirrorProjectorBlockEntity machine = MirrorProjectorBlockEntity.findMachineInRange(level, start);
        if (machine == null) {
            player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.mirror_selector_no_projector"),
                    true);
            return;
        }

        List<String> ids = new ArrayList<>();
        int minX = Math.min(start.getX(), end.getX());
        int maxX = Math.max(start.getX(), end.getX());
        int minY = Math.min(start.getY(), end.getY());
        int maxY = Math.max(start.getY(), end.getY());
        int minZ = Math.min(start.getZ(), end.getZ());
        int maxZ = Math.max(start.getZ(), end.getZ());
        int count = 0;
        // Scans the box with both corners included, in BlockPos.betweenClosed order, and keeps
        // in-range, non-air, non-mirror positions; that same order and filter are used again when
        // placing.
        for (BlockPos p : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            if (!machine.isInRange(p)) continue;
            BlockState st = level.getBlockState(p);
            if (st.isAir()) continue;
            if (machine.isMirrorBlock(p)) continue;
            // The cap is checked after the filters, so at most 500 ids are stored; for example, a
            // 10x10x10 solid box in range stops at 500 of its 1000 blocks.
            if (count >= 500) break;
            ids.add(BuiltInRegistries.BLOCK.getKey(st.getBlock()).toString());
            count++;
        }
        if (ids.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.mirror_selector_area_empty"),
                    true);
            return;
        }

        // The single block id from the earlier shift+right-click is kept alongside the new area
        // list.
        stack.set(
                ModDataComponents.MIRROR_SELECTION.get(),
                new MirrorSelection(
                        level.dimension().location(),
                        machine.getBlockPos().immutable(),
                        start.immutable(),
                        end.immutable(),
                        sel.singleBlockId(),
                        ids
                )
        );

        player.displayClientMessage(
                Component.translatable(
                        "message.analysis_calibration_mod_1785553869.mirror_selector_area_selected",
                        ids.size()),
                true);
    }

    /**
     * 按选中的方块 ID 在被点击面前方放置镜像方块。
     *
     * 通过记录的镜像投影机检查范围和是否允许放置。
     */
    private void placeMirror(Player player, ItemStack stack, Level level, BlockPos clickedPos, Direction face) {
        // Placement needs a ServerLevel; useOn has already returned on the client.
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Blocks go on the neighbour of the clicked block on the clicked face, not into the
        // clicked block itself.
        BlockPos target = clickedPos.relative(face);
        MirrorSelection sel = stack.getOrDefault(ModDataComponents.MIRROR_SELECTION.get(), MirrorSelection.EMPTY);
        if (sel.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.mirror_selector_empty"),
                    true);
            return;
        }
        // The selection is bound to the dimension it was made in; the projector position means
        // nothing in another one.
        if (!sel.dimension().equals(level.dimension().location())) {
            player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.mirror_selector_wrong_dimension"),
                    true);
            return;
        }

        // Looks up the recorded projector; if that position no longer holds a
        // MirrorProjectorBlockEntity, nothing is placed.
        var be = level.getBlockEntity(sel.projectorPos());
        if (!(be instanceof MirrorProjectorBlockEntity machine)) {
            player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.mirror_selector_machine_missing"),
                    true);
            return;
        }

        // An area selection places its id list; otherwise the single id is wrapped as a
        // one-element list so the empty check below covers both cases.
        List<String> toPlace = sel.isAreaSelection() ? sel.areaBlockIds() : List.of(sel.singleBlockId());
        if (toPlace.isEmpty() || (toPlace.size() == 1 && toPlace.get(0).isEmpty())) {
            player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.mirror_selector_empty"),
                    true);
            return;
        }

        int placed = 0;
        if (sel.isAreaSelection()) {
            // 区域：将起点平移到放置位置，其余方块按相同偏移放置。
            int dx = target.getX() - sel.startPos().getX();
            // The offset moves the start corner onto target; for example, start (10,64,10) and
            // target (20,65,10) give dx=10, dy=1, dz=0, so source (11,64,12) is placed at
            // (21,65,12).
            int dy = target.getY() - sel.startPos().getY();
            int dz = target.getZ() - sel.startPos().getZ();

            // Rebuilds the same box the selection was scanned from, so placement follows the
            // current blocks there through the same filters.
            int minX = Math.min(sel.startPos().getX(), sel.endPos().getX());
            int maxX = Math.max(sel.startPos().getX(), sel.endPos().getX());
            int minY = Math.min(sel.startPos().getY(), sel.endPos().getY());
            int maxY = Math.max(sel.startPos().getY(), sel.endPos().getY());
            int minZ = Math.min(sel.startPos().getZ(), sel.endPos().getZ());
            int maxZ = Math.max(sel.startPos().getZ(), sel.endPos().getZ());

            int idx = 0;
            // Ids are handed out in box iteration order, one to each in-range, non-air, non-mirror
            // source position, and the loop stops when the list runs out.
            for (BlockPos p : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
                if (!machine.isInRange(p)) continue;
                if (serverLevel.getBlockState(p).isAir()) continue;
                if (machine.isMirrorBlock(p)) continue;
                if (idx >= toPlace.size()) break;
                String id = toPlace.get(idx++);
                BlockPos dst = p.offset(dx, dy, dz);
                if (placedSingle(player, serverLevel, machine, id, dst)) placed++;
            }
        } else {
            // Single mode places exactly one block at target.
            if (placedSingle(player, serverLevel, machine, toPlace.get(0), target)) placed++;
        }

        // Nothing is printed when no block was placed; placedSingle may already have shown the
        // limit message.
        if (placed > 0) {
            player.displayClientMessage(
                    Component.translatable(
                            "message.analysis_calibration_mod_1785553869.mirror_selector_placed",
                            placed),
                    true);
        }
    }

    /**
     * Places one mirror block and returns whether it did. Checks run in this order: target in
     * projector range, projector allows another mirror, id parses, target is air, id names a
     * non-air block. Only the limit check shows a message, so in area mode it can be shown for
     * every remaining position.
     */
    private boolean placedSingle(Player player, ServerLevel level, MirrorProjectorBlockEntity machine, String blockId, BlockPos target) {
        // 使用 MirrorProjectorBlockEntity 的范围检查
        if (!machine.isInRange(target)) return false;
        if (!machine.canPlaceMirror()) {
            player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.mirror_projector_limit_or_off"),
                    true);
            return false;
        }
        ResourceLocation id = ResourceLocation.tryParse(blockId);
        if (id == null) return false;
        BlockState state = level.getBlockState(target);
        // Existing blocks are never replaced; an occupied target just counts as not placed.
        if (!state.isAir()) return false;
        Block block = BuiltInRegistries.BLOCK.get(id);
        if (block == null || block == Blocks.AIR) return false;
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(target, block.defaultBlockState(), 3);
        // Registering the position is what lets isMirrorBlock exclude this block from later
        // selections.
        machine.registerMirrorBlock(target);
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.mirror_selector_hint"));
        // The tooltip shows one of three states: empty, an area with its id count, or a single
        // block with its id.
        MirrorSelection sel = stack.getOrDefault(ModDataComponents.MIRROR_SELECTION.get(), MirrorSelection.EMPTY);
        if (sel.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.mirror_selector_empty_status"));
        } else if (sel.isAreaSelection()) {
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.mirror_selector_area_status",
                    sel.areaBlockIds().size()));
        } else {
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.mirror_selector_single_status",
                    sel.singleBlockId()));
        }
    }
}
