/*
 * Shifts BigDecimal amounts by powers of ten: a Unit holds 10 to its factor, toWei multiplies by
 * it and fromWei divides. Dividing by a power of ten always terminates, so the exact quotient
 * comes back; for example, 1234 with factor 3 gives 1.234. The String overloads throw
 * NumberFormatException on non-numeric text.
 */
package org.valdara.ValdaraUtils;

import java.math.BigDecimal;

/**
 * 精度计算
 */
public class DecimalConvert {

    private DecimalConvert() {}

    public static BigDecimal fromWei(String number, Unit unit) {
        return fromWei(new BigDecimal(number), unit);
    }

    public static BigDecimal fromWei(BigDecimal seal, Unit unit) {
        return seal.divide(unit.getWeiFactor());
    }

    public static BigDecimal toWei(String number, Unit unit) {
        return toWei(new BigDecimal(number), unit);
    }

    public static BigDecimal toWei(BigDecimal number, Unit unit) {
        return number.multiply(unit.getWeiFactor());
    }

    public static class Unit {

        private String name;
        private BigDecimal weiFactor;

        public Unit(String name, int factor) {
            this.name = name;
            this.weiFactor = BigDecimal.TEN.pow(factor);
        }

        public BigDecimal getWeiFactor() {
            return weiFactor;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
