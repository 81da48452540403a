package com.solrafen.norranex.datalayer.repository

import com.solrafen.norranex.datalayer.local.entities.Invitation

/**
 * What the remote store emits for one page of invitations: ServerApi has already unwrapped the
 * server's remote.responses.InvitationListResponse into its list.
 */
typealias InvitationListResponse = List<Invitation>
