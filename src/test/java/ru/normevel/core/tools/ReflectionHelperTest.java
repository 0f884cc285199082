package ru.normevel.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class ReflectionHelperTest {

    static class Base {
        private String secret = "base";
        private String hidden = "base-hidden";
    }

    static class Constants {
        private static final String CONSTANT = new String("old");
    }

    static class Sub extends Base {
        private String hidden = "sub-hidden";

        private String twice(String s) {
            return s + s;
        }

        private void boom() {
            throw new IllegalStateException("boom");
        }
    }

    @Test
    public void readsAndWritesPrivateFieldsOfSuperclassesAndCallsPrivateMethods() throws Exception {
        Sub sub = new Sub();
        assertEquals("base", ReflectionHelper.getFieldValue(sub, "secret"));
        ReflectionHelper.setFieldValue(sub, "secret", "changed");
        assertEquals("changed", ReflectionHelper.getFieldValue(sub, "secret"));
        assertEquals("aa", ReflectionHelper.invokeMethod(Sub.class, sub, "twice", new Class<?>[]{String.class}, new Object[]{"a"}));
    }

    @Test
    public void subclassFieldHidesTheSuperclassOneUnlessTheClassIsGiven() throws Exception {
        Sub sub = new Sub();
        assertEquals("sub-hidden", ReflectionHelper.getFieldValue(sub, "hidden"));
        ReflectionHelper.setFieldValue(Base.class, sub, "hidden", "base-changed");
        assertEquals("base-changed", ReflectionHelper.getFieldValue(Base.class, sub, "hidden"));
        assertEquals("sub-hidden", ReflectionHelper.getFieldValue(sub, "hidden"));
    }

    @Test
    public void setsAStaticFinalFieldAndThrowsForAMissingOne() throws Exception {
        ReflectionHelper.setFinalStatic(Constants.class, "CONSTANT", "new");
        java.lang.reflect.Field field = Constants.class.getDeclaredField("CONSTANT");
        field.setAccessible(true);
        assertEquals("new", field.get(null));
        try {
            ReflectionHelper.setFinalStatic(Constants.class, "NONE", "new");
            fail();
        } catch (NoSuchFieldException expected) {
        }
    }

    @Test
    public void missingMembersAndFailingMethodsThrow() throws Exception {
        Sub sub = new Sub();
        try {
            ReflectionHelper.getFieldValue(sub, "none");
            fail();
        } catch (NoSuchFieldException expected) {
        }
        try {
            ReflectionHelper.setFieldValue(sub, "none", 1);
            fail();
        } catch (NoSuchFieldException expected) {
        }
        try {
            // the class-given lookup does not climb to superclasses
            ReflectionHelper.getFieldValue(Sub.class, sub, "secret");
            fail();
        } catch (NoSuchFieldException expected) {
        }
        try {
            ReflectionHelper.invokeMethod(Sub.class, sub, "boom", new Class<?>[0], new Object[0]);
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }
}
