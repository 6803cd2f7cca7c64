/* Stand-in for the platform's annotation marking a controller as an interface of a named module (com.velvora.awe.annotation.MappingInterface). */
package com.velvora.awe.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface MappingInterface {
	String value() default "";
}
