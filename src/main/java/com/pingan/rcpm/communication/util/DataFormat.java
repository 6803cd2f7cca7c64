/*
 * Declares an empty public class with no fields or methods.
 */
package com.pingan.rcpm.communication.util;

public class DataFormat {

}
