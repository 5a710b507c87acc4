/*
 * fastjson property filter built from a fixed set of names. apply returns false, which drops the
 * property, when its name is in the set, and true otherwise. Matching is exact and case-sensitive.
 */
package com.obrilor.fslua;

import com.alibaba.fastjson.serializer.PropertyFilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 序列化为 JSON 时去掉给定名字的属性
 */
public class IgnoreNameFilter implements PropertyFilter {

    private final Set<String> names;

    public IgnoreNameFilter(String... names) {
        // Copied into a HashSet so that each apply is a constant-time lookup; duplicate names
        // collapse into one.
        this.names = new HashSet<String>(Arrays.asList(names));
    }

    @Override
    public boolean apply(Object object, String name, Object value) {
        return !names.contains(name);
    }
}
