// Stand-in for Mekanism's IChemicalHandler: chemical tanks; insert/extract by stack go through the tanks in order.
package mekanism.api.chemical;

import mekanism.api.Action;

public interface IChemicalHandler {
    int getChemicalTanks();

    ChemicalStack getChemicalInTank(int tank);

    /** Returns what did not fit. */
    ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action);

    /** Returns what was taken. */
    ChemicalStack extractChemical(int tank, long amount, Action action);

    /** Offers the stack to each tank in turn; returns what did not fit. */
    default ChemicalStack insertChemical(ChemicalStack stack, Action action) {
        ChemicalStack rest = stack;
        for (int t = 0; t < getChemicalTanks() && !rest.isEmpty(); t++) {
            rest = insertChemical(t, rest, action);
        }
        return rest;
    }

    /** Takes the stack's chemical from the tanks holding it, up to the stack's amount; returns what was taken. */
    default ChemicalStack extractChemical(ChemicalStack stack, Action action) {
        if (stack.isEmpty()) {
            return ChemicalStack.EMPTY;
        }
        long taken = 0;
        for (int t = 0; t < getChemicalTanks() && taken < stack.getAmount(); t++) {
            if (getChemicalInTank(t).is(stack.getChemical())) {
                taken += extractChemical(t, stack.getAmount() - taken, action).getAmount();
            }
        }
        return stack.copyWithAmount(taken);
    }
}
