/*
 * Binds a single-stack card to a generated structure when used on a block, and clears the binding
 * when used while sneaking. On the client, useOn returns SUCCESS without touching the stack, so
 * only the server changes the data component and sends messages. Binding looks up a structure at
 * the clicked block first and then at the player's block. It stores the dimension, the structure
 * id and the box's inclusive corners in one component. The tooltip reads that component back to
 * show the bound structure id or an unbound hint.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureBindingCardItem extends Item {
    public StructureBindingCardItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // UseOnContext can carry no player, and both the sneak check and the messages need one, so
        // such uses pass.
        if (player == null) return InteractionResult.PASS;

        Level level = context.getLevel();
        ItemStack stack = context.getItemInHand();

        // The sneak branch comes before the already-bound check, so sneaking is the only way to
        // clear a bound card. Sneaking with an unbound card still succeeds, silently.
        if (player.isShiftKeyDown()) {
            if (level.isClientSide) return InteractionResult.SUCCESS;
            if (stack.has(ModDataComponents.STRUCTURE_BINDING.get())) {
                stack.remove(ModDataComponents.STRUCTURE_BINDING.get());
                player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.structure_binding_cleared"), true);
            }
            return InteractionResult.SUCCESS;
        }

        // A bound card refuses to rebind, even on a different structure, until it has been
        // cleared.
        if (stack.has(ModDataComponents.STRUCTURE_BINDING.get())) {
            if (level.isClientSide) return InteractionResult.SUCCESS;
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.structure_binding_already_bound"), true);
            return InteractionResult.SUCCESS;
        }

        if (level.isClientSide) return InteractionResult.SUCCESS;

        bindStructure(player, stack, level, context.getClickedPos());
        return InteractionResult.SUCCESS;
    }

    /**
     * Binding fails with a chat message, and leaves the stack untouched, when neither position
     * lies inside a structure piece.
     */
    private void bindStructure(Player player, ItemStack stack, Level level, BlockPos clicked) {
        // The ServerLevel cast is needed for structureManager. Callers reach here only after the
        // client-side returns in useOn.
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Try the clicked block first, then fall back to the player's own position
        StructureInfo info = findStructure(serverLevel, clicked);
        if (info == null) info = findStructure(serverLevel, player.blockPosition());
        if (info == null) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.structure_binding_no_structure"), true);
            return;
        }

        // BoundingBox bounds are inclusive, so a box with minX 10 and maxX 25 covers 16 blocks on
        // that axis.
        BlockPos min = new BlockPos(info.box.minX(), info.box.minY(), info.box.minZ());
        BlockPos max = new BlockPos(info.box.maxX(), info.box.maxY(), info.box.maxZ());
        stack.set(ModDataComponents.STRUCTURE_BINDING.get(), new ModDataComponents.StructureBinding(level.dimension().location(), info.structureId, min.immutable(), max.immutable()));
        player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.structure_binding_bound"), true);
    }

    /**
     * hasAnyStructureAt is a cheap early rejection. getStructureWithPieceAt then requires a piece
     * that contains pos, not just a nearby reference. Starts that are null or invalid, and
     * structures with no registry key, are skipped. When several structures overlap, the first
     * that passes, in the map's iteration order, wins.
     */
    private StructureInfo findStructure(ServerLevel serverLevel, BlockPos pos) {
        if (!serverLevel.structureManager().hasAnyStructureAt(pos)) return null;
        Map<Structure, LongSet> structuresAt = serverLevel.structureManager().getAllStructuresAt(pos);
        Registry<Structure> registry = serverLevel.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (Structure structure : structuresAt.keySet()) {
            StructureStart start = serverLevel.structureManager().getStructureWithPieceAt(pos, structure);
            if (start == null || !start.isValid()) continue;
            ResourceKey<Structure> key = registry.getResourceKey(structure).orElse(null);
            if (key == null) continue;
            return new StructureInfo(key.location(), start.getBoundingBox());
        }
        return null;
    }

    /**
     * Carries the registry id and the whole start's bounding box from findStructure to
     * bindStructure.
     */
    private record StructureInfo(ResourceLocation structureId, BoundingBox box) {}

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.structure_binding_card_hint"));
        // getOrDefault with a null default yields null when the card has no binding component.
        ModDataComponents.StructureBinding binding = stack.getOrDefault(ModDataComponents.STRUCTURE_BINDING.get(), null);
        // A component whose isValid check fails is shown as unbound, the same as no component.
        if (binding != null && binding.isValid()) {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.structure_binding_card_bound", binding.structureId().toString()));
        } else {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.structure_binding_card_unbound"));
        }
    }
}
