/*
 * Empty class that declares no fields or methods.
 */
package com.velvora.web.service.imp.reqresheadobject;

public class RequsetHeadObject {
	
}
