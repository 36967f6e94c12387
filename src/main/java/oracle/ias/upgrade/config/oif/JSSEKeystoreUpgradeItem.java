package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 *
 * This class will perform the OIF's JSSE upgrade tasks.
 *
 **/
public class JSSEKeystoreUpgradeItem extends OIFUpgradeItem {
        /**
	 * The fully qualified name of this class.
         */
        private static final String THIS_CLASS_NAME =
            "oracle.ias.upgrade.config.oif.JSSEKeystoreUpgradeItem";
        /**
	 * The name of this upgrade item.
         */
        private static final String THIS_UPGRADE_ITEM_NAME =
            "OIF JSSE Keystore Configuration Parameters";

        /**
	 * A reference to the OIF configuration upgrade object. This object holds
         * information about the OIF's upgrade and provides utility methods.
         */
        private OIFConfigUpgrade m_configUpgrade;

        /**
	 * A reference to the application's Logger. Primarily used to log
         * information about the flow through the apps methods.
         */
        private Logger m_logger;

        /**
	 * A handle to the 10g OIF keystore file.
         */
        private File oif10gShareIDKeystoreFile;


	/**
         * Construct the JSSE keystore upgrade item object.
         */
	public JSSEKeystoreUpgradeItem(OIFConfigUpgrade upgrade) {
		// upgrade.getOif10gShareIDKeystoreFile() must be non-null here, because it is dereferenced
		// during construction.
		super(THIS_UPGRADE_ITEM_NAME,
		upgrade.getOif10gShareIDKeystoreFile().getAbsolutePath());
		m_configUpgrade = upgrade;
		m_logger = upgrade.getLogger();
		oif10gShareIDKeystoreFile = upgrade.getOif10gShareIDKeystoreFile();
	}


