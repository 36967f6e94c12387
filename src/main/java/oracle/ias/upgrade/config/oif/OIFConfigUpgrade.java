/*
 * Validates the WebLogic connection settings and source path, resolves and checks the source
 * configuration files under the source Oracle home and the target files under the component
 * destination directory, then runs an ordered list of upgrade items that each receive this
 * instance. createUpgradeItems must run first: it fills the file fields and the item list that
 * doUpgrade reads. doUpgrade opens two WebLogic JMX connectors over IIOP, then calls each item in
 * list order, advancing progress after each success and stopping at the first failure. The
 * resolved files, the two connectors, the datastore values, the HTTP basic auth maps and the
 * keystore password are shared with the items through the public getters and setters.
 */
package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.ConfigUpgrade;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * Purpose of this class is to upgrade All OracleIdentityFederation Configuration
 * from 10g to 11g version. This includes following elements 
 * - config.xml
 * - data-store.xml
 * - cot.xml
 * - shareid-config.xml
 */
public class OIFConfigUpgrade extends ConfigUpgrade
{
    private Logger m_logger;

    /**
     * Both connectors stay null until createJMXConnectors runs at the start of doUpgrade. Code
     * reading them through the getters before that point gets null.
     */
    private JMXConnector jmxEditConnector = null;
    private JMXConnector jmxDomainConnector = null;

    /**
     * Set by loadInputFiles to fixed paths under the source Oracle home. Each one except the
     * attr-config file must exist and be readable, or createUpgradeItems fails.
     */
    private File oif10gConfigFile = null;
    private File oif10gCotFile = null;
    private File oif10gDatastoreFile = null;
    private File oif10gCACertStoreFile = null;
    /**
     * The only optional source file: loadInputFiles never checks it, and setUpgradeItems adds the
     * attribute config item only when this file exists and is readable at that moment.
     */
    private File oif10gAttrConfigFile = null;
    private File oif10gShareIDConfigFile = null;
    private File oif10gShareIDKeystoreFile = null;
    private File oif10gSASSOConfigFile = null;
    private File oif10gSASSOKeystoreFile = null;
    private File oif10gDatasourceFile = null;

    /**
     * Set by loadOutputFiles under the resolved 11g configuration directory. Each must already
     * exist and be writable, because the items write into existing target files rather than
     * creating them.
     */
    private File oif11gConfigFile = null;
    private File oif11gCotFile = null;
    private File oif11gDatastoreFile = null;

    /**
     * These start null, and this class only changes them through the public setters. Since every
     * upgrade item is built with this instance, they act as values one holder can set for another
     * to read.
     */
    private String userDatastoreType = null;
    private String userDatastoreRDBMSJNDIName = null;
    private String userDatastoreRDBMSDestJNDIName = null;

    /**
     * Created once in the constructor and never replaced, with no setter. The getters hand out
     * these same live maps, so entries one caller puts are visible to every later caller.
     */
    private HashMap <String,String> httpBasicAuthUsernames = null;
    private HashMap <String,String> httpBasicAuthPasswords = null;
    /**
     * Null until setSassoKeystorePassword is called; nothing in this class assigns it otherwise.
     */
    private String sassoKeystorePassword = null;

    /**
     * The base constructor runs first so that getLogger can be used. The two maps are created here
     * so their getters never return null, even before createUpgradeItems.
     */
    public OIFConfigUpgrade(String pluginName, String displayName)
    {
        super(pluginName, displayName);
        m_logger = getLogger();
        httpBasicAuthUsernames = new HashMap <String,String>();
        httpBasicAuthPasswords = new HashMap <String,String>();
    }

    /**
     * Create the list of {@link ConfigUpgradeItem} that this upgrader is
     * responsible for.
     * @exception UpgradeException on all errors
     */
    public void createUpgradeItems() throws UpgradeException
    {
        // The order matters. checkRequiredParams runs first because loadInputFiles and
        // loadOutputFiles pass the source home and destination directory to new File, which throws
        // NullPointerException on null. setUpgradeItems runs last because it tests the attr-config
        // file that loadInputFiles sets.
        try
        {
            checkRequiredParams();
            loadInputFiles();
            loadOutputFiles();
            setUpgradeItems();
        }catch (UpgradeException e)
        {
            m_logger.log(ODLLevel.NOTIFICATION, ResourceBundleManager.getPluginsString("OIF_UNEXPECTED_ERROR")
                    + " - " +e.getMessage());
            throw e;
        }
    }

