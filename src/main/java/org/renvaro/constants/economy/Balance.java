package org.renvaro.constants.economy;

/**
 * An amount held by a group, such as its bank money or its resource points. Amounts are taken as any
 * number so that both Java and Kotlin callers can pass ints, longs and doubles.
 */
public class Balance {
    private double amount;

    public Balance() {
        this(0);
    }

    public Balance(double amount) {
        this.amount = amount;
    }

    public double get() {
        return amount;
    }

    public void set(Number amount) {
        // Stored as a double, so whole numbers above 2^53 lose precision.
        this.amount = amount.doubleValue();
    }

    /**
     * Whether at least the given amount is held.
     */
    public boolean has(Number amount) {
        // Holding exactly the amount counts as having it.
        return this.amount >= amount.doubleValue();
    }

    /**
     * Adds the amount; a negative amount takes from the balance.
     */
    public void add(Number amount) {
        // No bound is kept, so the amount can go below zero; call has first where that matters.
        this.amount += amount.doubleValue();
    }

    public void subtract(Number amount) {
        this.amount -= amount.doubleValue();
    }

    /**
     * Kotlin's {@code -=} on a balance.
     */
    public void minusAssign(Number amount) {
        subtract(amount);
    }

    @Override
    public String toString() {
        return "Balance[" + amount + ']';
    }
}
