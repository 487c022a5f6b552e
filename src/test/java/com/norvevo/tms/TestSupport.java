package com.norvevo.tms;

import java.lang.reflect.Field;

/** Robolectric gives each test a new application; singletons kept in static fields are cleared with this. */
public final class TestSupport {
    public static void clearStatic(Class<?> type, String... fields) {
        try {
            for (String name : fields) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
