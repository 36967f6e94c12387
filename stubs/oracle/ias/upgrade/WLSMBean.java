// Stand-in for the Upgrade Assistant's WLSMBean: a WebLogic bean reached over JMX, with the connection
// made as OIFConfigUpgrade.createJMXConnectors() makes it, from the Environment's settings.
package oracle.ias.upgrade;

import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.ias.upgrade.exception.UpgradeException;

public class WLSMBean {

    final MBeanServerConnection m_connection;
    final ObjectName m_objectName;

    WLSMBean(MBeanServerConnection connection, ObjectName objectName) {
        m_connection = connection;
        m_objectName = objectName;
    }

    /** Connects to the named WebLogic MBean server and wraps its bean of that object name. */
    static WLSMBean connect(String mbeanServer, String objectName) throws UpgradeException {
        Environment env = Environment.getEnvironment();
        try {
            JMXServiceURL url = new JMXServiceURL("iiop", env.getWlsHost(), Integer.parseInt(env.getWlsPort()),
                    "/jndi/iiop://" + env.getWlsHost() + ':' + env.getWlsPort() + "/" + mbeanServer);
            Map<String, Object> connectEnv = new HashMap<String, Object>();
            connectEnv.put(JMXConnector.CREDENTIALS, new String[] {env.getWlsUserName(), env.getWlsPassword()});
            connectEnv.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
            MBeanServerConnection connection = JMXConnectorFactory.connect(url, connectEnv).getMBeanServerConnection();
            return new WLSMBean(connection, new ObjectName(objectName));
        } catch (Exception e) {
            throw new UpgradeException(e.getMessage(), e);
        }
    }

    public Object getObjectAttribute(String name) throws UpgradeException {
        try {
            return m_connection.getAttribute(m_objectName, name);
        } catch (Exception e) {
            throw new UpgradeException(e.getMessage(), e);
        }
    }

    /** The bean that an attribute of this bean names, on the same connection. */
    WLSMBean getBeanAttribute(String name) throws UpgradeException {
        return new WLSMBean(m_connection, (ObjectName) getObjectAttribute(name));
    }

    void setObjectAttribute(String name, Object value) throws UpgradeException {
        try {
            m_connection.setAttribute(m_objectName, new Attribute(name, value));
        } catch (Exception e) {
            throw new UpgradeException(e.getMessage(), e);
        }
    }

    Object invoke(String operation, Object... params) throws UpgradeException {
        String[] signature = new String[params.length];
        for (int i = 0; i < params.length; i++)
            signature[i] = params[i].getClass().getName();
        try {
            return m_connection.invoke(m_objectName, operation, params, signature);
        } catch (Exception e) {
            throw new UpgradeException(e.getMessage(), e);
        }
    }
}
