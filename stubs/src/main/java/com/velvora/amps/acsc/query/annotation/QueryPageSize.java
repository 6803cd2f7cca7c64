/* Stand-in for the platform's annotation amps.acsc.query.annotation.QueryPageSize (the field holding a query's page size). */
package com.velvora.amps.acsc.query.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface QueryPageSize {

}
