package com.solrafen.norranex.config.controls;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Button that recalculates the calculated fields whose ids it holds.
 */
public class CalculateButton extends NorranexButton {
    private Set<String> calculatedFieldsId = new LinkedHashSet<>();

    public CalculateButton(Control control) {
        super(control);
    }

    public Set<String> getCalculatedFieldsId() {
        return calculatedFieldsId;
    }
}
