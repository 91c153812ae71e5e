/*
 * Console command "stop": calls the tool's stop and prints the result.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class StopCmd extends ToolCmd {
    StopCmd(SubTool tool) {
        super(tool, "stop");
    }
    public String getBlurb() {
        return "stop";
    }
    public void execute(Matcher matcher) {
        System.out.println("Stop: " + tool.stop());
    }
}
