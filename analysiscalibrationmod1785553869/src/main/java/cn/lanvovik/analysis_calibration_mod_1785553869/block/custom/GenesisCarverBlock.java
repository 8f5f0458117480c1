/*
 * Wires the genesis carver to its block entity type and static tick, and sends the block entity's
 * entity, crop and ore id lists as the menu's open data.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GenesisCarverBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class GenesisCarverBlock extends AbstractMachineBlock<GenesisCarverBlockEntity> {

    public GenesisCarverBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.GENESIS_CARVER, GenesisCarverBlockEntity::tick);
    }

    /** The menu's client constructor reads the three id lists in this order. */
    @Override
    protected void writeOpenData(GenesisCarverBlockEntity be, RegistryFriendlyByteBuf buf) {
        // writeCollection writes the list size first as a VarInt, then each id as a
        // length-prefixed string, so an empty list takes one byte.
        buf.writeCollection(be.getEntityIds(), (b, id) -> b.writeUtf(id));
        buf.writeCollection(be.getCropIds(), (b, id) -> b.writeUtf(id));
        buf.writeCollection(be.getOreIds(), (b, id) -> b.writeUtf(id));
    }
}
