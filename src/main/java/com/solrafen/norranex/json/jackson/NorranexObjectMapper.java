package com.solrafen.norranex.json.jackson;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

/**
 * The one Jackson mapper that stores form values and form controls as JSON (Room columns, queued
 * submit tasks). Objects are mapped by their fields, whatever their visibility, never by getters or
 * setters, and fields the class no longer has are ignored when reading. Reading and writing throw
 * IllegalArgumentException instead of Jackson's checked exceptions.
 */
public class NorranexObjectMapper extends ObjectMapper {

    private static volatile NorranexObjectMapper instance;

    private NorranexObjectMapper() {
        setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    public static NorranexObjectMapper getInstance() {
        if (instance == null) {
            synchronized (NorranexObjectMapper.class) {
                if (instance == null) {
                    instance = new NorranexObjectMapper();
                }
            }
        }
        return instance;
    }

    @Override
    public String writeValueAsString(Object value) {
        try {
            return super.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public <T> T readValue(String content, Class<T> valueType) {
        try {
            return super.readValue(content, valueType);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
