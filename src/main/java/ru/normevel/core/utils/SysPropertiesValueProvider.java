/*
 * Reads a system property on every call and falls back to a default provider when the property is
 * not set.
 */
package ru.normevel.core.utils;

public class SysPropertiesValueProvider implements IValueProvider<String> {

    private String propName;
    private IValueProvider<String> defaultVal;

    public SysPropertiesValueProvider(String propName) {
        this(propName, null);
    }

    public SysPropertiesValueProvider(String propName, IValueProvider<String> defaultVal) {
        this.propName = propName;
        this.defaultVal = defaultVal;
    }

    @Override
    public String getValue() {
        String value = System.getProperty(this.propName, null);
        // The default is asked only when the property is missing. Null is returned when there is
        // no default either.
        if (value == null && this.defaultVal != null) {
            value = this.defaultVal.getValue();
        }
        return value;
    }

    @Override
    public String toString() {
        return this.getValue();
    }
}
