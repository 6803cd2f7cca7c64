/* Stand-in for the platform's annotation amps.acsc.annotation.Range (a number's lowest and highest value). */
package com.velvora.amps.acsc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Range {
	long min() default Long.MIN_VALUE;

	long max() default Long.MAX_VALUE;
}
