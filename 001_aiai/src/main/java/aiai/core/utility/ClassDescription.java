/*
 * Marks a type with a free-text description that reflection can read at run time; empty by
 * default.
 */
package aiai.core.utility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassDescription
{
    String desc() default "";
}
