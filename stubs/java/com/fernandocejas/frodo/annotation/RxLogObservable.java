/*
 * Stand-in for Frodo's @RxLogObservable (com.fernandocejas.frodo, not served by any registry).
 * It only marks methods; nothing weaves logging into them here.
 */
package com.fernandocejas.frodo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface RxLogObservable {
}
