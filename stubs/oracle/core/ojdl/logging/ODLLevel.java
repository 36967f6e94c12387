// Stand-in for Oracle Diagnostic Logging's ODLLevel (part of the Upgrade Assistant host):
// the log levels the plug-in names, as java.util.logging levels.
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level {

    public static final ODLLevel ERROR = new ODLLevel("ERROR", Level.SEVERE.intValue());
    public static final ODLLevel NOTIFICATION = new ODLLevel("NOTIFICATION", Level.INFO.intValue());
    public static final ODLLevel TRACE = new ODLLevel("TRACE", Level.FINE.intValue());

    protected ODLLevel(String name, int value) {
        super(name, value);
    }
}
