/*
 * Reads and writes fields and invokes methods by name through reflection, making the member
 * accessible for the call and restoring the earlier flag afterwards. The instance-based
 * getFieldValue, both setFieldValue forms and setFinalStatic search the class and then each
 * superclass, taking the first declaration found. The Class-based getFieldValue and invokeMethod
 * look only at members declared by the given class. setFinalStatic also clears and then restores
 * the FINAL modifier bit so a static final field can be assigned.
 */
package ru.normevel.core.tools;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectionHelper {

    /**
     * The search starts at the runtime class, so a field declared by a subclass hides one with the
     * same name higher up.
     */
    public static void setFieldValue(Object object, String fieldName, Object value) throws Exception {
        setFieldValue(object.getClass(), object, fieldName, value);
    }

    public static <O> Object getFieldValue(O object, String fieldName) throws Exception {
        Class<?> cls = object.getClass();
        Field f = null;
        NoSuchFieldException savedException = null;
        while ((f == null) && (cls != null)) {
            try {
                f = cls.getDeclaredField(fieldName);
            } catch (final SecurityException e) {
                throw e;
            } catch (final NoSuchFieldException e) {
                // Only the last miss is kept, the one from the topmost class searched, and it is
                // rethrown if no class declares the field.
                savedException = e;
            }
            cls = cls.getSuperclass();
        }
        if (f == null) {
            if (savedException != null) {
                throw savedException;
            }
            throw new Exception("Internal error");
        }
        boolean accessible = f.isAccessible();
        if (!accessible) {
            f.setAccessible(true);
        }
        Object result = f.get(object);
        // The flag is reset only if this call changed it, leaving already-accessible fields as
        // they were.
        if (!accessible) {
            f.setAccessible(accessible);
        }
        return result;
    }

    public static <O> void setFieldValue(Class<? extends O> cls, O object, String fieldName, Object value) throws Exception {
        Class<?> theClass = cls;
        Field f = null;
        NoSuchFieldException savedException = null;
        while ((f == null) && (theClass != null)) {
            try {
                f = theClass.getDeclaredField(fieldName);
            } catch (final SecurityException e) {
                throw e;
            } catch (final NoSuchFieldException e) {
                savedException = e;
            }
            theClass = theClass.getSuperclass();
        }
        if (f == null) {
            if (savedException != null) {
                throw savedException;
            }
            // Reached only when cls is null, so the loop never looked up a field.
            throw new Exception("Internal error");
        }
        boolean accessible = f.isAccessible();
        if (!accessible) {
            f.setAccessible(true);
        }
        f.set(object, value);
        if (!accessible) {
            f.setAccessible(accessible);
        }
    }

    /**
     * Unlike the instance-based overload, no superclass is searched; an inherited field throws
     * NoSuchFieldException.
     */
    public static <O> Object getFieldValue(Class<? extends O> cls, O object, String fieldName) throws Exception {
        Field f = cls.getDeclaredField(fieldName);
        boolean accessible = f.isAccessible();
        if (!accessible) {
            f.setAccessible(true);
        }
        Object result = f.get(object);
        if (!accessible) {
            f.setAccessible(accessible);
        }
        return result;
    }

    public static <O> void setFinalStatic(Class<? extends O> cls, String fieldName, Object value) throws Exception {
        Class<?> theClass = cls;
        Field f = null;
        NoSuchFieldException savedException = null;
        while ((f == null) && (theClass != null)) {
            try {
                f = theClass.getDeclaredField(fieldName);
            } catch (final SecurityException e) {
                throw e;
            } catch (final NoSuchFieldException e) {
                savedException = e;
            }
            theClass = theClass.getSuperclass();
        }
        if (f == null) {
            if (savedException != null) {
                throw savedException;
            }
            throw new Exception("Internal error");
        }

        boolean accessible = f.isAccessible();
        if (!accessible) {
            f.setAccessible(true);
        }

        // Java hides Field's "modifiers" from getDeclaredField since 12; a VarHandle still reaches it
        // where java.lang.reflect is opened to the caller (--add-opens java.base/java.lang.reflect).
        VarHandle modifiersField = MethodHandles.privateLookupIn(Field.class, MethodHandles.lookup())
                .findVarHandle(Field.class, "modifiers", int.class);
        modifiersField.set(f, f.getModifiers() & ~Modifier.FINAL);

        // The null instance requires a static field; for an instance field, Field.set throws
        // NullPointerException.
        f.set(null, value);

        // Reads the modifiers as just cleared and puts FINAL back, so later reflection sees the
        // field as final again.
        modifiersField.set(f, f.getModifiers() | Modifier.FINAL);

        f.setAccessible(accessible);
    }

    public static <O> Object invokeMethod(Class<? extends O> cls, O object, String methodName, Class<?>[] paramClasses, Object[] params) throws Exception {
        // Parameter types must match the declaration exactly, and inherited methods are not found;
        // pass null as object for a static method.
        Method method = cls.getDeclaredMethod(methodName, paramClasses);
        boolean accessible = method.isAccessible();
        if (!accessible) {
            method.setAccessible(true);
        }
        // An exception thrown by the target method reaches the caller wrapped in
        // InvocationTargetException.
        Object result = method.invoke(object, params);
        if (!accessible) {
            method.setAccessible(accessible);
        }
        return result;
    }
}
