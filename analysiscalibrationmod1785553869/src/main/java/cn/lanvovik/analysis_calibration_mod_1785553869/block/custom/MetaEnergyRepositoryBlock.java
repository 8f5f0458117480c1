package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MetaEnergyRepositoryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The repository has no tick and no loot table. When broken it drops its own item with the whole
 * storage in META_ENERGY_REPO_DATA, which MetaEnergyRepositoryBlockItem restores on placing.
 */
public class MetaEnergyRepositoryBlock extends AbstractMachineBlock<MetaEnergyRepositoryBlockEntity> {

    public MetaEnergyRepositoryBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.META_ENERGY_REPOSITORY, null);
    }

    @Override
    protected void dropContents(MetaEnergyRepositoryBlockEntity be) {
        ItemStack drop = new ItemStack(ModItems.META_ENERGY_REPOSITORY.get());
        drop.set(ModDataComponents.META_ENERGY_REPO_DATA.get(),
                new ModDataComponents.RepositoryData(be.saveStorage(be.getLevel().registryAccess())));
        // popResource spawns nothing on the client.
        Block.popResource(be.getLevel(), be.getBlockPos(), drop);
    }
}
