/*
 * Console command "help": prints the blurb of each command in the given list, one per line, in
 * list order.
 */
package com.pelsalix.sample;

import java.util.List;
import java.util.regex.Matcher;

class HelpCmd extends ToolCmd {
    /**
     * The list is held by reference, so commands added to it later are still listed.
     */
    List<Cmd> commands;
    HelpCmd(SubTool tool, List<Cmd> commands) {
        super(tool, "help");
        this.commands = commands;
    }
    public String getBlurb() {
        return "help";
    }
    public void execute(Matcher matcher) {
        for (Cmd cmd : commands)
            System.out.println(cmd.getBlurb());
    }
}