    /**
     * Builds a new list on every call, replacing any previous one, and the insertion order is the
     * order doUpgrade runs the items in. Ten items are always added, plus the attribute config
     * item when its source file is present, giving eleven.
     */
    private void setUpgradeItems()
    {
        m_upgradeItems = new ArrayList <ConfigUpgradeItem>();
        m_upgradeItems.add(new ServerConfigUpgradeItem(this));

        m_upgradeItems.add(new CACertStoreUpgradeItem(this));
        m_upgradeItems.add(new COTUpgradeItem(this));

        // exists and canRead are checked again here rather than in loadInputFiles, so a missing
        // attr-config file skips its item instead of failing the whole upgrade.
        if(oif10gAttrConfigFile.exists() && oif10gAttrConfigFile.canRead())
            m_upgradeItems.add(new AttrConfigUpgradeItem(this));        

        m_upgradeItems.add(new DatastoreUpgradeItem(this)); 
        m_upgradeItems.add(new ShareIDUpgradeItem(this));
        m_upgradeItems.add(new SASSOUpgradeItem(this));
        m_upgradeItems.add(new JSSEKeystoreUpgradeItem(this));

        m_upgradeItems.add(new PasswordUpgradeItem(this));

        m_upgradeItems.add(new DatasourceUpgradeItem(this));

        m_upgradeItems.add(new OIFUACompletedUpgradeItem(this));
    }

    /**
     * This method will be called to perform the upgrades.
     *
     * @param progress an instance of the {@link UpgradeProgress} that the OIF
     * upgrader will update
     * @exception UpgradeException
     */
    public void doUpgrade(UpgradeProgress progress) throws UpgradeException
    {
        // createJMXConnectors runs before any item, so a connection failure throws
        // UpgradeException before any configuration is touched. The single incCurrentCount call
        // that follows counts the connection step in progress.
        m_logger.log(ODLLevel.TRACE, "OIF App Node : " + getComponentName());
        createJMXConnectors();
        progress.incCurrentCount();
        // Each element is cast to OIFUpgradeItem before its doUpgrade is called. An element of any
        // other type would throw ClassCastException, which lands in the Throwable handler below.
        for (ConfigUpgradeItem upgradeItem: m_upgradeItems)
        {
            logStartUpgradeItem(upgradeItem.getName());
            progress.processingConfigDoc(upgradeItem.getName());
            // The first failing item ends the loop. Later items are not run, and progress is not
            // advanced for the failed item.
            try
            {
                ((OIFUpgradeItem)upgradeItem).doUpgrade();
            }
            catch (UpgradeException e)
            {
                m_logger.log(ODLLevel.NOTIFICATION,
                    ResourceBundleManager.getPluginsString("OIF_UPGRADE_FAILED_FOR_THE_FOLLOWING_ITEM"),
                    new Object [] {upgradeItem.getName()});
                throw e;
            }
            catch (Throwable e)
            {
                String errorMessage = ResourceBundleManager.getPluginsString("OIF_UNEXPECTED_ERROR");
                m_logger.log(ODLLevel.ERROR, errorMessage, e);
                throw new UpgradeException(errorMessage);
            }
            
            // Progress advances by the item's own units and the finish is logged only after
            // doUpgrade returned normally.
            progress.incCurrentCount(upgradeItem.getProgressUnits());
            logFinishUpgradeItem(upgradeItem.getName());
        }
    }

    /**
     * Returns an array of strings that will be presented as post upgrade
     * text to the user. The OIF upgrader has none and returns null.
     *
     * @return an array of strings to be presented to the user for post
     *      upgrade purposes
     */
    public String [] getPostUpgradeText() throws UpgradeException
    {
        // Returns null rather than an empty array, so callers must handle null.
        return null;
    }

