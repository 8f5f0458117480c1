/*
 * Declares every item of the mod in one NeoForge DeferredRegister under the
 * analysis_calibration_mod_1785553869 namespace, and keeps a DeferredItem handle per entry for the
 * rest of the code to resolve later. Most entries go through registerItem, which just forwards to
 * ITEMS.register; the bucket and the two block items call ITEMS.register directly, with the same
 * result. No item object is built when this class loads. Each supplier runs only when the item
 * registry is filled, which is why suppliers may call get() on fluid and block holders. crystalFor
 * maps an ElementType back to the matching crystal holder.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.AcceleratorBinderItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.BeyondCauseAndEffectItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.BridgeBinderItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ColloidBlockItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ColloidBottleItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ColloidGunItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.CreativeDataCardItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.DataCardItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ElementCrystalItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.EnderBindingPhotoItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ExtraDoublingCardItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.InjectionBloodItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.InjectionEmptyItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.InjectionFullItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.InteractionBinderItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MetaEnergyRepositoryBlockItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MirrorSelectorItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MyriadEssenceItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MyriadSeedItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.PardonScepterItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.PhotoItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ReplicatedPhotoItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.SpawnerDestroyerItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.StructureBindingCardItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.WirelessLoudspeakerItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementType;

import java.util.function.Supplier;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state. The fields below are initialised in textual order when the class is
 * first used, and that order matters because every registration call reads ITEMS.
 */
public class ModItems {
    /**
     * Must stay the first field, because the static initialisers below call registerItem, which
     * uses ITEMS. Declaring it lower would leave it null at that point and throw
     * NullPointerException while the class loads. Entries only come into being once ITEMS is
     * registered with the mod event bus.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("analysis_calibration_mod_1785553869");

    // 数据卡与注射器
    public static final DeferredItem<DataCardItem> DATA_CARD =
            registerItem("data_card", DataCardItem::new);
    /**
     * The constructor references here and below are used as a Supplier, so each such item class
     * needs a no-argument constructor. A class that takes arguments must be wrapped in a lambda,
     * as the crystals and the seed are.
     */
    public static final DeferredItem<CreativeDataCardItem> CREATIVE_DATA_CARD =
            registerItem("creative_data_card", CreativeDataCardItem::new);
    public static final DeferredItem<InjectionEmptyItem> INJECTION_EMPTY =
            registerItem("injection_empty", InjectionEmptyItem::new);
    public static final DeferredItem<InjectionBloodItem> INJECTION_BLOOD =
            registerItem("injection_blood", InjectionBloodItem::new);
    /**
     * Registry names must be unique within the namespace. DeferredRegister rejects a second
     * registration of an existing name, such as another "injection_full", at the register call, so
     * the error surfaces during class loading.
     */
    public static final DeferredItem<InjectionFullItem> INJECTION_FULL =
            registerItem("injection_full", InjectionFullItem::new);

    // 照片
    public static final DeferredItem<PhotoItem> PHOTO =
            registerItem("photo", PhotoItem::new);
    /**
     * Separate registry entries never stack with each other, so a photo and a replicated photo
     * stay distinct in inventories even if their classes behave alike.
     */
    public static final DeferredItem<ReplicatedPhotoItem> REPLICATED_PHOTO =
            registerItem("replicated_photo", ReplicatedPhotoItem::new);

    // 末影绑定照片
    public static final DeferredItem<EnderBindingPhotoItem> ENDER_BINDING_PHOTO =
            registerItem("ender_binding_photo", EnderBindingPhotoItem::new);

