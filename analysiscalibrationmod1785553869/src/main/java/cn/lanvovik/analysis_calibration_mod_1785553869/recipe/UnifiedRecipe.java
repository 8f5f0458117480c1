/*
 * Groups the inputs and outputs of one operation as resource stacks, with helpers to detect gas
 * use and multiple outputs.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.recipe;

import java.util.List;

/**
 * 统一配方——聚合同一操作的所有输入/输出资源流（物品+流体+气体）。
 */
public record UnifiedRecipe(List<ResourceStack> inputs, List<ResourceStack> outputs) {

    /** 是否涉及化学品资源 */
    public boolean usesChemicals() {
        for (var r : inputs) if (r.type() == ResourceStack.Type.GAS) return true;
        for (var r : outputs) if (r.type() == ResourceStack.Type.GAS) return true;
        return false;
    }

    /** 是否有多个输出 */
    public boolean hasMultipleOutputs() {
        // Counts stacks of every kind, empty ones included.
        return outputs.size() > 1;
    }
}
