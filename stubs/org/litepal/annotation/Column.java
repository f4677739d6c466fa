/*
 * Stand-in for the LitePal ORM, written for this project: the column settings of an entity field
 * (the real library is not served).
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean unique() default false;

    boolean index() default false;

    boolean nullable() default true;

    /**
     * Literal value of the column's DEFAULT clause; empty for none.
     */
    String defaultValue() default "";
}
