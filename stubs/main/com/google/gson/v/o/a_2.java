// Stand-in for Gson's accessor before Java 9, under the name the app's build gave it.
package com.google.gson.v.o;

import java.lang.reflect.AccessibleObject;

final class a_2 extends ReflectionAccessor {
    @Override
    public void makeAccessible(AccessibleObject accessibleobject) {
        accessibleobject.setAccessible(true);
    }
}
