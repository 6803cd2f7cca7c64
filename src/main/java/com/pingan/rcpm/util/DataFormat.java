/*
 * Declares an empty class with no fields or methods.
 */
package com.pingan.rcpm.util;

public class DataFormat {

}
