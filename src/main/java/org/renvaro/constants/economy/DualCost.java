/*
 * Holds a fixed price made of a resource-point amount and a money amount, both set once by the
 * constructor and only read afterwards.
 */
package org.renvaro.constants.economy;

/**
 * A price in resource points and money together.
 */
public final class DualCost {
    private final double resourcePoints, money;

    /**
     * Neither amount is checked, so zero or negative values are kept as given.
     */
    public DualCost(double resourcePoints, double money) {
        this.resourcePoints = resourcePoints;
        this.money = money;
    }

    public double getResourcePoints() {
        return resourcePoints;
    }

    public double getMoney() {
        return money;
    }

    @Override
    public String toString() {
        return "DualCost[resourcePoints=" + resourcePoints + ", money=" + money + ']';
    }
}
