package com.google.gson.v.o;

import com.google.gson.v.e;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor
{

    private static final ReflectionAccessor INSTANCE = e.b() < 9 ? new a_2() : new c();

    public ReflectionAccessor()
    {
    }

    public static ReflectionAccessor getInstance()
    {
        return INSTANCE;
    }

    public abstract void makeAccessible(AccessibleObject accessibleobject);
}
