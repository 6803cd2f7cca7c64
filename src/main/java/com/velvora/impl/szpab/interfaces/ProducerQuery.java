/*
 * Declares an empty class with no fields or methods.
 */
package com.velvora.impl.szpab.interfaces;

public class ProducerQuery {

}
