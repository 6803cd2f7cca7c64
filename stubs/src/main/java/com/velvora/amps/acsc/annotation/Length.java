/* Stand-in for the platform's annotation amps.acsc.annotation.Length (the longest text a message field takes). */
package com.velvora.amps.acsc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Length {
	int max() default Integer.MAX_VALUE;

	int min() default 0;
}
