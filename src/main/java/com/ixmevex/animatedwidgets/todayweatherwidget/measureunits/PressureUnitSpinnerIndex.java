package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import com.ixmevex.animatedwidgets.model.entities.PressureUnit;

/**
 * Pressure unit entries mapped to the indices in the spinners
 */
public enum PressureUnitSpinnerIndex {

    /**
     * Values are spinner positions and must follow the order of R.array.pressure_units. Reordering
     * either one means changing the other.
     */
    MBAR(0),
    HPA(1),
    ATM(2),
    MMHG(3),
    INHG(4),
    KPA(5),
    PSI(6);

    private int value;

    PressureUnitSpinnerIndex(int value) {
        this.value = value;
    }

    /**
     * Converts the spinner index to pressure unit
     *
     * @param position the index of the selected pressure unit
     *                 in the spinner
     * @return the pressure unit that was selected {@link com.ixmevex.animatedwidgets.model.entities.PressureUnit}
     */
    public static PressureUnit toPressureUnit(final int position) {

        // Positions outside 0 to 6 throw IllegalArgumentException here, before the switch. For
        // example, 3 gives MMHG.
        final PressureUnitSpinnerIndex pressureUnitIndex = toSpinnerIndex(position);
        switch (pressureUnitIndex){
            case MBAR:
                return PressureUnit.MBAR;
            case HPA:
                return PressureUnit.HPA;
            case ATM:
                return PressureUnit.ATM;
            case MMHG:
                return PressureUnit.MMHG;
            case INHG:
                return PressureUnit.INHG;
            case KPA:
                return PressureUnit.KPA;
            case PSI:
                return PressureUnit.PSI;
            // Reached only if a constant is added to this enum without a matching case.
            default:
                throw new IllegalArgumentException(
                        "The pressure unit position is invalid: " + String.valueOf(position));
        }
    }

    /**
     * Linear search over the constants. It throws rather than returning null for an unknown
     * position.
     */
    public static PressureUnitSpinnerIndex toSpinnerIndex(final int value) {
        for (PressureUnitSpinnerIndex item : PressureUnitSpinnerIndex.values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException("Invalid pressure unit position.");
    }

    /**
     * Converts the pressure unit to its index in the spinner
     *
     * @param pressureUnit the pressure unit instance
     * @return index of the pressure unit in the spinner
     */
    public static PressureUnitSpinnerIndex toSpinnerIndex(final PressureUnit pressureUnit) {

        // A null unit throws NullPointerException at the switch. A PressureUnit constant without a
        // case here throws IllegalArgumentException.
        switch (pressureUnit){
            case MBAR:
                return MBAR;
            case HPA:
                return HPA;
            case ATM:
                return ATM;
            case MMHG:
                return MMHG;
            case INHG:
                return INHG;
            case KPA:
                return KPA;
            case PSI:
                return PSI;
            default:
                throw new IllegalArgumentException(
                        "The pressure unit is invalid: " + String.valueOf(pressureUnit));
        }
    }

    public int toValue() {
        return value;
    }

}
