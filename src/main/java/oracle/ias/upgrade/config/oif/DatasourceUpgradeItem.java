/*
 * Migrates a 10g datasource definition into the 11g domain. doUpgrade parses the 10g datasource
 * XML and picks each data-source element whose location equals the source JNDI name held by the
 * OIF config upgrade object. When that element has a username and a plain password, it opens a
 * WLSEdit session. A plain URL yields one datasource. A descriptor that the parsed ConnectionEntry
 * reports as RAC yields one datasource per address URL plus a load-balancing multi datasource
 * listing them. Name clashes are retried with a random suffix, and the session is committed on
 * success or rolled back and rethrown as UpgradeException.
 */
package oracle.ias.upgrade.config.oif;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.DataSourceInfo;
import oracle.ias.upgrade.WLSEdit;
import oracle.ias.upgrade.WLSMBean;
import oracle.ias.upgrade.exception.UpgradeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * This class will perform the OIF's Datasource upgrade tasks.
 *
 **/
public class DatasourceUpgradeItem extends OIFUpgradeItem {
        /**
	 * The fully qualified name of this class.
         */
        private static final String THIS_CLASS_NAME =
                "oracle.ias.upgrade.config.oif.DatasourceUpgradeItem";

        /**
	 * The name of this upgrade item. This is used to tag any user messages
         * sent to the upgrade output files.
         */
        private static final String THIS_UPGRADE_ITEM_NAME =
                 "OIF Datasource Configuration Parameters";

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
	 * The 10g OIF datasource configuration file.
         */
        private File oif10gDatasourceFile;
        /**
         * Parameter names handed to DataSourceInfo: URL, DRIVER_NAME and PASSWORD go through
         * setDriverParam, and the timing and capacity names go through setPoolParam.
         */
        private static final String URL    = "Url";
        private static final String DRIVER_NAME = "DriverName";
        private static final String PASSWORD = "Password";

        private static final String JNDI_NAMES = "JNDINames";
        private static final String GLOBAL_TRANSACTIONS_PROTOCOL = "GlobalTransactionsProtocol";
        private static final String ORACLE_NET_CONNECT_TIMEOUT = "oracle.net.CONNECT_TIMEOUT";

        private static final String SECONDS_TO_TRUST_AN_IDLE_POOL_CONNECTION = "SecondsToTrustAnIdlePoolConnection";
        private static final String TEST_TABLE_NAME = "TestTableName";
        private static final String TEST_CONNECTIONS_ON_RESERVE = "TestConnectionsOnReserve";
        private static final String TEST_FREQUENCY_SECONDS = "TestFrequencySeconds";
        private static final String INITIAL_CAPACITY = "InitialCapacity";

        
        private static final String INACTIVE_CONNECTION_TIMEOUT_SECONDS = "InactiveConnectionTimeoutSeconds";
        private static final String CONNECTION_RESERVE_TIMEOUT_SECONDS = "ConnectionReserveTimeoutSeconds";
        private static final String CONNECTION_CREATION_RETRY_FREQUENCY_SECONDS = "ConnectionCreationRetryFrequencySeconds";
        /**
         * Holds the same key as INITIAL_CAPACITY, so both constants set one pool parameter;
         * simpleCreate11gDataSource uses one or the other depending on whether min-connections is
         * given.
         */
        private static final String INITIAL_CAPACITY_ATTR_NAME = "InitialCapacity";
        private static final String MAX_CAPACITY = "MaxCapacity";
	
	/**
	 * Lower-case key that carries the 10g username; it is set through setDriverProperty, not
	 * setDriverParam.
	 */
	private static final String USER = "user";

    