    // 元素核心
    public static final DeferredItem<ElementCrystalItem> WIND_CRYSTAL =
            registerItem("wind_crystal", () -> new ElementCrystalItem(ElementType.WIND));
    /**
     * The seven crystals share ElementCrystalItem and differ only in the ElementType passed to its
     * constructor. The crystalFor method relies on each field here being built with the constant
     * of the same name.
     */
    public static final DeferredItem<ElementCrystalItem> FIRE_CRYSTAL =
            registerItem("fire_crystal", () -> new ElementCrystalItem(ElementType.FIRE));
    public static final DeferredItem<ElementCrystalItem> WATER_CRYSTAL =
            registerItem("water_crystal", () -> new ElementCrystalItem(ElementType.WATER));
    /**
     * Each crystal has its own registry name, so crafting and lookups can tell them apart even
     * though they share one class.
     */
    public static final DeferredItem<ElementCrystalItem> GRASS_CRYSTAL =
            registerItem("grass_crystal", () -> new ElementCrystalItem(ElementType.GRASS));
    public static final DeferredItem<ElementCrystalItem> THUNDER_CRYSTAL =
            registerItem("thunder_crystal", () -> new ElementCrystalItem(ElementType.THUNDER));
    public static final DeferredItem<ElementCrystalItem> ICE_CRYSTAL =
            registerItem("ice_crystal", () -> new ElementCrystalItem(ElementType.ICE));
    public static final DeferredItem<ElementCrystalItem> ROCK_CRYSTAL =
            registerItem("rock_crystal", () -> new ElementCrystalItem(ElementType.ROCK));

    // 加速绑定器
    public static final DeferredItem<AcceleratorBinderItem> ACCELERATOR_BINDER =
            registerItem("accelerator_binder", AcceleratorBinderItem::new);

    // 交互绑定器
    public static final DeferredItem<InteractionBinderItem> INTERACTION_BINDER =
            registerItem("interaction_binder", InteractionBinderItem::new);

    // 无线扩音器
    public static final DeferredItem<WirelessLoudspeakerItem> WIRELESS_LOUDSPEAKER =
            registerItem("wireless_loudspeaker", WirelessLoudspeakerItem::new);

    // 额外倍增卡
    public static final DeferredItem<ExtraDoublingCardItem> EXTRA_DOUBLING_CARD =
            registerItem("extra_doubling_card", ExtraDoublingCardItem::new);

    // 纠缠卡
    public static final DeferredItem<Item> ENTANGLEMENT_CARD =
            registerItem("entanglement_card", () -> new Item(new Item.Properties()));

    // 赦免权杖
    public static final DeferredItem<PardonScepterItem> PARDON_SCEPTER =
            registerItem("pardon_scepter", PardonScepterItem::new);

    // 刷怪笼破坏器
    public static final DeferredItem<SpawnerDestroyerItem> SPAWNER_DESTROYER =
            registerItem("spawner_destroyer", SpawnerDestroyerItem::new);

    // 元能量源流体桶
    public static final DeferredItem<BucketItem> META_ENERGY_BUCKET =
            ITEMS.register("meta_energy_bucket",
                    () -> new BucketItem(ModFluids.META_ENERGY_SOURCE.get(),
                            new Item.Properties().stacksTo(1).craftRemainder(Items.BUCKET)));

    // 素材：操作素数
    public static final DeferredItem<Item> OPERATION_PRIME =
            registerItem("operation_prime", () -> new Item(new Item.Properties()));

    // 镜面信道选择器
    public static final DeferredItem<MirrorSelectorItem> MIRROR_SELECTOR =
            registerItem("mirror_selector", MirrorSelectorItem::new);

    // 桥梁绑定器
    public static final DeferredItem<BridgeBinderItem> BRIDGE_BINDER =
            registerItem("bridge_binder", BridgeBinderItem::new);

    // 结构绑定卡
    public static final DeferredItem<StructureBindingCardItem> STRUCTURE_BINDING_CARD =
            registerItem("structure_binding_card", StructureBindingCardItem::new);

    // 千恒子实（种子）和全播精华
    public static final DeferredItem<MyriadSeedItem> MYRIAD_SEED =
            registerItem("myriad_seed", () -> new MyriadSeedItem(ModBlocks.MYRIAD_CROP.get()));
    /**
     * This entry needs no block, unlike MYRIAD_SEED just above. The seed's supplier reads
     * ModBlocks.MYRIAD_CROP when it runs, so it depends on the block registry having been filled
     * before the item registry.
     */
    public static final DeferredItem<MyriadEssenceItem> MYRIAD_ESSENCE =
            registerItem("myriad_essence", MyriadEssenceItem::new);

    // 裂隙金属锭
    public static final DeferredItem<Item> RIFT_METAL_INGOT =
            registerItem("rift_metal_ingot", () -> new Item(new Item.Properties()));

    // 能量晶体碎片
    public static final DeferredItem<Item> ENERGY_CRYSTAL_SHARD =
            registerItem("energy_crystal_shard", () -> new Item(new Item.Properties()));

