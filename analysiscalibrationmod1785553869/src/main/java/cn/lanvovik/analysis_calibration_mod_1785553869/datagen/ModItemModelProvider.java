/*
 * Generates the item model JSON files for the mod's items when data generation runs. Almost every
 * model is a flat sprite: its parent is vanilla item/generated and its single layer0 texture has
 * the same path under the mod's textures/item folder. There are two exceptions. The energy crystal
 * cluster reuses its block texture. The meta energy bucket is the only model built with
 * getBuilder: it uses NeoForge's dynamic fluid container loader, so the fluid drawn in the bucket
 * comes from the registered fluid and no bucket texture is needed.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.datagen;

import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;

import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.loaders.DynamicFluidContainerModelBuilder;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class ModItemModelProvider extends ItemModelProvider {

    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        // The mod id passed here is the namespace that modLoc resolves to and the folder the
        // models are written into, so it must match the id the items are registered under.
        super(output, "analysis_calibration_mod_1785553869", existingFileHelper);
    }

    /**
     * Each named entry creates or reuses the builder for models/item/<name>.json. getBuilder keeps
     * one builder per path, so writing the same name twice edits one model and the later texture
     * call replaces the earlier one.
     */
    @Override
    protected void registerModels() {
        // For example, "data_card" becomes models/item/data_card.json with parent
        // minecraft:item/generated and layer0 pointing to the mod's item/data_card texture. The
        // texture check goes through the existing file helper, so a missing texture file stops
        // data generation.
        withExistingParent("data_card", mcLoc("item/generated")).texture("layer0", modLoc("item/data_card"));
        withExistingParent("creative_data_card", mcLoc("item/generated")).texture("layer0", modLoc("item/creative_data_card"));
        withExistingParent("injection_empty", mcLoc("item/generated")).texture("layer0", modLoc("item/injection_empty"));
        // The three injection entries are separate models, and each one needs its own texture
        // file. They do not share one base sprite.
        withExistingParent("injection_blood", mcLoc("item/generated")).texture("layer0", modLoc("item/injection_blood"));
        withExistingParent("injection_full", mcLoc("item/generated")).texture("layer0", modLoc("item/injection_full"));
        withExistingParent("photo", mcLoc("item/generated")).texture("layer0", modLoc("item/photo"));
        withExistingParent("replicated_photo", mcLoc("item/generated")).texture("layer0", modLoc("item/replicated_photo"));
        // The model name must equal the item's registry path. A model written under any other name
        // is never picked up for the item.
        withExistingParent("ender_binding_photo", mcLoc("item/generated")).texture("layer0", modLoc("item/ender_binding_photo"));
        
        // 校准晶体物品模型
        withExistingParent("wind_crystal", mcLoc("item/generated")).texture("layer0", modLoc("item/wind_crystal"));
        // Each crystal points only to its own texture file. Adding another crystal takes both a
        // line here and a texture file with the same name.
        withExistingParent("fire_crystal", mcLoc("item/generated")).texture("layer0", modLoc("item/fire_crystal"));
        withExistingParent("water_crystal", mcLoc("item/generated")).texture("layer0", modLoc("item/water_crystal"));
        withExistingParent("grass_crystal", mcLoc("item/generated")).texture("layer0", modLoc("item/grass_crystal"));
        withExistingParent("thunder_crystal", mcLoc("item/generated")).texture("layer0", modLoc("item/thunder_crystal"));
        withExistingParent("ice_crystal", mcLoc("item/generated")).texture("layer0", modLoc("item/ice_crystal"));
        withExistingParent("rock_crystal", mcLoc("item/generated")).texture("layer0", modLoc("item/rock_crystal"));
        
        // 绑定器
        withExistingParent("accelerator_binder", mcLoc("item/generated")).texture("layer0", modLoc("item/accelerator_binder"));
        withExistingParent("interaction_binder", mcLoc("item/generated")).texture("layer0", modLoc("item/interaction_binder"));
        withExistingParent("bridge_binder", mcLoc("item/generated")).texture("layer0", modLoc("item/bridge_binder"));
        withExistingParent("wireless_loudspeaker", mcLoc("item/generated")).texture("layer0", modLoc("item/wireless_loudspeaker"));
        
        // 卡片
        withExistingParent("extra_doubling_card", mcLoc("item/generated")).texture("layer0", modLoc("item/extra_doubling_card"));
        withExistingParent("entanglement_card", mcLoc("item/generated")).texture("layer0", modLoc("item/entanglement_card"));

        // item/generated makes the scepter render as a flat held sprite, not in the angled tool
        // pose that item/handheld would give it.
        withExistingParent("pardon_scepter", mcLoc("item/generated")).texture("layer0", modLoc("item/pardon_scepter"));

        withExistingParent("spawner_destroyer", mcLoc("item/generated")).texture("layer0", modLoc("item/spawner_destroyer"));
        
        // 液体桶 (使用 DynamicFluidContainerModel)
        getBuilder("meta_energy_bucket")
                .parent(new ModelFile.UncheckedModelFile("neoforge:item/bucket"))
                .customLoader(DynamicFluidContainerModelBuilder::begin)
                .fluid(ModFluids.META_ENERGY_SOURCE.get())
                .end();

        // 核心物品
        withExistingParent("operation_prime", mcLoc("item/generated")).texture("layer0", modLoc("item/operation_prime"));
        withExistingParent("mirror_selector", mcLoc("item/generated")).texture("layer0", modLoc("item/mirror_selector"));
        withExistingParent("structure_binding_card", mcLoc("item/generated")).texture("layer0", modLoc("item/structure_binding_card"));
        // The seed and the essence are independent models, so changing one texture leaves the
        // other unchanged.
        withExistingParent("myriad_seed", mcLoc("item/generated")).texture("layer0", modLoc("item/myriad_seed"));
        withExistingParent("myriad_essence", mcLoc("item/generated")).texture("layer0", modLoc("item/myriad_essence"));

        // 特性束缚专属
        withExistingParent("rift_metal_ingot", mcLoc("item/generated")).texture("layer0", modLoc("item/rift_metal_ingot"));
        withExistingParent("energy_crystal_shard", mcLoc("item/generated")).texture("layer0", modLoc("item/energy_crystal_shard"));
        withExistingParent("beyond_cause_and_effect", mcLoc("item/generated")).texture("layer0", modLoc("item/beyond_cause_and_effect"));

        // 因果逻辑电路
        withExistingParent("basic_causality_logic_circuit", mcLoc("item/generated")).texture("layer0", modLoc("item/basic_causality_logic_circuit"));
        // The circuit tiers differ only in name and texture path. They share the same
        // item/generated parent.
        withExistingParent("advanced_causality_logic_circuit", mcLoc("item/generated")).texture("layer0", modLoc("item/advanced_causality_logic_circuit"));
        withExistingParent("ultimate_causality_logic_circuit", mcLoc("item/generated")).texture("layer0", modLoc("item/ultimate_causality_logic_circuit"));

        // 能量水晶簇（方块物品的默认图标）
        withExistingParent("energy_crystal_cluster", mcLoc("item/generated")).texture("layer0", modLoc("block/energy_crystal_cluster"));

        // 胶质物品
        withExistingParent("colloid_bottle", mcLoc("item/generated")).texture("layer0", modLoc("item/colloid_bottle"));
        // The bottle and the gun are generated the same way as every other flat item, with no
        // extra layers or overrides.
        withExistingParent("colloid_gun", mcLoc("item/generated")).texture("layer0", modLoc("item/colloid_gun"));

        // 虚空能源水晶
        withExistingParent("void_energy_crystal", mcLoc("item/generated")).texture("layer0", modLoc("item/void_energy_crystal"));

        // 扩展卡
        withExistingParent("speed_upgrade", mcLoc("item/generated")).texture("layer0", modLoc("item/speed_upgrade"));
        // The upgrade cards have a single layer, so any tier or level marking has to be drawn into
        // the texture itself.
        withExistingParent("energy_upgrade", mcLoc("item/generated")).texture("layer0", modLoc("item/energy_upgrade"));

        // 神经元令牌
        withExistingParent("neural_token", mcLoc("item/generated")).texture("layer0", modLoc("item/neural_token"));
    }
}
