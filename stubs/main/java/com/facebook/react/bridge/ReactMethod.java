// Stand-in for React Native's ReactMethod annotation (React Native's runtime cannot load on a JVM):
// marks the module methods that JavaScript may call.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
    /** True for a method that JavaScript calls synchronously and that returns its result. */
    boolean isBlockingSynchronousMethod() default false;
}
