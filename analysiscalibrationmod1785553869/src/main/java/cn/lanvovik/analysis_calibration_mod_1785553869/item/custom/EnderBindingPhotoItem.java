package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import net.minecraft.world.item.Item;

/**
 * 末影绑定照片：照相复制机以照片 + 末影珍珠制得。
 */
public class EnderBindingPhotoItem extends Item {

    /**
     * Stacks to 64 like the plain photo.
     */
    public EnderBindingPhotoItem() {
        super(new Properties().stacksTo(64));
    }
}
