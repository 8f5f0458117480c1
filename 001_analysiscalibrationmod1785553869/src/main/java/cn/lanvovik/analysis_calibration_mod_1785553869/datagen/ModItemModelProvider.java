/*
 * Generates item model JSON files for the mod's items. Nearly every model is a flat sprite: a
 * child of vanilla item/generated whose layer0 points at textures/item/ with the same name, and
 * one loop produces the seven element crystals from their names. Two cases differ. The wireless
 * loudspeaker borrows the loudspeaker block texture. The meta energy bucket uses the NeoForge
 * dynamic fluid container loader on the neoforge:item/bucket parent, so its contents are drawn
 * from the META_ENERGY_SOURCE fluid instead of a fixed texture.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.datagen;

import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;

import net.minecraft.data.PackOutput;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.loaders.DynamicFluidContainerModelBuilder;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/**
 * The first argument of each builder call becomes the model file name, which the game matches
 * against the item's registry name, so a typo leaves that item without a model.
 */
public class ModItemModelProvider extends ItemModelProvider {

    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        // modLoc paths below resolve under this namespace, while mcLoc resolves under minecraft.
        super(output, "analysis_calibration_mod_1785553869", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        // texture() checks the path with the existing-file helper, so generation fails if
        // textures/item/data_card.png is not among the known resources.
        withExistingParent("data_card", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/data_card"));

        withExistingParent("creative_data_card", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/creative_data_card"));

        withExistingParent("injection_empty", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/injection_empty"));

        withExistingParent("injection_blood", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/injection_blood"));

        withExistingParent("injection_full", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/injection_full"));

        withExistingParent("photo", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/photo"));

        withExistingParent("replicated_photo", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/replicated_photo"));

        withExistingParent("ender_binding_photo", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/ender_binding_photo"));

        // 元素晶体
        for (String element : new String[]{"wind_crystal", "fire_crystal", "water_crystal", "grass_crystal", "thunder_crystal", "ice_crystal", "rock_crystal"}) {
            // The crystal name serves as both model name and texture path, so each of the seven
            // needs an item texture with exactly that name, for example item/fire_crystal.
            withExistingParent(element, mcLoc("item/generated"))
                    .texture("layer0", modLoc("item/" + element));
        }

        withExistingParent("accelerator_binder", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/accelerator_binder"));

        withExistingParent("interaction_binder", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/interaction_binder"));

        // Points into the block texture folder, so this item needs no texture of its own.
        withExistingParent("wireless_loudspeaker", mcLoc("item/generated"))
                .texture("layer0", modLoc("block/loudspeaker"));

        // 额外倍化卡
        withExistingParent("extra_doubling_card", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/extra_doubling_card"));

        // 纠缠卡
        withExistingParent("entanglement_card", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/entanglement_card"));

        // 赦免权杖
        withExistingParent("pardon_scepter", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/pardon_scepter"));

        // 刷怪笼销毁者
        withExistingParent("spawner_destroyer", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/spawner_destroyer"));

        // 元能源桶
        getBuilder("meta_energy_bucket")
                .parent(new ModelFile.UncheckedModelFile("neoforge:item/bucket"))
                .customLoader(DynamicFluidContainerModelBuilder::begin)
                .fluid((Fluid) ModFluids.META_ENERGY_SOURCE.get())
                .end();

        withExistingParent("operation_prime", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/operation_prime"));

        withExistingParent("mirror_selector", mcLoc("item/generated"))
                .texture("layer0", modLoc("item/mirror_selector"));
    }
}
