/*
 * Implements a wand that copies blocks near a mirror projector and places the copies elsewhere.
 * Sneak-using on a block records that block's id. A sneaking left-click, handled by the static
 * event method, then fills an area list from that start block to the block being hit. A plain use
 * places either the single block or the area, shifted to the clicked face. All state lives in the
 * stack's mirror-selection component, and every block placement happens on the server inside
 * placedSingle, which registers each placed block with the projector.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MirrorProjectorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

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
 * 镜像选区魔杖：潜行右键选取投影机范围内的方块，潜行左键选取区域终点，右键放置镜像方块。
 */
public class MirrorSelectorItem extends Item {

    /**
     * Stack size is one, so each wand carries its own selection.
     */
    public MirrorSelectorItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        if (player == null) return InteractionResult.PASS;
        Level level = ctx.getLevel();
        BlockPos clicked = ctx.getClickedPos();
        ItemStack stack = ctx.getItemInHand();

        // Sneaking selects and a plain use places. On the client both branches return SUCCESS
        // without doing anything, so only the server writes the component and the world.
        if (player.isShiftKeyDown()) {
            if (level.isClientSide) return InteractionResult.SUCCESS;
            selectBlock(player, stack, level, clicked);
            return InteractionResult.SUCCESS;
        }

        if (level.isClientSide) return InteractionResult.SUCCESS;
        placeMirror(player, stack, level, clicked, ctx.getClickedFace());
        return InteractionResult.SUCCESS;
    }

    private void selectBlock(Player player, ItemStack stack, Level level, BlockPos pos) {
        // The clicked block must be near a projector; that projector's position is stored so
        // placement can look it up again later.
        MirrorProjectorBlockEntity projector = MirrorProjectorBlockEntity.findMachineInRange(level, pos);
        if (projector == null) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.mirror_selector_no_projector"), true);
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getBlock() == Blocks.AIR) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.mirror_selector_air"), true);
            return;
        }
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        var prev = stack.getOrDefault(ModDataComponents.MIRROR_SELECTION.get(), ModDataComponents.MirrorSelection.EMPTY);
        // Replaces any earlier selection, area or single, with a single one. Start and end both
        // equal the clicked position and the area list is empty, so a following left-click builds
        // the area from this block.
        stack.set(ModDataComponents.MIRROR_SELECTION.get(), new ModDataComponents.MirrorSelection(
                level.dimension().location(),
                projector.getBlockPos().immutable(),
                pos.immutable(),
                pos.immutable(),
                id,
                List.of()));
        player.displayClientMessage(Component.translatable(
                "message.analysis_calibration_mod_1785553869.mirror_selector_selected", id), true);
    }

    /**
     * Completes an area selection from a left-click event. It needs sneaking and the wand in the
     * main hand, or else the off hand. It runs only on the server, with an existing selection from
     * the same dimension.
     */
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        if (player == null || !player.isShiftKeyDown()) return;
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof MirrorSelectorItem)) {
            stack = player.getOffhandItem();
            if (!(stack.getItem() instanceof MirrorSelectorItem)) return;
        }
        Level level = player.level();
        if (level.isClientSide) return;
        var sel = stack.getOrDefault(ModDataComponents.MIRROR_SELECTION.get(),
                ModDataComponents.MirrorSelection.EMPTY);
        if (sel.isEmpty() || sel.startPos() == null) return;
        if (!sel.dimension().equals(level.dimension().location())) return;

        BlockPos start = sel.startPos();
        BlockPos end = event.getPos();
        // The projector is looked up again from the start block, so a projector gone since the
        // selection stops here with a message.
        MirrorProjectorBlockEntity projector = MirrorProjectorBlockEntity.findMachineInRange(level, start);
        if (projector == null) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.mirror_selector_no_projector"), true);
            return;
        }

        List<String> ids = new ArrayList<>();
        // Turns the two corners into an inclusive box; for start (0,64,0) and end (2,65,1) the
        // loop visits 3×2×2 = 12 positions.
        int minX = Math.min(start.getX(), end.getX()), maxX = Math.max(start.getX(), end.getX());
        int minY = Math.min(start.getY(), end.getY()), maxY = Math.max(start.getY(), end.getY());
        int minZ = Math.min(start.getZ(), end.getZ()), maxZ = Math.max(start.getZ(), end.getZ());
        int count = 0;
        // Keeps non-air blocks inside the projector's range in betweenClosed order, which
        // placeMirror repeats when pairing ids with source blocks. The 500 cap is checked only
        // once another eligible block is found.
        for (BlockPos p : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            if (!projector.isInRange(p)) continue;
            BlockState st = level.getBlockState(p);
            if (st.isAir()) continue;
            if (count >= 500) break;
            ids.add(BuiltInRegistries.BLOCK.getKey(st.getBlock()).toString());
            count++;
        }
        // When nothing qualified, the old selection stays untouched.
        if (ids.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.mirror_selector_area_empty"), true);
            return;
        }
        // The single block id from the earlier selection is carried over next to the new area
        // list.
        stack.set(ModDataComponents.MIRROR_SELECTION.get(), new ModDataComponents.MirrorSelection(
                level.dimension().location(),
                projector.getBlockPos().immutable(),
                start.immutable(),
                end.immutable(),
                sel.singleBlockId(),
                ids));
        player.displayClientMessage(Component.translatable(
                "message.analysis_calibration_mod_1785553869.mirror_selector_area_selected", ids.size()), true);
    }

    /**
     * Needs the stored projector to still exist at its recorded position in the same dimension. An
     * area is moved so its start block lands on the anchor; a single selection puts one block at
     * the anchor.
     */
    private void placeMirror(Player player, ItemStack stack, Level level, BlockPos clicked, Direction face) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Clicking the top face of (10,64,10) gives anchor (10,65,10).
        BlockPos anchor = clicked.relative(face);
        var sel = stack.getOrDefault(ModDataComponents.MIRROR_SELECTION.get(),
                ModDataComponents.MirrorSelection.EMPTY);
        if (sel.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.mirror_selector_empty"), true);
            return;
        }
        if (!sel.dimension().equals(level.dimension().location())) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.mirror_selector_wrong_dimension"), true);
            return;
        }
        if (!(level.getBlockEntity(sel.projectorPos()) instanceof MirrorProjectorBlockEntity projector)) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.mirror_selector_machine_missing"), true);
            return;
        }

        List<String> toPlace = sel.isAreaSelection() ? sel.areaBlockIds() : List.of(sel.singleBlockId());
        // Rejects both an empty area list and a single selection whose id is the empty string.
        if (toPlace.isEmpty() || (toPlace.size() == 1 && toPlace.get(0).isEmpty())) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.mirror_selector_empty"), true);
            return;
        }

        int placed = 0;
        if (sel.isAreaSelection()) {
            // Offset from start to anchor: start (0,64,0) and anchor (10,65,10) give (10,1,10), so
            // the source block at (1,64,0) is copied to (11,65,10).
            int dx = anchor.getX() - sel.startPos().getX();
            int dy = anchor.getY() - sel.startPos().getY();
            int dz = anchor.getZ() - sel.startPos().getZ();
            int minX = Math.min(sel.startPos().getX(), sel.endPos().getX()), maxX = Math.max(sel.startPos().getX(), sel.endPos().getX());
            int minY = Math.min(sel.startPos().getY(), sel.endPos().getY()), maxY = Math.max(sel.startPos().getY(), sel.endPos().getY());
            int minZ = Math.min(sel.startPos().getZ(), sel.endPos().getZ()), maxZ = Math.max(sel.startPos().getZ(), sel.endPos().getZ());
            // 选区内投影机范围内的非空气方块按遍历顺序依次对应已记录的方块 ID，平移到锚点处放置
            int idx = 0;
            // Hands out one recorded id per currently non-air, in-range block in traversal order,
            // and stops once the ids run out.
            for (BlockPos p : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
                if (!projector.isInRange(p)) continue;
                if (serverLevel.getBlockState(p).isAir()) continue;
                if (idx >= toPlace.size()) break;
                String id = toPlace.get(idx++);
                BlockPos target = p.offset(dx, dy, dz);
                if (placedSingle(player, serverLevel, projector, id, target)) placed++;
            }
        } else if (placedSingle(player, serverLevel, projector, toPlace.get(0), anchor)) {
            placed++;
        }

        // Reports only when at least one block was placed.
        if (placed > 0) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.mirror_selector_placed", placed), true);
        }
    }

    /**
     * Places one block and tells whether it did. The checks run in order: target in projector
     * range, projector accepting another mirror (with a message on each refusal), parsable id,
     * target currently air so nothing is overwritten, and a resolved block other than air.
     */
    private boolean placedSingle(Player player, ServerLevel level, MirrorProjectorBlockEntity projector,
                                 String blockId, BlockPos target) {
        if (!projector.isInRange(target)) return false;
        if (!projector.canPlaceMirror()) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.mirror_projector_limit_or_off"), true);
            return false;
        }
        ResourceLocation id = ResourceLocation.tryParse(blockId);
        if (id == null) return false;
        BlockState state = level.getBlockState(target);
        if (!state.isAir()) return false;
        Block block = BuiltInRegistries.BLOCK.get(id);
        if (block == null || block == Blocks.AIR) return false;
        // Flag 3 combines neighbour updates with sending the change to clients; registration
        // happens only after a completed set.
        level.setBlock(target, block.defaultBlockState(), 3);
        projector.registerMirrorBlock(target);
        return true;
    }

    /**
     * Shows the usage hint, then the selection state: none, the count of area ids, or the single
     * block id.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.mirror_selector_hint"));
        var sel = stack.getOrDefault(ModDataComponents.MIRROR_SELECTION.get(),
                ModDataComponents.MirrorSelection.EMPTY);
        if (sel.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.mirror_selector_empty_status"));
        } else if (sel.isAreaSelection()) {
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.mirror_selector_area_status", sel.areaBlockIds().size()));
        } else {
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.mirror_selector_single_status", sel.singleBlockId()));
        }
    }
}
