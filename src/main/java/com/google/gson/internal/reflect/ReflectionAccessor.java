/*
 * Picks one accessibility strategy when the class loads, chosen by whether the running Java
 * version is below 9, and returns that shared instance from getInstance.
 */
package com.google.gson.internal.reflect;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor
{

    private static final ReflectionAccessor INSTANCE = JavaVersion.getMajorJavaVersion() < 9 ? new PreJava9ReflectionAccessor() : new UnsafeReflectionAccessor();

    public ReflectionAccessor()
    {
    }

    public static ReflectionAccessor getInstance()
    {
        return INSTANCE;
    }

    public abstract void makeAccessible(AccessibleObject accessibleobject);
}
