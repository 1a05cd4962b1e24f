/*
 * Decimal division on string inputs, so binary floating-point error enters only at the final
 * conversion to double.
 */
package com.ralrilor.app.paylibrary.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * 精确除法，结果保留 scale 位小数，四舍五入
     */
    public static double div(String dividend, String divisor, int scale) {
        // For example, div("10","3",2) gives 3.33 and div("2","3",2) gives 0.67. A zero divisor
        // throws ArithmeticException, and a malformed string throws NumberFormatException.
        return new BigDecimal(dividend).divide(new BigDecimal(divisor), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
