/*
 * Declares an empty public class with no fields or methods.
 */
package com.velvora.impl.szpab.interfaces;

public class HttpRequestPost {
}
