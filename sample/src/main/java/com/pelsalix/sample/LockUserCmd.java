/*
 * Console command that locks or unlocks a user through the admin client. It takes a request id, a
 * user name and the word lock or unlock.
 */
package com.pelsalix.sample;

import com.pelsalix.api.MFAdmin;

import java.util.regex.Matcher;

class LockUserCmd extends ToolCmd {
    LockUserCmd(SubTool tool) {
        super(tool, "lockuser[ \t]+([-_A-Za-z0-9/]+)[ \t]+([-_A-Za-z0-9/]+)[ \t]+(lock|unlock)");
    }
    public String getBlurb() {
        return "lockuser <clRequestID> <username> <lock|unlock>";
    }
    public void execute(Matcher matcher) {
        // The pattern allows only "lock" or "unlock" here, so any other value is "unlock" and maps
        // to false.
        boolean locked = matcher.group(3).equals("lock");
        // Called directly: reflect would look for a Boolean parameter, not boolean.
        System.out.println("LockUser: " + ((MFAdmin)tool.client).lockUser(matcher.group(1), matcher.group(2), locked));
    }
}
