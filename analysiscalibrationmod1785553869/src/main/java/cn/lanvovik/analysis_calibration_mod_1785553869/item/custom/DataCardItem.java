package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * 数据卡。
 *
 * 通过 CARD_DATA 数据组件记录分析仪写入的物品与分析参量，校准核心读取它计算额外掉落。
 */
public class DataCardItem extends Item {

    /**
     * One per stack, because each card carries its own stored item and value.
     */
    public DataCardItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flagIn) {
        // Stacks without the component read as blank cards.
        ModDataComponents.CardData data = stack.getOrDefault(
                ModDataComponents.CARD_DATA.get(), ModDataComponents.CardData.EMPTY);
        if (data.storedItem().isEmpty()) {
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.data_card_empty"));
        } else {
            // Four decimals, the size of one analyzer increment (0.0001).
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.data_card_stored",
                    data.storedItem().getHoverName(),
                    String.format("%.4f", data.analysisValue())));
        }
    }
}
