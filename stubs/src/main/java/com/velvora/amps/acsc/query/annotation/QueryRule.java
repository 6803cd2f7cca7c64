/* Stand-in for the platform's annotation amps.acsc.query.annotation.QueryRule (a query's fixed grouping and order). */
package com.velvora.amps.acsc.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface QueryRule {
	String[] groupBy() default {};

	String[] orderBy() default {};
}
