/*
 * Empty class; BISInstance loads its properties resource through this class.
 */
package com.velvora.bis.middle;

public class BaseSAO {
	
}
