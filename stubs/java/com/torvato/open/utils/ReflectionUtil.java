/*
 * Stand-in for the maker's utility library (not served by any registry): calls a method by name
 * when the object has one that takes the arguments; a missing method is passed over.
 */
package com.torvato.open.utils;

import java.lang.reflect.Method;

public class ReflectionUtil {

    public static Object invoke(Object target, String methodName, Object[] args) {
        if (target == null) {
            return null;
        }
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterTypes().length != args.length) {
                continue;
            }
            try {
                return method.invoke(target, args);
            } catch (Exception ignored) {
                // wrong parameter types or a failing call: try the next overload
            }
        }
        return null;
    }
}
