package com.velvora.impl.szpab.utils;

/**
 * A point (x, y) of the lines LineUtils fits; LineUtils re-numbers x and sorts by y.
 */
public class LinePoint {
	public double x;
	public double y;
}
