/* Stand-in for the platform's annotation amps.acsc.annotation.Digits (a number's digits and decimals). */
package com.velvora.amps.acsc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Digits {
	int length();

	int scale() default 0;
}
