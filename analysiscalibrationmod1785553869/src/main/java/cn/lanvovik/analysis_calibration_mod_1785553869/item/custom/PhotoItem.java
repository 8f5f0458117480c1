/*
 * Plain item with no behaviour of its own, stacking to 64.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import net.minecraft.world.item.Item;

/**
 * 照片物品。
 */
public class PhotoItem extends Item {

    public PhotoItem() {
        super(new Properties().stacksTo(64));
    }
}
