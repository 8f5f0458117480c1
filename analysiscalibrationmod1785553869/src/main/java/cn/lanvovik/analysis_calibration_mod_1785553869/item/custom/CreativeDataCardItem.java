/*
 * Defines an item with default properties and no behaviour of its own, so it stacks as usual.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import net.minecraft.world.item.Item;

/**
 * 创造数据卡。
 *
 * 放入分析仪材料槽时，把已记录物品的数据卡直接填满到分析参量上限，随后被消耗（见 AnalyzerBlockEntity）。
 */
public class CreativeDataCardItem extends Item {

    public CreativeDataCardItem() {
        super(new Properties());
    }
}
