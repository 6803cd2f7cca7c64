/*
 * Re-exposes every BpmServiceController endpoint under the /public path prefix.
 */
package com.velvora.app.bpm.controller;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/public")
public interface BpmServiceController2 extends BpmServiceController{
}
