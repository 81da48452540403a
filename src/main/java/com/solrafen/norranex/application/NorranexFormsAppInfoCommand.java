/*
 * An app-info command builder that only forwards the app id and branch to its base builder.
 */
package com.solrafen.norranex.application;

import com.solrafen.norranex.network.commands.GetAppInfoCommand;

public final class NorranexFormsAppInfoCommand extends GetAppInfoCommand.BaseGetAppInfoBuilder {

    public NorranexFormsAppInfoCommand(long appId, int branch) {
        super(appId, branch);
    }

}
