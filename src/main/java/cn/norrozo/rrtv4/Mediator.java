/*
 * Calls a public method, chosen by class name and method name, through reflection. perform loads
 * the class, looks up the method by the runtime classes of the arguments, invokes it on a new
 * instance built with the no-argument constructor, and wraps the outcome in a Result. Any
 * exception is caught, and its message is stored instead.
 */
package cn.norrozo.rrtv4;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public enum Mediator {
    instance;
    public Result perform(String className, String name, Object... params) {
        Result result = new Result();
        result.result = false;
        try {
            Class<?> aClass = Class.forName(className);
            Method method;
            if (params == null || params.length == 0) {
                method = aClass.getMethod(name, null);
            } else {
                Class[] paramTypes = new Class[params.length];
                for (int i = 0; i < params.length; i++) {
                    // Lookup uses exact runtime classes: an Integer argument won't match an int
                    // parameter, and a null argument throws here and ends as a failed Result.
                    paramTypes[i] = params[i].getClass();
                }
                method = aClass.getMethod(name, paramTypes);
            }
            Object instance = aClass.newInstance();
            Object data = method.invoke(instance, params);
            result.result = true;
            result.data = data;
        } catch (Exception e) {
            e.printStackTrace();
            // Reflection wraps exceptions thrown inside the target method in
            // InvocationTargetException, so the inner cause supplies the message.
            Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
            result.errorMessage = cause.getMessage() != null ? cause.getMessage() : cause.toString();
        }
        return result;
    }
}
