/*
 * Wires the element attacher to its block entity type and static tick, sends no open data with its
 * menu, and lets the block entity drop its contents when replaced.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ElementAttacherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ElementAttacherBlock extends AbstractMachineBlock<ElementAttacherBlockEntity> {

    public ElementAttacherBlock(BlockBehaviour.Properties properties) {
        // The empty writeOpenData below must stay in step with the menu's client constructor,
        // which reads nothing.
        super(properties, ModBlockEntities.ELEMENT_ATTACHER, ElementAttacherBlockEntity::tick);
    }

    /** This menu's client constructor reads no open data. */
    @Override
    protected void writeOpenData(ElementAttacherBlockEntity be, RegistryFriendlyByteBuf buf) {
    }

    @Override
    protected void dropContents(ElementAttacherBlockEntity be) {
        be.dropContents();
    }
}
