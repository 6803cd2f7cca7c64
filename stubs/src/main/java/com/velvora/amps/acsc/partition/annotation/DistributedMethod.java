/* Stand-in for the platform's annotation amps.acsc.partition.annotation.DistributedMethod (how a method is called over partitions). */
package com.velvora.amps.acsc.partition.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface DistributedMethod {
	int maxParallel() default 1;

	com.velvora.aecd.common.constant.ServiceCallType callType() default com.velvora.aecd.common.constant.ServiceCallType.SynchronousOneLayer;

	com.velvora.aecd.common.constant.DataExchangeMethod dem() default com.velvora.aecd.common.constant.DataExchangeMethod.SINGLE;
}
