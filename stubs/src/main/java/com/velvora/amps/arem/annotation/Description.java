/* Stand-in for the platform's annotation amps.arem.annotation.Description (the meaning of a message field). */
package com.velvora.amps.arem.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER })
public @interface Description {
	String value() default "";
}
