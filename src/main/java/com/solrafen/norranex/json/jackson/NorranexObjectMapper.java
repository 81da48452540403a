package com.solrafen.norranex.json.jackson;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.ValueInstantiator;
import com.fasterxml.jackson.databind.deser.std.StdValueInstantiator;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.module.SimpleValueInstantiators;
import com.google.gson.internal.UnsafeAllocator;

import java.io.IOException;
import java.util.Map;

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
        // Values of abstract or interface type (a page's controls) are written with their class, so
        // they can be read back. Maps and collections are not: they are read into the map a field
        // already holds (SFormValue's synchronized values), else into Jackson's default.
        setDefaultTyping(new DefaultTypeResolverBuilder(DefaultTyping.OBJECT_AND_NON_CONCRETE, getPolymorphicTypeValidator()) {
            @Override
            public boolean useForType(JavaType t) {
                return !t.isContainerType() && super.useForType(t);
            }
        }.init(JsonTypeInfo.Id.CLASS, null).inclusion(JsonTypeInfo.As.WRAPPER_ARRAY));
        configOverride(Map.class).setMergeable(true);
        // Classes without a no-argument constructor (most controls) are allocated as Gson does.
        SimpleModule module = new SimpleModule();
        module.setValueInstantiators(new SimpleValueInstantiators() {
            @Override
            public ValueInstantiator findValueInstantiator(DeserializationConfig config, BeanDescription beanDesc,
                                                           ValueInstantiator defaultInstantiator) {
                return defaultInstantiator.canInstantiate() || !(defaultInstantiator instanceof StdValueInstantiator)
                        ? defaultInstantiator : new AllocatingInstantiator((StdValueInstantiator) defaultInstantiator);
            }
        });
        registerModule(module);
    }

    private static class AllocatingInstantiator extends StdValueInstantiator {
        private static final UnsafeAllocator ALLOCATOR = UnsafeAllocator.create();

        AllocatingInstantiator(StdValueInstantiator src) {
            super(src);
        }

        @Override
        public boolean canCreateUsingDefault() {
            return true;
        }

        @Override
        public Object createUsingDefault(DeserializationContext ctxt) throws IOException {
            try {
                return ALLOCATOR.newInstance(getValueClass());
            } catch (Exception e) {
                return ctxt.handleInstantiationProblem(getValueClass(), null, e);
            }
        }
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
