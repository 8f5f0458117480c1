/*
 * Defines an item with default properties and no behaviour of its own, so it stacks as usual.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import net.minecraft.world.item.Item;

/**
 * 胶状体瓶：胶状质量枪的弹药。
 *
 * <p>另一只手持枪右键时，每瓶为枪充能 1 单位并返还一个玻璃瓶（见 ColloidGunItem.use）。</p>
 */
public class ColloidBottleItem extends Item {

    public ColloidBottleItem() {
        super(new Properties());
    }
}
