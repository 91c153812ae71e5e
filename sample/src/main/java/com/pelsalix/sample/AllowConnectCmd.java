/*
 * Console command "allowconnect": casts the tool's client to MFAdmin, asks it to allow clients to
 * connect, and prints the result.
 */
package com.pelsalix.sample;

import com.pelsalix.api.MFAdmin;

import java.util.regex.Matcher;

class AllowConnectCmd extends ToolCmd {
    AllowConnectCmd(SubTool tool) {
        super(tool, "allowconnect");
    }
    public String getBlurb() {
        return "allowconnect";
    }
    public void execute(Matcher matcher) {
        System.out.println("AllowConnect: " + ((MFAdmin)tool.client).allowClientsToConnect());
    }
}
