/* Stand-in for the platform's constants aecd.common.constant.ServiceCallType (how a distributed method is called). */
package com.velvora.aecd.common.constant;

public enum ServiceCallType {
	SynchronousOneLayer, AsynchronousOneLayer
}
