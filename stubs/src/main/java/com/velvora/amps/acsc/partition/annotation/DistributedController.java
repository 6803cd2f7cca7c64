/* Stand-in for the platform's annotation amps.acsc.partition.annotation.DistributedController (a controller whose calls are spread over partitions). */
package com.velvora.amps.acsc.partition.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DistributedController {
	Class<?> client() default Object.class;
}
