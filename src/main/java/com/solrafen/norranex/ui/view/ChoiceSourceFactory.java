/*
 * Chooses how a multiple-choice control gets its choices: a data-source implementation with a
 * loader for DATA_SOURCE controls, and the static implementation for every other source.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.controls.MultipleChoiceList;

public abstract class ChoiceSourceFactory {
    public static AbstractChoicesSource getChoiceSourceImpl(MultipleChoiceList control, MultiChoiceViewContract viewContract) {
        AbstractChoicesSource result;
        if (control.getChoiceListSource() == MultipleChoiceList.ChoiceListSource.DATA_SOURCE) {
            DataSourceChoicesLoader loader = DataSourceChoicesLoader.get(control);
            result = new DatasourceChoicesImpl(control, viewContract, loader);
        } else {
            result = new StaticChoicesImpl(control, viewContract);
        }
        return result;
    }
}
