/*
 * A field annotation that is kept at run time and can be read by reflection; name defaults to
 * empty and require to false.
 */
package net.alnovik.util.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonColumn {
    public String name() default "";

    public boolean require() default false;
}
