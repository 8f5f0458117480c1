/*
 * Acts as the mod's entry point, which NeoForge constructs with the mod event bus and the mod
 * container. It registers the config with the container and hands each deferred register to the
 * bus, so blocks, items, fluids, block entities, entity types, menus, recipes, effects,
 * attachments, data components and creative tabs are created during registration. Capabilities and
 * network payloads are not deferred registers; they are added as listeners that run when their
 * registration events fire on the same bus.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModCapabilities;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.config.LegionWarConfig;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.ModMobEffects;
import cn.lanvovik.analysis_calibration_mod_1785553869.entity.ModEntityTypes;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.ModPayloads;
import cn.lanvovik.analysis_calibration_mod_1785553869.recipe.ModRecipes;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ModMenuTypes;
import cn.lanvovik.analysis_calibration_mod_1785553869.tab.ModCreativeTabs;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(AnalysisCalibrationMod.MODID)
public class AnalysisCalibrationMod {
    public static final String MODID = "analysis_calibration_mod_1785553869";

    public AnalysisCalibrationMod(IEventBus modEventBus, ModContainer modContainer) {
        // The config is bound to the mod container rather than the event bus.
        LegionWarConfig.register(modContainer);
        ModAttachments.register(modEventBus);
        ModDataComponents.DATA_COMPONENTS.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModFluids.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntityTypes.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModRecipes.register(modEventBus);
        ModMobEffects.register(modEventBus);
        // These method references are called later by the bus with the capability and payload
        // registration events, not during this constructor.
        modEventBus.addListener(ModCapabilities::register);
        modEventBus.addListener(ModPayloads::register);
    }
}
