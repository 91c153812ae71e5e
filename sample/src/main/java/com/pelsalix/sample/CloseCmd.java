/*
 * Console command "close": calls the tool's close and prints what it returns.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class CloseCmd extends ToolCmd {
    CloseCmd(SubTool tool) {
        super(tool, "close");
    }
    public String getBlurb() {
        return "close";
    }
    public void execute(Matcher matcher) {
        System.out.println("Close: " + tool.close());
    }
}
