/*
 * Declares a public class that has no fields or methods of its own.
 */
package com.velvora.impl.szpab.ei;

public class CCFQueryService {
}
