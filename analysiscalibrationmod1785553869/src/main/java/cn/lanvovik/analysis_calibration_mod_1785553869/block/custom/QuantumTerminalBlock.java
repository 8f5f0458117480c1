/*
 * Machine block tied to the QUANTUM_TERMINAL block entity type and its static tick; opening its
 * menu sends the terminal's current bindings to the client.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.QuantumTerminalBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class QuantumTerminalBlock extends AbstractMachineBlock<QuantumTerminalBlockEntity> {

    public QuantumTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.QUANTUM_TERMINAL, QuantumTerminalBlockEntity::tick);
    }

    /**
     * Writes the bindings with the entity's static writeBindings helper, so the client side must
     * read them back with the matching reader in the same order.
     */
    @Override
    protected void writeOpenData(QuantumTerminalBlockEntity be, RegistryFriendlyByteBuf buf) {
        QuantumTerminalBlockEntity.writeBindings(buf, be.getBindings());
    }
}
