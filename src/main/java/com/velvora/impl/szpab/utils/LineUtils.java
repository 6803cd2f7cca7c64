/*
 * Static helpers for arrays of LinePoint: sorting by the y field, renumbering the x field,
 * trimming points from the ends and taking a minimum from lines through the remaining points.
 * Sorting and renumbering change the caller's array and points in place and return the same array,
 * so callers see those changes.
 */
package com.velvora.impl.szpab.utils;

public class LineUtils {

	/**
	 * <pre>
	 * 计算最小值
	 * 算法：
	 * 按照y值大小，对坐标排序,y值最小的x,向y值最大的坐标画直线，算出每条直线的 (x=坐标个数+1)/2 对应的值(y0,y1,y2,y3...对应Line1,Line2,Line3..)
	 * 然后找出其中的最小值，这个值就是（x=坐标个数+1）/2 的 最小的y值
	 * </pre>
	 * @param pointArray
	 * @throws Exception 
	 */
	public static double calculateMinLineValue(LinePoint[] pointArray) throws Exception {
		System.out.println("pointArray 0:" + printPointArray(pointArray));
		
		// After these two calls the caller's array is reordered by y and its points carry x values
		// 1 to n.
		pointArray = sortLinePointByY(pointArray);
		System.out.println("sort 1:" + printPointArray(pointArray));
		
		pointArray = resetXforLinePoint(pointArray);
		System.out.println("resetX 1:" + printPointArray(pointArray));
		
		LinePoint[] innerPoints = removeBeginAndEndPoint(pointArray);
		System.out.println("remove 2:" + printPointArray(innerPoints));
		
		// x 取全部坐标个数（含被移除的首尾点）
		int x = pointArray.length + 1;
		
		// Each line runs from the lowest remaining point to one of the others and is read at
		// (n+1)/2. With 5 points, 3 remain after trimming, giving two lines, each read at 3.0.
		// Three points leave y empty and getMinValue throws, and fewer than three make
		// removeBeginAndEndPoint throw.
		double[] y = new double[innerPoints.length - 1];
		for (int i = 0; i < y.length; i++) {
			Line line = new Line(innerPoints[0], innerPoints[i + 1]);
			System.out.println(line.toString());
			y[i] = line.getY((double) x / 2.0D);
		}
		return getMinValue(y);
	}
	
	/**
	 * 返回double数组中最小值
	 * @param array
	 */
	public static double getMinValue(double[] array) {
		// An empty array throws on array[0]. When values tie, the first one is kept.
		double minValue = array[0];
		for (int i = 1; i < array.length; i++) {
			if (minValue > array[i]) {
				minValue = array[i];
			}
		}
		return minValue;
	}
	
	/**
	 * 按照y值大小，对坐标排序
	 * @param pointArray
	 * @return LinePoint[]
	 */
	public static LinePoint[] sortLinePointByY(LinePoint[] pointArray){
		// Exchange sort in ascending order of y, O(n^2). It is not stable, so points with equal y
		// can change their relative order.
		for (int i = 0; i < pointArray.length - 1; i++) {
			for (int j = i + 1; j < pointArray.length; j++) {
				if (pointArray[i].y > pointArray[j].y) {
					LinePoint tempPoint = pointArray[i];
					pointArray[i] = pointArray[j];
					pointArray[j] = tempPoint;
				}
			}
		}
		return pointArray;
	}
	
	/**
	 * 移除坐标数组中的首尾两个元素（y值最小，y值最大)
	 * @param pointArray
	 * @return LinePoint[]
	 */
	public static LinePoint[] removeBeginAndEndPoint(LinePoint[] pointArray) {
		// Drops the first and last entries in their current order without sorting, which is why
		// calculateMinLineValue sorts first.
		LinePoint[] points = new LinePoint[pointArray.length - 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = pointArray[i + 1];
		}
		return points;
	}
	
	/**
	 * 一头一尾各移   1   个点
	 * @param pointArray
	 */
	public static LinePoint[] removeExtremePoint(LinePoint[] pointArray) {
		return removeExtremePoint(pointArray, 1, 1);
	}
	
	/**
	 * 一头一尾各移    count   个点
	 * @param pointArray
	 * @param count 移除次数
	 */
	public static LinePoint[] removeExtremePoint(LinePoint[] pointArray, int count) {
		return removeExtremePoint(pointArray, count, count);
	}
	
	/**
	 * 开头点移除次数  headCount，结尾点移除次数  endCount
	 * 可以不一样，自由搭配
	 * @param pointArray
	 * @param headCount
	 * @param endCount
	 */
	public static LinePoint[] removeExtremePoint(LinePoint[] pointArray, int headCount, int endCount) {
		// Sorts the caller's array first. Example: 6 points with headCount 1 and endCount 2 keep
		// sorted positions 1 to 3.
		pointArray = sortLinePointByY(pointArray);
		LinePoint[] points = new LinePoint[pointArray.length - (headCount + endCount)];
		for (int i = 0; i < points.length; i++) {
			points[i] = pointArray[i + headCount];
		}
		return points;
	}
	
	/**
	 * Overwrites each point's x with its position plus one, in current array order.
	 */
	public static LinePoint[] resetXforLinePoint(LinePoint[] pointArray) {
		for(int i = 0; i < pointArray.length; i++) {
			pointArray[i].x = i + 1;
		}
		return pointArray;
	}
	
	/**
	 * 以seed为起始点，每位偏移offset
	 */
	public static LinePoint[] resetXforLinePoint(LinePoint[] pointArray, int seed, int offset){
		for(int i = 0; i < pointArray.length; i ++){
			// Example: seed 10 and offset 5 give x values 10, 15, 20.
			pointArray[i].x = (seed + i * offset);
		}
		return pointArray;
	}
	
	
	public static String printPointArray(LinePoint[] pointArray){
		String rst = "";
		for(int i = 0; i < pointArray.length; i ++){
			rst += "(" + pointArray[i].x + "," + pointArray[i].y +")" + " ";
		}
		return rst;
	}
	
	
}