    private void createJMXConnectors() throws UpgradeException
    {
        try
        {
            Environment upgradeEnv = Environment.getEnvironment();

            m_logger.log(ODLLevel.TRACE, "Creating JMX Connector to Edit Admin MBean Server");
            m_logger.log(ODLLevel.TRACE, "Edit Admin MBean Hostname:" + upgradeEnv.getWlsHost());
            m_logger.log(ODLLevel.TRACE, "Edit Admin MBean Port:" + upgradeEnv.getWlsPort());        
            m_logger.log(ODLLevel.TRACE, "Edit Admin MBean Username:" + upgradeEnv.getWlsUserName());
    
            JMXServiceURL url = new JMXServiceURL("iiop", upgradeEnv.getWlsHost(), 
                                                                                Integer.parseInt(upgradeEnv.getWlsPort()), 
                                                                                 "/jndi/iiop://" + 
                                                                                    upgradeEnv.getWlsHost()+ ':' + 
                                                                                    upgradeEnv.getWlsPort() + 
                                                                                "/weblogic.management.mbeanservers.edit");
            // The same user name and password are supplied twice: as the JMX CREDENTIALS array and
            // as the JNDI principal and credentials. The provider packages entry tells
            // JMXConnectorFactory where to look up the provider for the iiop protocol.
            HashMap env = new HashMap();
            String[] credentials = new String[] { upgradeEnv.getWlsUserName(), upgradeEnv.getWlsPassword() };
            env.put(JMXConnector.CREDENTIALS, credentials);
            env.put(javax.naming.Context.SECURITY_PRINCIPAL, upgradeEnv.getWlsUserName());
            env.put(javax.naming.Context.SECURITY_CREDENTIALS, upgradeEnv.getWlsPassword());
            env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote"); 
    
            // connect both creates the connector and opens the connection, so an unreachable or
            // refusing server surfaces here as IOException.
            jmxEditConnector = JMXConnectorFactory.connect(url, env);
    
        }  catch (MalformedURLException e)
        {
            String errorMessage = ResourceBundleManager.getPluginsString("OIF_FAILED_TO_CONNECT_TO_EDIT_MBEAN_SERVER");
            m_logger.log(ODLLevel.ERROR,  errorMessage, e);
            throw new UpgradeException(errorMessage);
        }catch (IOException e)
        {
            String errorMessage = ResourceBundleManager.getPluginsString("OIF_FAILED_TO_CONNECT_TO_EDIT_MBEAN_SERVER");
            m_logger.log(ODLLevel.ERROR,  errorMessage, e); 
            throw new UpgradeException(errorMessage);
        }


        // Runs only if the edit connector was created, since every failure above throws. The
        // environment is read again, with the same settings as before.
        try
        {
            Environment upgradeEnv = Environment.getEnvironment();

            m_logger.log(ODLLevel.TRACE, "Creating JMX Connector to Domain Admin MBean Server");
            m_logger.log(ODLLevel.TRACE, "Domain Admin MBean Hostname:" + upgradeEnv.getWlsHost());
            m_logger.log(ODLLevel.TRACE, "Domain Admin MBean Port:" + upgradeEnv.getWlsPort());        
            m_logger.log(ODLLevel.TRACE, "Domain Admin MBean Username:" + upgradeEnv.getWlsUserName());
    
            JMXServiceURL url = new JMXServiceURL("iiop", upgradeEnv.getWlsHost(), 
                                                                                Integer.parseInt(upgradeEnv.getWlsPort()), 
                                                                                 "/jndi/iiop://" + 
                                                                                    upgradeEnv.getWlsHost()+ ':' + 
                                                                                    upgradeEnv.getWlsPort() + 
                                                                                "/weblogic.management.mbeanservers.domainruntime");
    
            HashMap env = new HashMap();
            String[] credentials = new String[] { upgradeEnv.getWlsUserName(), upgradeEnv.getWlsPassword() };
            env.put(JMXConnector.CREDENTIALS, credentials);
            env.put(javax.naming.Context.SECURITY_PRINCIPAL, upgradeEnv.getWlsUserName());
            env.put(javax.naming.Context.SECURITY_CREDENTIALS, upgradeEnv.getWlsPassword());
            env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote"); 
    
            // On success, both connector fields are set and can be read through their getters.
            jmxDomainConnector = JMXConnectorFactory.connect(url, env);    
                
        }  catch (MalformedURLException e)
        {
            String errorMessage = ResourceBundleManager.getPluginsString("OIF_FAILED_TO_CONNECT_TO_DOMAIN_MBEAN_SERVER");
            m_logger.log(ODLLevel.ERROR,  errorMessage, e);
            throw new UpgradeException(errorMessage);
        }catch (IOException e)
        {
            String errorMessage = ResourceBundleManager.getPluginsString("OIF_FAILED_TO_CONNECT_TO_DOMAIN_MBEAN_SERVER");
            m_logger.log(ODLLevel.ERROR,  errorMessage, e); 
            throw new UpgradeException(errorMessage);
        }    

    }