	/**
	 * Performs the OIF JSSE keystore upgrade. 
	 *
	 * @throws UpgradeException If there is an error updating the domain
	 */
	@Override
	public void doUpgrade() throws UpgradeException {                
              
	m_logger.entering(THIS_CLASS_NAME, "doUpgrade");
		
	JMXConnector connector = null;
	MBeanServerConnection connection = null;
	ObjectName configManager = null;
	ObjectName domainconfig = null;            
            
    // The keystore copy happens before any edit session is opened. A later failure leaves the
    // copied file in place and skips cancelEdit.
    try { 
		    //Retrieve the required info which is the 10g Oif keystore and the 11g oif keystore location.
		    //Copy contents from 10g to 11g in 11g fed dir. File name will be oifkeystore
		    
		    Environment env = Environment.getEnvironment();
	
			File asInstanceDir = new File(env.getDestInstanceHome());
			File asInstanceConfigDir = new File(asInstanceDir, "config");
			File newFedDir = new File(asInstanceConfigDir, "fed");
			// mkdir creates only "fed", so the config directory must already exist. Its result is
			// ignored, and a failure shows up when the output stream is opened.
			if (!newFedDir.exists()) {
				newFedDir.mkdir();
			}
	
			File newkeystoreFile = new File(newFedDir, "oifkeystore");
			byte[] buffer = new byte[1024];
			int bytesRead = 0;

			// Overwrites any existing oifkeystore. Both streams are closed by try-with-resources
			// even if the copy fails.
			try (FileOutputStream fos = new FileOutputStream(newkeystoreFile);
			     FileInputStream fis = new FileInputStream(oif10gShareIDKeystoreFile)) {
		        // Byte-for-byte copy in 1024-byte chunks until read returns -1.
		        while ((bytesRead = fis.read(buffer)) != -1) {
		            fos.write(buffer, 0, bytesRead);
		        }
			}
			
			//now point the OIF servers to the new keystore location and password
            ObjectName editService = new ObjectName("com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean");

            connector = m_configUpgrade.getJmxEditConnector();
            connection = connector.getMBeanServerConnection();
            configManager = (ObjectName)connection.getAttribute(editService, "ConfigurationManager");

            // Start the edit session.
            domainconfig = (ObjectName)connection.invoke(configManager, "startEdit",
                                    new Object[] {0, 0},
                                    new String[] {"int", "int"});

			// Assume this operation works. We'll find out if the commit fails.
            ArrayList<String> targetList = new ArrayList<String>();
            // Collects the target names of every deployment whose application name is "OIF",
            // ignoring case.
            ObjectName[] appDeploymentMBeans = (ObjectName[]) connection.getAttribute(domainconfig, "AppDeployments");
            for (int i = 0; i < appDeploymentMBeans.length; i++) {
                ObjectName appDeploymentMBean = appDeploymentMBeans[i];
                String appName = (String) connection.getAttribute(appDeploymentMBean, "ApplicationName");
                if ("OIF".equalsIgnoreCase(appName)) {
                    // get the targets
                    ObjectName[] targetMBeans = (ObjectName[]) connection.getAttribute(appDeploymentMBean, "Targets");
                    for (int j = 0; j < targetMBeans.length; j++) {
                        ObjectName targetMBean = targetMBeans[j];
                        String targetName = (String) connection.getAttribute(targetMBean, "Name");
                        targetList.add(targetName);
                    }
                }
            }


            ObjectName[] serverMBeans =  (ObjectName[]) connection.getAttribute(domainconfig, "Servers");
            for (int j = 0; j < serverMBeans.length; j++) {
                //for each server, check if it is a target of OIF. If so, then configure its keystores
                ObjectName serverMBean = serverMBeans[j];
                String serverName = (String) connection.getAttribute(serverMBean, "Name");

                // Only servers whose own name is among those targets are changed. A server
                // targeted only through a cluster name does not match.
                if (targetList.contains(serverName)) {


                            // Identity and trust both point at the same copied file, with the same
                            // password and type "jks".
                            Attribute keystoresAttribute  = new Attribute ("KeyStores", "CustomIdentityAndCustomTrust");
                            connection.setAttribute(serverMBean, keystoresAttribute );
                            
                            Attribute customIdentityKeyStoreFileNameAttribute  = new Attribute ("CustomIdentityKeyStoreFileName", newkeystoreFile.getAbsolutePath());
                            connection.setAttribute(serverMBean, customIdentityKeyStoreFileNameAttribute );
                            Attribute customIdentityKeyStorePassPhraseAttribute  = new Attribute ("CustomIdentityKeyStorePassPhrase", m_configUpgrade.getSassoKeystorePassword());
                            connection.setAttribute(serverMBean, customIdentityKeyStorePassPhraseAttribute );
                            Attribute customIdentityKeyStoreTypeAttribute  = new Attribute ("CustomIdentityKeyStoreType", "jks");
                            connection.setAttribute(serverMBean, customIdentityKeyStoreTypeAttribute );
                            Attribute customTrustKeyStoreFileNameAttribute  = new Attribute ("CustomTrustKeyStoreFileName", newkeystoreFile.getAbsolutePath());
                            connection.setAttribute(serverMBean, customTrustKeyStoreFileNameAttribute );
                            Attribute customTrustKeyStorePassPhraseAttribute  = new Attribute ("CustomTrustKeyStorePassPhrase", m_configUpgrade.getSassoKeystorePassword());
                            connection.setAttribute(serverMBean, customTrustKeyStorePassPhraseAttribute );
                            Attribute customTrustKeyStoreTypeAttribute  = new Attribute ("CustomTrustKeyStoreType", "jks");
                            connection.setAttribute(serverMBean, customTrustKeyStoreTypeAttribute );


                }
            }        
                
            //Commit the changes for DomainConfig
            connection.invoke(configManager, "save", null, null);
            connection.invoke(configManager, "activate", new Object[] {0}, new String[] {"long"});

        }
        catch (Exception e)
        {
            // A non-null domainconfig means startEdit succeeded, so the session is cancelled. If
            // cancelling fails, that error is thrown and the original one is only logged.
            if (domainconfig != null)
            {
               try   {
                            connection.invoke(configManager, "cancelEdit", null, null);
                    }
                    catch(Throwable t)
                    {
                        m_logger.log(ODLLevel.ERROR, e.getMessage());
                        m_logger.log(ODLLevel.ERROR, t.getMessage());
                        throw new UpgradeException(t.getMessage(), t);
                    }

            }
		    m_logger.log(ODLLevel.ERROR, e.getMessage());
            throw new UpgradeException(e.getMessage(), e);
        }

        m_logger.exiting(THIS_CLASS_NAME, "doUpgrade");
    }



}
