/* Stand-in for the platform's annotation amps.acsc.partition.annotation.PartitionMerge (how a field of partitioned answers is merged). */
package com.velvora.amps.acsc.partition.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface PartitionMerge {
	com.velvora.aecd.common.constant.PartitionMergeType value();
}
