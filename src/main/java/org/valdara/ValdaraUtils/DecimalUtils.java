/*
 * Scales BigDecimal values up or down by a named power of ten using exact arithmetic.
 */
package org.valdara.ValdaraUtils;

import java.math.BigDecimal;

public class DecimalUtils {

    public static class DecimalUnit {
        private String name;
        private BigDecimal scale;
        //1:10 2:100
        public DecimalUnit(String name, int powerOfTen) {
            this.name = name;
            this.scale = BigDecimal.TEN.pow(powerOfTen);
        }

        public BigDecimal getScale() {
            return scale;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Throws NumberFormatException when d is not a decimal string.
     */
    public static BigDecimal divide(String d, DecimalUnit unit) {
        return divide(new BigDecimal(d), unit);
    }

    public static BigDecimal divide(BigDecimal d, DecimalUnit unit) {
        // Exact division cannot fail with a power-of-ten divisor: "12345" with power 2 gives
        // 123.45.
        return d.divide(unit.getScale());
    }

    public static BigDecimal multiply(String d, DecimalUnit unit) {
        return multiply(new BigDecimal(d), unit);
    }

    public static BigDecimal multiply(BigDecimal d, DecimalUnit unit) {
        // Keeps the input's scale, so 1.5 with power 3 gives 1500.0.
        return d.multiply(unit.getScale());
    }
}
