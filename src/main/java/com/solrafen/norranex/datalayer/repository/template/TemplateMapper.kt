/*
 * Converts the remote response objects into Room entities by copying fields in constructor order.
 * A template keeps its id, title, icon, description and screenshots, while a category keeps only
 * its id, title and icon.
 */
package com.solrafen.norranex.datalayer.repository.template

import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.datalayer.local.entities.TemplateCategory
import com.solrafen.norranex.datalayer.remote.responses.TemplateCategoryRemote
import com.solrafen.norranex.datalayer.remote.responses.TemplateRemote

class TemplateMapper {

    fun mapFromTemplate(template: TemplateRemote): Template =
            Template(template.id, template.title, template.icon, template.description, template.screenshots)

    fun mapFromRemoteCategory(category: TemplateCategoryRemote):TemplateCategory=
            TemplateCategory(category.id, category.title, category.icon)
}
