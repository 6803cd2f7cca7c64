/*
 * Represents the straight line y = k*x + b, built either from its slope and intercept or from two
 * points, and evaluates it in both directions.
 */
package com.velvora.impl.szpab.utils;

public class Line {

	private LinePoint pointA;
	private LinePoint pointB;

	/**
	 * k = Yy/Yx
	 */
	public double k;
	/**
	 * b = (y- k*x)
	 */
	public double b;

	/**
	 * Rejects two points that LinePoint.equals treats as the same, since they do not fix a line.
	 */
	public Line(LinePoint pointA, LinePoint pointB) throws Exception {
		this.pointA = pointA;
		this.pointB = pointB;
		if (pointA.equals(pointB)) {
			throw new Exception("构造直线的两个点，不能是同一个点");
		}
		calculateBy2Point(this.pointA, this.pointB);
	}

	/**
	 * Only k and b are set here, so pointA and pointB stay null.
	 */
	public Line(double k, double b) {
		this.k = k;
		this.b = b;
	}

	public void calculateBy2Point(LinePoint pointA, LinePoint pointB) {
		// Example: points (1,2) and (3,6) give k = 4/2 = 2 and b = 6 - 2*3 = 0.
		this.k = (pointB.y - pointA.y) / (pointB.x - pointA.x);
		this.b = pointB.y - this.k * pointB.x;
	};

	public double getX(double pointValue) {
		// Inverse of getY. For k = 2 and b = 1, a value of 7 gives x = 3.
		return (pointValue - this.b) / this.k;
	};

	public double getY(double pointX) {
		return pointX * k + b;
	}

	/**
	 * @return the k
	 */
	public double getK() {
		return k;
	}

	/**
	 * @return the b
	 */
	public double getB() {
		return b;
	}

	/**
	 * @return the pointA
	 */
	public LinePoint getPointA() {
		return pointA;
	}

	/**
	 * @param pointA
	 *            the pointA to set
	 */
	public void setPointA(LinePoint pointA) {
		this.pointA = pointA;
	}

	/**
	 * @return the pointB
	 */
	public LinePoint getPointB() {
		return pointB;
	}

	/**
	 * @param pointB
	 *            the pointB to set
	 */
	public void setPointB(LinePoint pointB) {
		this.pointB = pointB;
	}
	
	/**
	 * Builds the equation text and relies on a negative b printing its own minus sign. For
	 * example, k = 2 and b = -3 give y=2.0x-3.0.
	 */
	public String toString() {
		if (this.k == 0) {
			if (this.b >= 0) {
				return "y=" + this.b;
			} else {
				return "y=" + this.b;
			}
		} else if (this.k != 0 && this.b == 0) {
			if (this.k == 1) {
				return "y=x";
			} else {
				return "y=" + this.k + "x";
			}
		}
		
		// //////////////////// k != 0 , b != 0 //////////////////////////
		if (this.k == 1) {
			if (this.b > 0) {
				return "y=x+" + this.b;
			} else {
				return "y=x" + this.b;
			}
		} else {
			if (this.b > 0) {
				return "y=" + this.k + "x+" + this.b;
			} else {
				return "y=" + this.k + "x" + this.b;
			}
		}
	}
	
	
}
