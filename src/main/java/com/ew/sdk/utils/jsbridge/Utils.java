/*
 * Collects, by reflection, the static methods a class exposes to the JavaScript bridge into a map
 * from method name to JsMethod, and offers a subtype check between classes.
 */
package com.ew.sdk.utils.jsbridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public final class Utils {

    public static HashMap<String, JsMethod> getAllMethod(String objectName, Class clazz) {
        HashMap<String, JsMethod> methodMap = new HashMap<>();
        for (Method method : clazz.getDeclaredMethods()) {
            // only methods declared exactly "public static" are exposed
            if (method.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC)) {
                String name = method.getName();
                if (name == null) {
                    continue;
                }
                JsMethod jsMethod;
                // ParameterType reduces the parameter list to a numeric code, and only the codes
                // listed below are exposed.
                int type = ParameterType.getParameterType(method.getParameterTypes());
                switch (type) {
                    case 11:
                    case 22:
                    case 23:
                    case 33:
                    case 51:
                        // The listed codes fall into two groups, told apart only by the first
                        // argument given to JsMethod.create.
                        jsMethod = JsMethod.create(false, objectName, method, type);
                        break;
                    case 21:
                    case 31:
                    case 32:
                    case 41:
                        jsMethod = JsMethod.create(true, objectName, method, type);
                        break;
                    default:
                        // continue skips the put, so a method whose parameter code is not listed
                        // is left out of the map.
                        continue;
                }

                // Overloads share a name, so a later one in getDeclaredMethods order, which is
                // unspecified, replaces an earlier one.
                methodMap.put(name, jsMethod);
            }
        }
        return methodMap;
    }

    /**
     * True when methodClass is moduleType or a subtype of it. Null on either side gives false.
     */
    public static boolean classIsRelative(Class<?> methodClass, Class<?> moduleType) {

        if (methodClass == null || moduleType == null) {
            return false;
        }
        // isAssignableFrom is also true for the same class; for example, (String, Object) gives
        // true and (Object, String) gives false.
        if (moduleType.isAssignableFrom(methodClass) || moduleType.equals(methodClass)) {
            return true;
        }
        return false;
    }
}
