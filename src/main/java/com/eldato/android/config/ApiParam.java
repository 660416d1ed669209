package com.eldato.android.config;

/**
 * One parameter of an API config: its class and its value.
 */
public class ApiParam {

    private Class clazz;

    private Integer value;

    public Class getClazz() {
        return clazz;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
