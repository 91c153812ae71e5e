/*
 * Reads console lines, splits each on semicolons, and runs every piece through the first command
 * whose pattern matches it completely. Failures are printed and the loop goes on, so one bad
 * command does not end the session.
 */
package com.pelsalix.sample;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.regex.Matcher;

import jline.ConsoleReader;

class CmdRunner {

  ConsoleReader reader;
  boolean stopRequested = false;

  CmdRunner() throws IOException {
    reader = new ConsoleReader();
  }

  public void loop(List<Cmd> commands) throws IOException {
    reader.setBellEnabled(false);
    String username = System.getenv("USER");
    System.err.println("Writing log to /tmp/subtool-"+username+".log");
    // Debug output is appended to a per-user file under /tmp whose name comes from the USER
    // variable.
    reader.setDebug(new PrintWriter(new FileWriter("/tmp/subtool-"+username+".log", true)));
    String line;
    PrintWriter out = new PrintWriter(System.out);
 
    // readLine returns null at end of input, which ends the loop.
    while ((line = reader.readLine("> ")) != null) {
      if (line.length() == 0) {
        // Ignore empty input lines
        continue;
      }
      // Pieces are not trimmed, so a space after a semicolon stays part of the next command text.
      String[] cmds = line.split(";");
      for (String cmdStr : cmds) {
        Cmd found = null;
        Matcher matcher = null;
        for (Cmd cmd : commands) {
          matcher = cmd.pattern.matcher(cmdStr);
          // matches needs the whole piece to fit the pattern, and when several patterns fit, the
          // first command in the list wins.
          if (matcher.matches()) {
            found = cmd;
            break;
          }
        }
        if (found != null) {
          try {
            // Exceptions from a command are caught here, so a failing command prints an error and
            // the next piece still runs.
            found.execute(matcher);
          } catch (Exception e) {
            out.println("Error: running command '" + cmdStr + "':\n" + e);
            e.printStackTrace();
            out.flush();
          }
        } else {
          out.println("Error: unknown command '" + cmdStr + "'");
          out.println("Available commands are");
          for (Cmd cmd : commands) {
            out.println(cmd.getBlurb());
          }
          out.flush();
        }
      }
    }
  }
  
    /**
     * Closes the reader's input stream, ending the input that loop reads from.
     */
    public void stop() throws IOException {
        reader.getInput().close();
    
    }
}
