// Stand-in for Mekanism's ChemicalStack: a chemical (as a holder) and an amount; empty when no chemical or amount <= 0.
package mekanism.api.chemical;

import net.minecraft.core.Holder;

public final class ChemicalStack {
    public static final ChemicalStack EMPTY = new ChemicalStack(null, 0);

    private final Holder<Chemical> chemical;
    private final long amount;

    public ChemicalStack(Holder<Chemical> chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return chemical == null || amount <= 0;
    }

    public Chemical getChemical() {
        // Gives null for EMPTY or for a stack built without a holder, whereas in Mekanism an empty
        // stack gives the empty chemical rather than null.
        return chemical == null ? null : chemical.value();
    }

    public Holder<Chemical> getChemicalHolder() {
        return chemical;
    }

    public long getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public int getChemicalTint() {
        return isEmpty() ? 0xFFFFFF : getChemical().getTint();
    }

    public String getTranslationKey() {
        return isEmpty() ? "" : getChemical().getTranslationKey();
    }

    public ChemicalStack copyWithAmount(long newAmount) {
        return isEmpty() || newAmount <= 0 ? EMPTY : new ChemicalStack(chemical, newAmount);
    }

    /** Same chemical (amounts aside). */
    public boolean is(Chemical other) {
        return !isEmpty() && getChemical() == other;
    }

    @Override
    public String toString() {
        return isEmpty() ? "ChemicalStack[empty]" : amount + " " + getChemical();
    }
}
