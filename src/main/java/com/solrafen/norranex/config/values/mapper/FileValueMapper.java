/*
 * Maps a file value to its path text and back; an empty value prints as "".
 */
package com.solrafen.norranex.config.values.mapper;

import com.solrafen.norranex.config.values.SFileValue;

public class FileValueMapper {

    public static void fromString(SFileValue value, String str){
        value.setPath(str);
    }

    public static String toString(SFileValue value){
        return !value.isEmpty() ? value.getPath() : "";
    }

}
