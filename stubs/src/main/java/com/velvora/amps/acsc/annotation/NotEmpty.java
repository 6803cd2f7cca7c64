/* Stand-in for the platform's annotation amps.acsc.annotation.NotEmpty (a required message field). */
package com.velvora.amps.acsc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface NotEmpty {

}
