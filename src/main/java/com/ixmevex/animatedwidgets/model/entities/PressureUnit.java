package com.ixmevex.animatedwidgets.model.entities;

/**
 * The possible pressure units.
 */
public enum PressureUnit {
    MBAR(1),
    HPA(2),
    ATM(3),
    MMHG(4),
    INHG(5),
    KPA(6),
    PSI(7);

    /**
     * Numeric code of the unit, the form stored in the settings. toPressureUnit matches on it, so
     * codes must stay unique.
     */
    private int unit;

    PressureUnit(final int unit) {
        this.unit = unit;
    }

    /**
     * Convert a numeric unit code to the enum value of this class.
     *
     * @param pressureUnitAsNumber the numeric code of the unit.
     * @return the pressure unit.
     */
    public static PressureUnit toPressureUnit(final int pressureUnitAsNumber) {
        for (PressureUnit pressureUnit : PressureUnit.values()) {
            if (pressureUnit.unit == pressureUnitAsNumber) {
                return pressureUnit;
            }
        }

        throw new IllegalArgumentException(
                "The pressure unit is not valid: " + pressureUnitAsNumber);
    }

    /**
     * Gets the numeric code of this unit.
     * @return Returns the unit as number.
     */
    public final int toValue() {
        return this.unit;
    }
}
