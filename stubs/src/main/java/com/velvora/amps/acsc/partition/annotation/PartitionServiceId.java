/* Stand-in for the platform's annotation amps.acsc.partition.annotation.PartitionServiceId (the field naming the partition's service). */
package com.velvora.amps.acsc.partition.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface PartitionServiceId {

}
