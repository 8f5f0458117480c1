/*
 * Entry point of the mod: its constructor receives the mod event bus and hands it to each registry
 * holder, so that attachments, data components, creative tabs, items, blocks, fluids, block
 * entities, entity types, menus and mob effects join registration. It then subscribes the
 * capability and payload registration methods as bus listeners.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModCapabilities;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.ModMobEffects;
import cn.lanvovik.analysis_calibration_mod_1785553869.entity.ModEntityTypes;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.ModPayloads;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ModMenuTypes;
import cn.lanvovik.analysis_calibration_mod_1785553869.tab.ModCreativeTabs;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(AnalysisCalibrationMod.MODID)
public class AnalysisCalibrationMod {
    public static final String MODID = "analysis_calibration_mod_1785553869";
    
    public AnalysisCalibrationMod(IEventBus modEventBus, ModContainer modContainer) {
        ModAttachments.register(modEventBus);
        ModDataComponents.DATA_COMPONENTS.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModFluids.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntityTypes.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModMobEffects.register(modEventBus);
        // These two are only subscribed here; the bus calls them later, when it fires the matching
        // registration events, not during this constructor.
        modEventBus.addListener(ModCapabilities::register);
        modEventBus.addListener(ModPayloads::register);
    }
}