    /**
     * Every setting is checked before any exception is thrown, so one run logs all the missing
     * parameters at once. Only null is rejected; an empty string passes here.
     */
    private void checkRequiredParams() throws UpgradeException
    {
        boolean requiredParamsMissing = false;
        Environment upgradeEnv = Environment.getEnvironment();
        if(upgradeEnv.getWlsHost() == null)
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MANDATORY_PARAMETER_NOT_AVAILABLE",
                                                                                                        new Object[]{"WLS HOST"}));
            requiredParamsMissing = true;
        }
        if(upgradeEnv.getWlsPort() == null)
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MANDATORY_PARAMETER_NOT_AVAILABLE",
                                                                                                        new Object[]{"WLS PORT"}));
            requiredParamsMissing = true;
        }

        if(upgradeEnv.getWlsUserName() == null)
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MANDATORY_PARAMETER_NOT_AVAILABLE",
                                                                                                        new Object[]{"WLS USERNAME"}));
            requiredParamsMissing = true;
        }

        if(upgradeEnv.getWlsPassword() == null)
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MANDATORY_PARAMETER_NOT_AVAILABLE",
                                                                                                        new Object[]{"WLS PASSWORD"}));
            requiredParamsMissing = true;
        }

        if(upgradeEnv.getSrcOracleHome() == null)
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MANDATORY_PARAMETER_NOT_AVAILABLE",
                                                                                                        new Object[]{"SOURCE ORACLE HOME"}));
            requiredParamsMissing = true;
        }

        // The destination directory comes from the base class rather than the Environment, but it
        // is required in the same way because loadOutputFiles builds every target path from it.
        if(getComponentDestApplDir() == null)
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MANDATORY_PARAMETER_NOT_AVAILABLE",
                                                                                                        new Object[]{"COMPONENT DEST APP DIR"}));
            requiredParamsMissing = true;
        }


        // A single exception with a summary message follows the individual ERROR log entries.
        if(requiredParamsMissing)
        {
            throw new UpgradeException(ResourceBundleManager.getPluginsString("OIF_ALL_THE_REQUIRED_PARAMETERS_WERE_NOT_SUPPLIED"));
        }
    }

    /**
     * Checks a fixed layout under the source Oracle home: fed/conf, fed/shareid/oblix/config,
     * sso/conf and j2ee/OC4J_FED/config. Directories are only tested with exists; files are tested
     * with exists and canRead. Nothing returns early, so a missing parent also logs every child
     * below it. For example, a missing fed directory also reports fed/conf, its four required
     * files and the shareid entries. Every field is assigned before the final throw.
     */
    private void loadInputFiles() throws UpgradeException
    {
        boolean requiredFileMissing = false;
        Environment upgradeEnv = Environment.getEnvironment();
        // getSrcOracleHome is non-null here because checkRequiredParams has already passed.
        File oracleHomeDir = new File(upgradeEnv.getSrcOracleHome());

        if(!oracleHomeDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"DIR " + 
                                                                                                        oracleHomeDir.getAbsolutePath()}));
            requiredFileMissing = true;
        }
        
        File fedDir = new File(oracleHomeDir,"fed");
        if(!fedDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"DIR " + 
                                                                                                        fedDir.getAbsolutePath()}));
            requiredFileMissing = true;
        }

        File fedConfDir = new File(fedDir, "conf");
        if(!fedConfDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"DIR " + 
                                                                                                        fedConfDir.getAbsolutePath()}));
            requiredFileMissing = true;
        }    

        // For example, a source home /u01/oh gives /u01/oh/fed/conf/config.xml.
        oif10gConfigFile = new File(fedConfDir, "config.xml");
        if(!oif10gConfigFile.exists() || !oif10gConfigFile.canRead())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                       new Object[]{"FILE " +
                                                                                                        oif10gConfigFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }

        oif10gCotFile = new File(fedConfDir, "cot.xml");
        if(!oif10gCotFile.exists() || !oif10gCotFile.canRead())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"FILE " + 
                                                                                                        oif10gCotFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }

        // Only the path is resolved, with no check. Whether this file is present is decided later
        // in setUpgradeItems.
        oif10gAttrConfigFile = new File(fedConfDir, "attr-config.xml");       

        oif10gCACertStoreFile = new File(fedConfDir, "cacert-store.xml");
        if(!oif10gCACertStoreFile.exists() || !oif10gCACertStoreFile.canRead())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"FILE " + 
                                                                                                        oif10gCACertStoreFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }        

        oif10gDatastoreFile = new File(fedConfDir, "data-store.xml");
        if(!oif10gDatastoreFile.exists() || !oif10gDatastoreFile.canRead())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"FILE " + 
                                                                                                        oif10gDatastoreFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }          

        // The shareid configuration and keystore live three levels below fed, at
        // fed/shareid/oblix/config.
        File shareIDDir = new File(fedDir,"shareid");
        if(!shareIDDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"DIR " + 
                                                                                                        shareIDDir.getAbsolutePath()}));
            requiredFileMissing = true;
        }

        File oblixDir = new File(shareIDDir, "oblix");
        if(!oblixDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"DIR " + 
                                                                                                        oblixDir.getAbsolutePath()}));
            requiredFileMissing = true;
        }

        File oblixConfigDir = new File(oblixDir, "config");
        if(!oblixConfigDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"DIR " + 
                                                                                                        oblixConfigDir.getAbsolutePath()}));
            requiredFileMissing = true;
        }        

        oif10gShareIDConfigFile = new File(oblixConfigDir, "shareid-config.xml");
        if(!oif10gShareIDConfigFile.exists() || !oif10gShareIDConfigFile.canRead())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                    new Object[]{"FILE " +
                                                                                                    oif10gShareIDConfigFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }

        // The file named keystore here is distinct from the keystore under sso/conf; each has its
        // own field and getter.
        oif10gShareIDKeystoreFile = new File(oblixConfigDir, "keystore");
        if(!oif10gShareIDKeystoreFile.exists() || !oif10gShareIDKeystoreFile.canRead())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                    new Object[]{"FILE " +
                                                                                                    oif10gShareIDKeystoreFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }        

        // The sso tree is a sibling of fed under the Oracle home, not a child of it.
        File ssoDir = new File(oracleHomeDir, "sso");
        if(!ssoDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                       new Object[]{"DIR " + 
                                                                                                       ssoDir.getAbsolutePath()}));
            requiredFileMissing = true; 
        }

        File ssoConfDir = new File(ssoDir, "conf");
        if(!ssoConfDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"DIR " + 
                                                                                                        ssoConfDir.getAbsolutePath()}));
            requiredFileMissing = true; 
        }

        oif10gSASSOConfigFile = new File(ssoConfDir,  "sasso_config.xml");
        if(!oif10gSASSOConfigFile.exists() || !oif10gSASSOConfigFile.canRead())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                    new Object[]{"FILE " +
                                                                                                    oif10gSASSOConfigFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }   

        oif10gSASSOKeystoreFile = new File(ssoConfDir, "keystore");
        if(!oif10gSASSOKeystoreFile.exists() || !oif10gSASSOKeystoreFile.canRead())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                    new Object[]{"FILE " +
                                                                                                    oif10gSASSOKeystoreFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }             

        // The data source file comes from the j2ee/OC4J_FED/config directory under the source
        // Oracle home.
        File j2eeDir = new File(oracleHomeDir, "j2ee");
        if(!j2eeDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                       new Object[]{"DIR " + 
                                                                                                       j2eeDir.getAbsolutePath()}));
            requiredFileMissing = true; 
        }

        File oc4jFedDir = new File(j2eeDir, "OC4J_FED");
        if(!oc4jFedDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                       new Object[]{"DIR " + 
                                                                                                       oc4jFedDir.getAbsolutePath()}));
            requiredFileMissing = true; 
        }

        File oc4jFedConfigDir = new File(oc4jFedDir, "config");
        if(!oc4jFedConfigDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                       new Object[]{"DIR " + 
                                                                                                       oc4jFedConfigDir.getAbsolutePath()}));
            requiredFileMissing = true; 
        }

        oif10gDatasourceFile = new File(oc4jFedConfigDir,"data-sources.xml");
        if(!oif10gDatasourceFile.exists() || !oif10gDatasourceFile.canRead())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE",
                                                                                                    new Object[]{"FILE " + 
                                                                                                    oif10gDatasourceFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }        

        // Thrown once, after every path has been checked, so the log lists all missing items
        // before the upgrade stops.
        if(requiredFileMissing)
        {
            throw new UpgradeException(ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_10G_DIR_OR_CONFIG_FILE"));
        }
    }

    /**
     * Target files are required to be writable rather than readable, since the items write into
     * existing files. The destination directory is non-null here because checkRequiredParams ran
     * first.
     */
    private void loadOutputFiles() throws UpgradeException
    {
        boolean requiredFileMissing = false;
        File stageDir = new File(getComponentDestApplDir());
        if(!stageDir.exists())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_11G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"DIR " + 
                                                                                                        stageDir.getAbsolutePath()}));
            requiredFileMissing = true;
        }

        // The configuration directory is looked up in two places: dest/configuration first, then
        // dest/OIF/configuration when an OIF directory exists under dest. If neither exists,
        // configurationDir stays dest/configuration and is reported as missing below.
        File configurationDir = new File(stageDir, "configuration");
        if(!configurationDir.exists() || !configurationDir.isDirectory())
        {
            // If not found, check for OIF exploded EAR in the staging directory
            File explodedEARDir = new File(stageDir, "OIF");
			if(explodedEARDir.exists() && explodedEARDir.isDirectory())
	            configurationDir = new File(explodedEARDir, "configuration");
        }
        // The directory is logged through its toString form rather than getAbsolutePath, so a
        // relative destination appears as given.
        if(configurationDir == null || !configurationDir.exists() || !configurationDir.isDirectory())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_11G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"DIR OIF11G CONFIGURATION: " + 
                                                                                                        configurationDir}));
            requiredFileMissing = true;
        }

        // Each target file is resolved against configurationDir even when that directory was
        // reported missing, so each file is also logged as missing.
        oif11gConfigFile = new File(configurationDir, "config.xml");
        if(!oif11gConfigFile.exists() || !oif11gConfigFile.canWrite())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_11G_DIR_OR_CONFIG_FILE",
                                                                                                       new Object[]{"FILE " +
                                                                                                        oif11gConfigFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }

        oif11gCotFile = new File(configurationDir, "cot.xml");
        if(!oif11gCotFile.exists() || !oif11gCotFile.canWrite())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_11G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"FILE " + 
                                                                                                        oif11gCotFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }

        oif11gDatastoreFile = new File(configurationDir, "data-store.xml");
        if(!oif11gDatastoreFile.exists() || !oif11gDatastoreFile.canWrite())
        {
            m_logger.log(ODLLevel.ERROR, ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_11G_DIR_OR_CONFIG_FILE",
                                                                                                        new Object[]{"FILE " + 
                                                                                                        oif11gDatastoreFile.getAbsolutePath()}));
            requiredFileMissing = true;            
        }

        // As with the input files, one exception follows all the individual log entries.
        if(requiredFileMissing)
        {
            throw new UpgradeException(ResourceBundleManager.getPluginsString("OIF_MISSING_REQUIRED_OIF_11G_DIR_OR_CONFIG_FILE"));
        }        
    }

    /**
     * The file getters return fields set by loadInputFiles and loadOutputFiles, so they return
     * null until createUpgradeItems has run.
     */
    public File getOif10gConfigFile()
    {
        return oif10gConfigFile;

    }

    public File getOif10gCotFile()
    {
        return oif10gCotFile;
    }

    public File getOif10gDatastoreFile()
    {
        return oif10gDatastoreFile;
    }


    public File getOif10gCACertStoreFile()
    {
        return oif10gCACertStoreFile;
    }

    /**
     * Non-null after createUpgradeItems even when the file does not exist, so callers must test
     * exists themselves.
     */
    public File getOif10gAttrConfigFile()
    {
        return oif10gAttrConfigFile;
    }

    public File getOif10gShareIDConfigFile()
    {
        return oif10gShareIDConfigFile;
    }

    public File getOif10gShareIDKeystoreFile()
    {
        return oif10gShareIDKeystoreFile;    
    }

    public File getOif10gSASSOConfigFile()
    {
        return oif10gSASSOConfigFile;
    }

    public File getOif10gSASSOKeystoreFile()
    {
        return oif10gSASSOKeystoreFile;  
    }

    public File getOif10gDatasourceFile()
    {
        return oif10gDatasourceFile;    
    }

    public File getOif11gConfigFile()
    {
        return oif11gConfigFile;  
    }

    public File getOif11gCotFile()
    {
        return oif11gCotFile;    
    }

    public File getOif11gDatastoreFile()
    {
        return oif11gDatastoreFile;    
    }

    /**
     * Plain accessor pair with no validation: a null or any other value is stored and returned as
     * is.
     */
    public String getUserDatastoreType()
    {
        return userDatastoreType;
    }

    public void setUserDatastoreType(String userDatastoreType)
    {
        this.userDatastoreType = userDatastoreType;
    }

    public String getUserDatastoreRDBMSJNDIName()
    {
        return userDatastoreRDBMSJNDIName;
    }

    public void setUserDatastoreRDBMSJNDIName(String userDatastoreRDBMSJNDIName)
    {
        this.userDatastoreRDBMSJNDIName = userDatastoreRDBMSJNDIName;
    }

    public String getUserDatastoreRDBMSDestJNDIName()
    {
        return userDatastoreRDBMSDestJNDIName;
    }

    /**
     * Like the other datastore setters, this overwrites any earlier value without checking it.
     */
    public void setUserDatastoreRDBMSDestJNDIName(
                                                                                            String userDatastoreRDBMSDestJNDIName)
    {
        this.userDatastoreRDBMSDestJNDIName = userDatastoreRDBMSDestJNDIName;
    }

    /**
     * Returns the live map created in the constructor, not a copy, so callers may add entries
     * directly.
     */
    public HashMap <String, String> getHttpBasicAuthUsernames()
    {
        return httpBasicAuthUsernames;
    }

    public HashMap <String, String> getHttpBasicAuthPasswords()
    {
        return httpBasicAuthPasswords;
    }

    public String getSassoKeystorePassword()
    {
        return sassoKeystorePassword;
    }

    /**
     * Overwrites any earlier value; nothing in this class checks or clears the password after use.
     */
    public void setSassoKeystorePassword(String sassoKeystorePassword)
    {
        this.sassoKeystorePassword = sassoKeystorePassword;
    }

    /**
     * Null before doUpgrade has started, and also if createJMXConnectors failed before this
     * connector was assigned.
     */
    public JMXConnector getJmxEditConnector()
    {
        return jmxEditConnector;
    }

    /**
     * Set only after the edit connector was opened successfully, so a non-null value here implies
     * the edit connector is non-null too.
     */
    public JMXConnector getJmxDomainConnector()
    {
        return jmxDomainConnector;
    }
}
