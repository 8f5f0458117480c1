/*
 * Ties an item to one ElementType, fixed at construction and read through the getter; otherwise it
 * has default item properties.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementType;

import net.minecraft.world.item.Item;

/**
 * 元素核心。
 *
 * 每种元素一个物品（见 ModItems.crystalFor），由元素分析仪产出、元素附着器消耗。
 */
public class ElementCrystalItem extends Item {

    /**
     * Final, so every stack of one item reports the same element.
     */
    private final ElementType elementType;

    public ElementCrystalItem(ElementType elementType) {
        super(new Properties());
        this.elementType = elementType;
    }

    public ElementType getElementType() {
        return elementType;
    }
}