	/**
         * Construct the OIF Datasource upgrade item object.
         */
	public DatasourceUpgradeItem(OIFConfigUpgrade upgrade) {
		// Check the 10g OIF Datasource File
		super(THIS_UPGRADE_ITEM_NAME,
		upgrade.getOif10gDatasourceFile().getAbsolutePath());
		// The upgrade object is kept because doUpgrade asks it for the source and destination JNDI
		// names, and the creation helpers ask it for the destination target.
		m_configUpgrade = upgrade;
		m_logger = upgrade.getLogger();
		oif10gDatasourceFile = upgrade.getOif10gDatasourceFile();
	}

  
	/**
	 * Performs the OIF Datasource component upgrade. 
	 *
	 * @throws UpgradeException If there is an error updating the domain
	 */
	@Override
	public void doUpgrade() throws UpgradeException {                
              
		m_logger.entering(THIS_CLASS_NAME, "doUpgrade");
		
		try {
             DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
             factory.setNamespaceAware(true);
             // do not resolve external entities or DTDs
             try {
                 // A parser that rejects one of these features throws
                 // ParserConfigurationException, which is only logged, so parsing still goes
                 // ahead.
                 factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                 factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                 factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
             } catch (ParserConfigurationException pce) {
                 m_logger.log(ODLLevel.WARNING, pce.getMessage());
             }
             DocumentBuilder builder = factory.newDocumentBuilder();
             Document datasourceDoc = builder.parse(oif10gDatasourceFile);
             Element datasourceRoot = datasourceDoc.getDocumentElement();
             datasourceRoot.normalize();  // Remove empty text nodes
             // The source name selects which 10g element to migrate, and the destination name
             // becomes the JNDI name of what is created; a null or empty source name leaves the
             // method doing nothing beyond logging entry and exit.
             String sourceJndiName = m_configUpgrade.getUserDatastoreRDBMSJNDIName();
             String jndiName = m_configUpgrade.getUserDatastoreRDBMSDestJNDIName();
             if (sourceJndiName != null && sourceJndiName.length() > 0) {
                	NodeList datasourceList = MigrateUtils.getChildElementsByTagName10g(datasourceRoot, "data-source");
                	for (int i = 0; i < datasourceList.getLength(); i++) {
                		Element datasourceElt = (Element)datasourceList.item(i);
                		// DOM getAttribute returns an empty string for a missing attribute, so
                		// absent values arrive here as empty, and the length checks below are what
                		// detect them.
                		String location = datasourceElt.getAttribute("location");
                		// Every matching element is migrated, each under the same destination JNDI
                		// name.
                		if (sourceJndiName.equals(location)) {
                	           	String name = datasourceElt.getAttribute("name");
                	           	String xaLocation = datasourceElt.getAttribute("xa-location");
                	           	String ejbLocation = datasourceElt.getAttribute("ejb-location");
                	           	String waitTimeout = datasourceElt.getAttribute("wait-timeout");
                	           	String connectionRetryInterval = datasourceElt.getAttribute("connection-retry-interval");
                	           	String connectionDriver = datasourceElt.getAttribute("connection-driver");
                	           	String username = datasourceElt.getAttribute("username");
                	           	String password = datasourceElt.getAttribute("password");
                	           	String clazz = datasourceElt.getAttribute("class");
                	           	String maxConnectAttempts = datasourceElt.getAttribute("max-connect-attempts");
                	           	String minConnections = datasourceElt.getAttribute("min-connections");
                	           	String maxConnections = datasourceElt.getAttribute("max-connections");
                	           	String url = datasourceElt.getAttribute("url");
                	           	String inactivityTimeout = datasourceElt.getAttribute("inactivity-timeout");
                                    
                	           	//proceed with values cerified to be safe with OIF 11g
                	           	boolean startWLSEditor = true;
                	           	// Example: a non-empty username with password ->alias takes this
                	           	// branch, and a non-empty username with an empty password takes
                	           	// the next one; in both cases no edit session is opened for this
                	           	// element.
                	           	if ((username != null && username.length() > 0) && (password != null && password.startsWith("->"))) {
                	           		//db auth alias based datasource cannot be supported directly in 11g, use a regular
                	           		//username password based config instead.
                	           		startWLSEditor = false;
                	           	} else if ((username == null || username.length() == 0)|| (password == null || password.length() == 0)) {
                	           	   //do not want creating datastore here with missing username or password
                	           	   startWLSEditor = false;
                	           }               
                	
                	           	if (startWLSEditor) {
					    // All datasources made for this element share this session, so a failure
					    // in any of them rolls back the whole set.
					    WLSEdit editDomain = new WLSEdit();
					    editDomain.start();
					    try {
                	      		    boolean isRAC = false;
                	      		    // Example: jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=...)) gives
                	      		    // true, while jdbc:oracle:thin:@host:1521:orcl gives false and
                	      		    // goes straight to the single-datasource path.
                	      		    boolean containsBracket = containsExpandedConnectString(url);
                              
                	      		    if (containsBracket) {
                	                int index = url.indexOf("@");
                	                // Only the text after the first '@' is passed on, and the
                	                // parser starts at the first '(' it finds there.
                	                String connectString = url.substring(index+1);
                                    ConnectionEntry entry = ConnectionStringParser.parseAddress(connectString);
                                    
                                    if (entry.isRACConnection()) {
                                        isRAC = true;
                                        String[] urls = entry.getRACUrls();
                                        List dsNames = new ArrayList();
                                        for (int urlCount = 0; urlCount < urls.length; urlCount++) {
                                        	String dsUrl = urls[urlCount];
                                            if (dsUrl != null && !dsUrl.equals("")) {
                                    	 		// Each URL gets the suffix _index on both its name
                                    	 		// and its JNDI name. The index also counts skipped
                                    	 		// empty URLs, so URLs [u0, empty, u2] produce name_0
                                    	 		// and name_2.
                                    	 		DataSourceInfo dsInfo = create11gDataSource(jndiName + "_" + urlCount,name + "_" + urlCount, waitTimeout, connectionRetryInterval, connectionDriver,
							username, password, minConnections, maxConnections, dsUrl, inactivityTimeout, true, editDomain);
                                    	 		// The stored name is the one actually created, which
                                    	 		// may carry a random suffix, so the multi datasource
                                    	 		// lists names that really exist.
                                    	 		dsNames.add(dsInfo.m_name);
                                            }
                                        }
                                        // The multi datasource takes the unsuffixed JNDI name, so
                                        // lookups by that name reach the load-balanced group just
                                        // as they would reach a single datasource.
                                        createMultiDS(jndiName, name, dsNames, editDomain);
                                    }
                                }

						    // Covers plain URLs and descriptors that the entry does not report as
						    // RAC; the full original URL is used unchanged.
						    if (!isRAC) {
							    create11gDataSource(jndiName, name, waitTimeout, connectionRetryInterval, connectionDriver,
										username, password, minConnections, maxConnections, url, inactivityTimeout, false, editDomain);
						    }
                		   		
	                		// Commit runs only after every creation call has returned; any
	                		// exception before it goes to the rollback below instead.
	                		editDomain.commit();
					    } catch (Exception ex) {
						    m_logger.log(ODLLevel.ERROR, ex.getMessage());
                                    	    // Rollback undoes the whole session before the error
                                    	    // is wrapped and rethrown.
                                    	    editDomain.rollback();
                                    	    throw new UpgradeException(ex.getMessage(), ex);
					    }
                		        }
                		    }
                	  }
             }
            
		} catch (Exception e) {
		m_logger.log(ODLLevel.ERROR, e.getMessage());
		throw new UpgradeException(e.getMessage(), e);
		}
		// Reached only when no exception escaped, so a failed run logs no exit.
		m_logger.exiting(THIS_CLASS_NAME, "doUpgrade");
	}
        

