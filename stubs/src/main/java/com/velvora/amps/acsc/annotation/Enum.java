/* Stand-in for the platform's annotation amps.acsc.annotation.Enum (a field taking one of the constants a class declares). */
package com.velvora.amps.acsc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Enum {
	Class<?> value();
}
