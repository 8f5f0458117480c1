package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import net.minecraft.world.item.Item;

/**
 * 复制照片：照相复制机以照片 + 下界之星制得。
 */
public class ReplicatedPhotoItem extends Item {

    /**
     * Stacks to 64 like the plain photo.
     */
    public ReplicatedPhotoItem() {
        super(new Properties().stacksTo(64));
    }
}
