/*
 * Publishes the same transactional BPM handlers under the BpmServiceController2 interface;
 * inherited handlers log through the parent's private logger, not the one declared here.
 */
package com.velvora.app.bpm.controller.impl;

import com.velvora.app.bpm.controller.BpmServiceController2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmServiceControllerImpl2 extends BpmServiceControllerImpl implements BpmServiceController2 {

	private static final Logger log = LoggerFactory.getLogger(BpmServiceControllerImpl2.class);
	
}
