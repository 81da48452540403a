/*
 * Converts a list value to and from comma-separated text, holding the items as an unordered set.
 */
package com.solrafen.norranex.config.values.mapper;

import com.solrafen.norranex.config.values.SListValue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ListValueMapper {

    public static void fromString(SListValue value, String str) {
        // split treats every comma and every space as a separator and merges runs of them, so "a,
        // b,,a" gives {a, b}. Duplicates and order are lost.
        Set<String> set = new HashSet<>(Arrays.asList(StringUtils.split(str, ", ")));
        value.setData(set);
    }

    public static String toString(SListValue value) {
        return StringUtils.join(value.getData(), ", ");
    }
}
