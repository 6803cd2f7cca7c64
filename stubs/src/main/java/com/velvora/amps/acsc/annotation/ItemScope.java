/* Stand-in for the platform's annotation amps.acsc.annotation.ItemScope (the values a field may take, with their names). */
package com.velvora.amps.acsc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ItemScope {
	String[] value();

	String[] name() default {};
}
