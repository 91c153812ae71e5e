package com.pelsalix.sample;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A console command: CmdRunner runs it when its pattern matches a whole segment of the line.
 */
abstract class Cmd {
    Pattern pattern;
    Cmd(String pat) {
        pattern = Pattern.compile(pat);
    }
    public abstract String getBlurb();
    public abstract void execute(Matcher matcher);
}
