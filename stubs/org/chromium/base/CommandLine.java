// Stand-in for Chromium's org.chromium.base.CommandLine (a browser engine, not served): the
// browser's switches ("--name" or "--name=value"). This app starts the engine with none.
package org.chromium.base;

import java.util.HashMap;
import java.util.Map;

public class CommandLine {

    private static CommandLine sInstance;

    private final Map<String, String> mSwitches = new HashMap<String, String>();

    private CommandLine(String[] args) {
        for (String arg : args) {
            if (arg.startsWith("--")) {
                int eq = arg.indexOf('=');
                if (eq < 0) {
                    mSwitches.put(arg.substring(2), "");
                } else {
                    mSwitches.put(arg.substring(2, eq), arg.substring(eq + 1));
                }
            }
        }
    }

    public static synchronized CommandLine getInstance() {
        if (sInstance == null) {
            sInstance = new CommandLine(new String[0]);
        }
        return sInstance;
    }

    public boolean hasSwitch(String switchString) {
        return mSwitches.containsKey(switchString);
    }
}
