package com.solrafen.norranex.presentation.workplace.forms.my

import com.solrafen.norranex.datalayer.local.entities.Form

/**
 * A form as the "my forms" list shows it: the Form entity the server's JSON is read into.
 * FormsDataSourceFactory hands PositionalFormsDataSource out as a DataSource of Form.
 */
typealias FormJsonView = Form