    // 超越因果效应
    public static final DeferredItem<BeyondCauseAndEffectItem> BEYOND_CAUSE_AND_EFFECT =
            registerItem("beyond_cause_and_effect", () -> new BeyondCauseAndEffectItem(new Item.Properties()));

    // 基础因果逻辑回路
    public static final DeferredItem<Item> BASIC_CAUSALITY_LOGIC_CIRCUIT =
            registerItem("basic_causality_logic_circuit", () -> new Item(new Item.Properties()));

    // 进阶因果逻辑回路
    public static final DeferredItem<Item> ADVANCED_CAUSALITY_LOGIC_CIRCUIT =
            registerItem("advanced_causality_logic_circuit", () -> new Item(new Item.Properties()));

    // 终极因果逻辑回路
    public static final DeferredItem<Item> ULTIMATE_CAUSALITY_LOGIC_CIRCUIT =
            registerItem("ultimate_causality_logic_circuit", () -> new Item(new Item.Properties()));

    // 胶体瓶
    public static final DeferredItem<ColloidBottleItem> COLLOID_BOTTLE =
            registerItem("colloid_bottle", ColloidBottleItem::new);

    // 胶体枪
    public static final DeferredItem<ColloidGunItem> COLLOID_GUN =
            registerItem("colloid_gun", ColloidGunItem::new);

    // 胶体方块物品
    public static final DeferredItem<ColloidBlockItem> COLLOID_BLOCK =
            ITEMS.register("colloid_block",
                    () -> new ColloidBlockItem(ModBlocks.COLLOID_BLOCK.get()));

    // 虚空能量结晶
    public static final DeferredItem<Item> VOID_ENERGY_CRYSTAL =
            registerItem("void_energy_crystal", () -> new Item(new Item.Properties()));

    // 速度升级
    public static final DeferredItem<Item> SPEED_UPGRADE =
            registerItem("speed_upgrade", () -> new Item(new Item.Properties()));

    // 能量升级
    public static final DeferredItem<Item> ENERGY_UPGRADE =
            registerItem("energy_upgrade", () -> new Item(new Item.Properties()));

    // 神经令牌
    public static final DeferredItem<Item> NEURAL_TOKEN =
            registerItem("neural_token", () -> new Item(new Item.Properties()));

    // 元能量资源库
    public static final DeferredItem<MetaEnergyRepositoryBlockItem> META_ENERGY_REPOSITORY =
            ITEMS.register("meta_energy_repository",
                    () -> new MetaEnergyRepositoryBlockItem(ModBlocks.META_ENERGY_REPOSITORY.get()));

    /**
     * Generic so that the returned handle keeps the concrete item type. For example,
     * registerItem("photo", PhotoItem::new) yields DeferredItem<PhotoItem>, and callers get a
     * PhotoItem from get() without a cast. It adds nothing beyond ITEMS.register, and like it, it
     * can only be called before the register fires.
     */
    public static <T extends Item> DeferredItem<T> registerItem(String name, Supplier<T> itemSupplier) {
        return ITEMS.register(name, itemSupplier);
    }

    /**
     * Returns the holder rather than the item, so it can be called before registration, but
     * calling get() on the result before the item registry is filled fails. Example:
     * crystalFor(ElementType.ICE) returns ICE_CRYSTAL, whose item was built with ElementType.ICE,
     * so type and crystal round-trip.
     */
    public static DeferredItem<ElementCrystalItem> crystalFor(ElementType type) {
        // A switch expression over an enum with no default compiles only when every constant is
        // covered, so these seven cases are all of ElementType, and a new constant must get a case
        // here. A null type throws NullPointerException.
        return switch (type) {
            // Each arm must agree with the ElementType given in the matching field's supplier
            // above. Swapping two arms would still compile but would return the wrong crystal.
            case WIND     -> WIND_CRYSTAL;
            case FIRE     -> FIRE_CRYSTAL;
            case WATER    -> WATER_CRYSTAL;
            case GRASS    -> GRASS_CRYSTAL;
            case THUNDER  -> THUNDER_CRYSTAL;
            case ICE      -> ICE_CRYSTAL;
            case ROCK     -> ROCK_CRYSTAL;
        };
    }
}
