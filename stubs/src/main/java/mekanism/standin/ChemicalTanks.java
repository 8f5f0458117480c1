// Stand-in for a Mekanism machine's chemical tanks: a fixed number of tanks of one capacity each; a tank holds one chemical.
package mekanism.standin;

import java.util.Arrays;
import mekanism.api.Action;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;

public class ChemicalTanks implements IChemicalHandler {
    private final ChemicalStack[] tanks;
    private final long capacity;

    public ChemicalTanks(int tanks, long capacity) {
        this.tanks = new ChemicalStack[tanks];
        this.capacity = capacity;
        Arrays.fill(this.tanks, ChemicalStack.EMPTY);
    }

    public long getCapacity() {
        return capacity;
    }

    public void setChemicalInTank(int tank, ChemicalStack stack) {
        tanks[tank] = stack;
    }

    @Override
    public int getChemicalTanks() {
        return tanks.length;
    }

    @Override
    public ChemicalStack getChemicalInTank(int tank) {
        return tanks[tank];
    }

    @Override
    public ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action) {
        ChemicalStack held = tanks[tank];
        if (stack.isEmpty() || (!held.isEmpty() && !held.is(stack.getChemical()))) {
            return stack;
        }
        long fits = Math.min(stack.getAmount(), capacity - held.getAmount());
        if (fits <= 0) {
            return stack;
        }
        if (action.execute()) {
            tanks[tank] = stack.copyWithAmount(held.getAmount() + fits);
        }
        return stack.copyWithAmount(stack.getAmount() - fits);
    }

    @Override
    public ChemicalStack extractChemical(int tank, long amount, Action action) {
        ChemicalStack held = tanks[tank];
        long taken = Math.min(Math.max(0, amount), held.getAmount());
        if (taken <= 0) {
            return ChemicalStack.EMPTY;
        }
        if (action.execute()) {
            tanks[tank] = held.copyWithAmount(held.getAmount() - taken);
        }
        return held.copyWithAmount(taken);
    }
}
