/*
 * Stand-in for the platform's display-template save handler of the web layer (com.velvora.awe.dw.handler.impl.CommonHandler):
 * the same check / before / save / after steps as the service layer's handler, with the page (asPage) set by the caller.
 */
package com.velvora.awe.dw.handler.impl;

public class CommonHandler extends com.velvora.osf.ow.service.CommonHandler {
}
