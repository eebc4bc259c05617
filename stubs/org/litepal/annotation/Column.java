package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for LitePal's column annotation: constraints of a bean field's column, or ignore to
 * keep the field out of the table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    boolean nullable() default true;

    boolean unique() default false;

    String defaultValue() default "";

    boolean ignore() default false;
}
