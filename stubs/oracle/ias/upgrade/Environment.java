// Stand-in for the Upgrade Assistant's Environment: the settings of this upgrade run, one per process.
// The host fills it through the setters.
package oracle.ias.upgrade;

public class Environment {

    private static final Environment s_environment = new Environment();

    private String m_wlsHost;
    private String m_wlsPort;
    private String m_wlsUserName;
    private String m_wlsPassword;
    private String m_srcOracleHome;
    private String m_destInstanceHome;

    public static Environment getEnvironment() {
        return s_environment;
    }

    public String getWlsHost() {
        return m_wlsHost;
    }

    public void setWlsHost(String wlsHost) {
        m_wlsHost = wlsHost;
    }

    public String getWlsPort() {
        return m_wlsPort;
    }

    public void setWlsPort(String wlsPort) {
        m_wlsPort = wlsPort;
    }

    public String getWlsUserName() {
        return m_wlsUserName;
    }

    public void setWlsUserName(String wlsUserName) {
        m_wlsUserName = wlsUserName;
    }

    public String getWlsPassword() {
        return m_wlsPassword;
    }

    public void setWlsPassword(String wlsPassword) {
        m_wlsPassword = wlsPassword;
    }

    public String getSrcOracleHome() {
        return m_srcOracleHome;
    }

    public void setSrcOracleHome(String srcOracleHome) {
        m_srcOracleHome = srcOracleHome;
    }

    public String getDestInstanceHome() {
        return m_destInstanceHome;
    }

    public void setDestInstanceHome(String destInstanceHome) {
        m_destInstanceHome = destInstanceHome;
    }
}
