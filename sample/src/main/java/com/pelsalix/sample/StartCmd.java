/*
 * Console command "start": calls the tool's start and prints "Started." once that call returns.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class StartCmd extends ToolCmd {
    StartCmd(SubTool tool) {
        super(tool, "start");
    }
    public String getBlurb() {
        return "start";
    }
    public void execute(Matcher matcher) {
        tool.start();
        System.out.println("Started.");
    }
}
