package com.solrafen.norranex.config.values.mapper;

import com.solrafen.norranex.config.values.SAddressInputValue;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressInputValueMapper {

    /**
     * Joins the address parts that are not blank with ", ", in the order line 1, line 2, city,
     * state, zip, country. A value without an address gives "".
     */
    public static String composeAddressString(SAddressInputValue value) {
        SAddressInputValue.Address address = value.getAddress();
        if (address == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        String[] all = {address.getLine1(), address.getLine2(), address.getCity(),
                address.getState(), address.getZip(), address.getCountry()};
        for (String part : all) {
            if (StringUtils.isNotBlank(part)) {
                parts.add(part.trim());
            }
        }
        return StringUtils.join(parts, ", ");
    }
}
