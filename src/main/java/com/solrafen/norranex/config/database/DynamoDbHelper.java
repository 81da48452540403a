/*
 * Converts simple Java values to DynamoDB AttributeValue objects and reads them back as strings,
 * storing strings as S and the four boxed numeric types as N.
 */
package com.solrafen.norranex.config.database;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

public abstract class DynamoDbHelper {

    /**
     * Numbers are stored as their String.valueOf text, so 2.5f becomes N "2.5"; null or any other
     * class, BigDecimal included, throws IllegalArgumentException.
     */
    public static AttributeValue attributeFromObject(Object value) {

        AttributeValue result = new AttributeValue();

        if (value instanceof String) {
            return result.withS((String)value);
        } else if (value instanceof Long) {
            return result.withN(String.valueOf(value));
        } else if (value instanceof Integer) {
            return result.withN(String.valueOf(value));
        } else if (value instanceof Float) {
            return result.withN(String.valueOf(value));
        } else if (value instanceof Double) {
            return result.withN(String.valueOf(value));
        } else {
            throw  new IllegalArgumentException("Invalid type of argument");
        }
    }

    /**
     * Prefers the N text over S, so a numeric attribute returns its digits; an attribute with
     * neither set returns null.
     */
    public static String stringFromAttribute(AttributeValue attribute) {
        String numberValue = attribute.getN();
        return numberValue == null ? attribute.getS() : numberValue;
    }
}
