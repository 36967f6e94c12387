// Stand-in for the Upgrade Assistant's ResourceBundleManager: the plug-in's messages, read from
// the message bundle that ships with the plug-in (oracle/ias/upgrade/config/oif/messages.properties).
package oracle.ias.upgrade;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ResourceBundleManager {

    private static final String PLUGINS_BUNDLE = "oracle.ias.upgrade.config.oif.messages";

    public static String getPluginsString(String key) {
        return ResourceBundle.getBundle(PLUGINS_BUNDLE).getString(key);
    }

    public static String getPluginsString(String key, Object[] args) {
        return MessageFormat.format(getPluginsString(key), args);
    }
}
