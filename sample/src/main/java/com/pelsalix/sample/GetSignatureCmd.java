/*
 * Console command "getsignature": takes no arguments and passes the tool's client to
 * Utils.printSignature.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class GetSignatureCmd extends ToolCmd {
    GetSignatureCmd(SubTool tool) {
        super(tool, "getsignature");
    }
    public String getBlurb() {
        return "getsignature";
    }
    public void execute(Matcher matcher) {
        Utils.printSignature(tool.client);
    }
}
