package com.pelsalix.sample;

import java.io.IOException;
import java.util.regex.Matcher;

class QuitCmd extends ToolCmd {
    QuitCmd(SubTool tool) {
        super(tool, "quit");
    }
    public String getBlurb() {
        return "quit";
    }
    public void execute(Matcher matcher) {
        System.out.println("Quit: " + tool.exit());
        // Closing the input ends the runner's loop, and main then exits.
        try {
            tool.runner.stop();
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
