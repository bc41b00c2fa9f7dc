// Stand-in for Gson's accessor from Java 9, under the name the app's build gave it: hands on to
// com.google.code.gson:gson's own accessor for the running Java.
package com.google.gson.v.o;

import java.lang.reflect.AccessibleObject;

final class c extends ReflectionAccessor {
    @Override
    public void makeAccessible(AccessibleObject accessibleobject) {
        com.google.gson.internal.reflect.ReflectionAccessor.getInstance().makeAccessible(accessibleobject);
    }
}
