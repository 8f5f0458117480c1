/*
 * A plain item with default properties that adds no behaviour of its own.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import net.minecraft.world.item.Item;

/**
 * 注入之血：空注射器抽取的血液，酿造台中加下界之星制成注入合剂（见 ModGameEvents.onRegisterBrewingRecipes）。
 */
public class InjectionBloodItem extends Item {

    public InjectionBloodItem() {
        super(new Properties());
    }
}
