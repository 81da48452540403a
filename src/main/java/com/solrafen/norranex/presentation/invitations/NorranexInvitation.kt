package com.solrafen.norranex.presentation.invitations

import com.solrafen.norranex.datalayer.local.entities.Invitation

/**
 * An invitation as the invitation lists page it: the Invitation entity that
 * InvitationsDataSourceFactory's data sources load.
 */
typealias NorranexInvitation = Invitation