        //to support multiple Data sources 
              private static String arrayToDelimitedString(Object[] arr,
                    String delim) {
                // Returns the literal text null for a null array. An empty array gives an empty
                // string, and [a, b] with delimiter "," gives a,b.
                if (arr == null) {
                    return "null";
                }

                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < arr.length; i++) {
                    if (i > 0) {
                        sb.append(delim);
                    }
                    sb.append(arr[i]);
                }
                return sb.toString();
            }



		/**
		 * True when both '(' and ')' occur after the first '@'. Without an '@' the search starts
		 * at 0, and a bracket found at position 0 does not count because of the > 0 test.
		 */
		private static boolean containsExpandedConnectString(String url) {
			int index = url.indexOf('@');
			if (url.indexOf('(',index + 1) > 0 && url.indexOf(')',index + 1) > 0) return true;
			return false;
                }
				
		
		/**
		 * Builds the load-balancing multi datasource over dsNames. If the name is already taken in
		 * the domain, it calls itself with the name plus an underscore and a random base-36
		 * number, repeating until a free name is found.
		 */
		private DataSourceInfo createMultiDS(String jndiName, String name, List dsNames, WLSEdit editDomain) throws Exception {

		    DataSourceInfo ds = editDomain.lookupJDBC(name);
                    if (ds != null) {
				Random random = new Random();
		            String randomStr = Long.toString(Math.abs(random.nextLong())
                               , 36);
				return createMultiDS(jndiName, name + "_" + randomStr, dsNames, editDomain);
		    } else {		
				String targetserver = m_configUpgrade.getComponentDestTarget();
				WLSMBean target = editDomain.lookupTarget(targetserver);

		    	DataSourceInfo oif11gDatasource = new DataSourceInfo(editDomain, name , false);
		     	oif11gDatasource.setDataSourceParam(JNDI_NAMES, new String[]{jndiName});

		    	// DataSourceList is the comma-joined list of member names, for example
		    	// name_0,name_1.
		    	oif11gDatasource.setDataSourceParam("DataSourceList", arrayToDelimitedString(dsNames.toArray(new String[0]), ","));
				oif11gDatasource.setDataSourceParam("AlgorithmType", "Load-Balancing");
				// The group's test frequency is 5 seconds, compared with 300 seconds set on each
				// member datasource.
				oif11gDatasource.setPoolParam(TEST_FREQUENCY_SECONDS, new Integer(5));
				// When no target is found, the datasource is still created in the session without
				// a target, and a warning is logged.
				if (target != null) {
					oif11gDatasource.addTarget(target);
    		        m_logger.log(ODLLevel.INFO, "DataSources Created Successfully");
				} else {
    		        m_logger.log(ODLLevel.WARNING, "Multi DataSource Creation Txn rolledback - no target found");
				}    
				return oif11gDatasource;    
		    }
                }
        
        //to support multiple Data sources 
		private DataSourceInfo create11gDataSource(String jndiName, String name, String waitTimeout, String connectionRetryInterval, String connectionDriver,
				String username, String password, String minConnections, String maxConnections, String url, String inactivityTimeout, boolean isRAC, WLSEdit editDomain) throws Exception {
	   		
			DataSourceInfo oif11gDatasource = null;

		    // Uses the same free-name search as createMultiDS: a clash recurses with a random
		    // base-36 suffix, and only a free name reaches simpleCreate11gDataSource.
		    DataSourceInfo ds = editDomain.lookupJDBC(name);
                    if (ds != null) {
			    Random random = new Random();
			    String randomStr = Long.toString(Math.abs(random.nextLong()),36);
			    oif11gDatasource = create11gDataSource(jndiName, name + "_" + randomStr, waitTimeout, connectionRetryInterval, connectionDriver,username, 
				password, minConnections, maxConnections, url, inactivityTimeout, isRAC, editDomain);
		    } else {		    
			oif11gDatasource = simpleCreate11gDataSource(jndiName, name, waitTimeout, connectionRetryInterval, connectionDriver,
				username, password, minConnections, maxConnections, url, inactivityTimeout, editDomain);
		    }
		    return oif11gDatasource;
		}        
        //to support multiple Data sources 
	private DataSourceInfo simpleCreate11gDataSource(String jndiName, String name, String waitTimeout, String connectionRetryInterval, String connectionDriver,
				String username, String password, String minConnections, String maxConnections, String url, String inactivityTimeout, WLSEdit editDomain) throws Exception {

		// The target is the component destination target named by the upgrade object; a lookup
		// that finds nothing is handled at the end.
		String targetserver = m_configUpgrade.getComponentDestTarget();
		WLSMBean target = editDomain.lookupTarget(targetserver);

        DataSourceInfo oif11gDatasource = new DataSourceInfo(editDomain, name , false);
 		oif11gDatasource.setDataSourceParam(JNDI_NAMES, new String[]{jndiName});
 		oif11gDatasource.setDataSourceParam(GLOBAL_TRANSACTIONS_PROTOCOL, "OnePhaseCommit");
		// The driver class is chosen from the 10g connection-driver value rather than copied from
		// it.
		oif11gDatasource.setDriverParam(DRIVER_NAME, getDriverName(connectionDriver));
 		oif11gDatasource.setDriverParam(URL, url);
		// The username goes in as the user driver property, while the password is set as a driver
		// parameter.
		oif11gDatasource.setDriverProperty(USER, username);
		oif11gDatasource.setDriverParam(PASSWORD, password);
		// Numeric attributes are parsed with Integer.parseInt; a non-numeric value throws
		// NumberFormatException, which reaches doUpgrade's handler and rolls the session back.
		if (maxConnections != null && maxConnections.length() > 0) {
       			oif11gDatasource.setPoolParam(MAX_CAPACITY, Integer.parseInt(maxConnections));
		} 
		if (minConnections != null && minConnections.length() > 0) {
       			oif11gDatasource.setPoolParam(INITIAL_CAPACITY_ATTR_NAME, Integer.parseInt(minConnections));
		} 
					
		// connection-retry-interval maps to ConnectionCreationRetryFrequencySeconds and defaults
		// to 10 when absent.
		if (connectionRetryInterval != null && connectionRetryInterval.length() > 0) {
			oif11gDatasource.setPoolParam(CONNECTION_CREATION_RETRY_FREQUENCY_SECONDS, Integer.parseInt(connectionRetryInterval));
		}
		else 
			oif11gDatasource.setPoolParam(CONNECTION_CREATION_RETRY_FREQUENCY_SECONDS, new Integer(10));
		// wait-timeout and inactivity-timeout map to the reserve and inactive timeouts and are
		// left unset when absent.
		if (waitTimeout != null && waitTimeout.length() > 0) {
       			oif11gDatasource.setPoolParam(CONNECTION_RESERVE_TIMEOUT_SECONDS, Integer.parseInt(waitTimeout));
		}
		if (inactivityTimeout != null && inactivityTimeout.length() > 0) {
       			oif11gDatasource.setPoolParam(INACTIVE_CONNECTION_TIMEOUT_SECONDS, Integer.parseInt(inactivityTimeout));
		}
		// With no min-connections the initial capacity is set to 0; with one, it was already set
		// above, so exactly one of the two assignments runs.
		if (minConnections == null || minConnections.length() == 0)
			oif11gDatasource.setPoolParam(INITIAL_CAPACITY, new Integer(0));
		// Fixed health-check settings follow whatever the input: test every 300 seconds, test on
		// reserve with the query below, trust idle connections for 0 seconds, and a network
		// connect timeout property of 10000.
		oif11gDatasource.setPoolParam(TEST_FREQUENCY_SECONDS, new Integer(300));
		oif11gDatasource.setPoolParam(TEST_CONNECTIONS_ON_RESERVE, new Boolean(true));
		oif11gDatasource.setPoolParam(TEST_TABLE_NAME, "SQL SELECT 1 FROM DUAL");
		oif11gDatasource.setPoolParam(SECONDS_TO_TRUST_AN_IDLE_POOL_CONNECTION, new Integer(0));
		oif11gDatasource.setDriverProperty(ORACLE_NET_CONNECT_TIMEOUT, "10000");
				
				
		//If target server is found, then only add it to the target
		if (target != null) {
			oif11gDatasource.addTarget(target);
    		        m_logger.log(ODLLevel.INFO, "DataSources Created Successfully");
		} else {
    		        m_logger.log(ODLLevel.WARNING, "DataSources Creation Txn rolledback - no target found");
		}
        return oif11gDatasource;
        }        
    
        /**
         * Case-sensitive substring test: oracle.jdbc.driver.OracleDriver maps to
         * oracle.jdbc.OracleDriver, while any value without lower-case oracle, including an empty
         * string, maps to the SQL Server driver.
         */
        private String getDriverName(String connectionDriver) {
        	String driverName = null;
        	
        	if (connectionDriver.indexOf("oracle") > -1)
        		driverName = "oracle.jdbc.OracleDriver";
        	else
        		driverName = "weblogic.jdbc.sqlserver.SQLServerDriver";
        	
        	return driverName;
        	
        }
        
       
    
}
