// Stand-in for WebLogic's IIOP JMX client provider: instead of IIOP it connects, with the JDK's
// RMI connector, to the stand-in admin server (weblogic.AdminServer) at the same host and port,
// to the MBean server named by the last part of the URL's path.
package weblogic.management.remote.iiop;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;

public class ClientProvider implements JMXConnectorProvider {

    public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment) throws IOException {
        String path = serviceURL.getURLPath();
        String serverName = path.substring(path.lastIndexOf('/') + 1);
        JMXServiceURL rmiURL = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + serviceURL.getHost() + ":"
                + serviceURL.getPort() + "/" + serverName);
        return new RMIConnector(rmiURL, environment);
    }
}
