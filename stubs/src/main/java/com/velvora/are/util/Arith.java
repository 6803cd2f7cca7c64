/* Stand-in for the platform's exact decimal arithmetic (com.velvora.are.util.Arith): doubles added, subtracted,
 * multiplied, divided and rounded through BigDecimal (half up). */
package com.velvora.are.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Arith {
	private static final int DIV_SCALE = 10;

	public static double add(double a, double b) {
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double sub(double a, double b) {
		return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double mul(double a, double b) {
		return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
	}

	public static double div(double a, double b) {
		return div(a, b, DIV_SCALE);
	}

	public static double div(double a, double b, int scale) {
		return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static double round(double v, int scale) {
		return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
