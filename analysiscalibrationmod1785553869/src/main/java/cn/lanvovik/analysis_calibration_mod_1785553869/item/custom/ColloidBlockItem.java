/*
 * Block item for a colloid block that carries an entity as a ColloidData component, holding an
 * entity type id string and saved entity data. placeBlock lets normal placement finish and then,
 * on the server, copies that component into the new ColloidBlockEntity. getName and wrappedName
 * turn the stored type id into a localized entity name, which fills the item's name.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ColloidBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 固化胶状体方块物品。
 *
 * <p>"装有"胶状体的方块物品：放置后其 BlockEntity 从物品数据组件
 * {@link ModDataComponents#COLLOID_DATA}（装填的实体类型 + 实体数据）重建。
 * 物品名称显示为本地化键携带实体名（"X 胶状体方块"）。</p>
 */
public class ColloidBlockItem extends BlockItem {

    public ColloidBlockItem(Block block) {
        // Each stack holds one item, since each carries one entity's data.
        super(block, new Properties().stacksTo(1));
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        // Vanilla placement runs first so the block entity exists before the data is copied in.
        boolean placed = super.placeBlock(context, state);
        // Only the server copies data; the client skips it.
        if (placed && !context.getLevel().isClientSide) {
            BlockEntity be = context.getLevel().getBlockEntity(context.getClickedPos());
            if (be instanceof ColloidBlockEntity colloidBe) {
                ModDataComponents.ColloidData data =
                        context.getItemInHand().get(ModDataComponents.COLLOID_DATA.get());
                // A missing or empty component leaves the block entity in its default state.
                if (data != null && !data.isEmpty()) {
                    colloidBe.setColloidData(data);
                    // setChanged marks the block entity so the copied data is saved with the
                    // chunk.
                    colloidBe.setChanged();
                }
            }
        }
        return placed;
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(
                "item.analysis_calibration_mod_1785553869.colloid_block_name", wrappedName(stack));
    }

    /**
     * Resolves the stored type id to a plain localized string, so it can be used as a translation
     * argument.
     */
    public static String wrappedName(ItemStack stack) {
        ModDataComponents.ColloidData data = stack.get(ModDataComponents.COLLOID_DATA.get());
        // "?" stands in for a stack with no stored entity or with an unparsable or unregistered type id.
        if (data == null || data.isEmpty()) {
            return "?";
        }
        // tryParse returns null for a malformed id, and the containsKey check sends unregistered
        // ids to the "?" path as well.
        ResourceLocation rl = ResourceLocation.tryParse(data.typeId());
        EntityType<?> type = rl == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(rl)
                ? null : BuiltInRegistries.ENTITY_TYPE.get(rl);
        if (type == null) {
            return "?";
        }
        // The entity's description key is resolved to text here instead of being passed on as a
        // component.
        return Component.translatable(type.getDescriptionId()).getString();
    }
}
