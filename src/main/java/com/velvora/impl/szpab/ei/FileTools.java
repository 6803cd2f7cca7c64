/*
 * Empty class with no members.
 */
package com.velvora.impl.szpab.ei;

public class FileTools {
}
