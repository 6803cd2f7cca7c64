/* Stand-in for the platform's process-instance actions (com.velvora.aecd.bpm.constant.InstanceAction). */
package com.velvora.aecd.bpm.constant;

public final class InstanceAction {
	public static final String SUSPEND = "suspend";
	public static final String ACTIVATE = "activate";
}
