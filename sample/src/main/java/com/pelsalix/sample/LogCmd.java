/*
 * Console command "log <text>": hands the rest of the line to the client's log call, then echoes
 * it.
 */
package com.pelsalix.sample;

import java.util.regex.Matcher;

class LogCmd extends ToolCmd {
    LogCmd(SubTool tool) {
        super(tool, "log[ \t]+(.+)");
    }
    public String getBlurb() {
        return "log <text>";
    }
    public void execute(Matcher matcher) {
        tool.client.log(matcher.group(1));
        System.out.println("Logged: " + matcher.group(1));
    }
}
