package oracle.ias.upgrade.config.oif;

import java.util.ArrayList;
import java.util.List;

/**
 * An Oracle connect descriptor as ConnectionStringParser reads it: its
 * addresses, service name or SID, and load balancing.
 */
public class ConnectionEntry {

    List<ServerAddress> addressList = new ArrayList<ServerAddress>();
    String serviceName;
    String sid;
    String loadBalance;

    /**
     * A RAC connection lists more than one address.
     */
    public boolean isRACConnection() {
        // One address, even inside an ADDRESS_LIST, does not count as RAC.
        return addressList.size() > 1;
    }

    /**
     * One thin driver URL for each address.
     */
    public String[] getRACUrls() {
        String[] urls = new String[addressList.size()];
        for (int i = 0; i < urls.length; i++) {
            ServerAddress address = addressList.get(i);
            // A service name gives host:port/service and a SID gives host:port:SID; db1, 1521 and
            // SID fed give jdbc:oracle:thin:@db1:1521:fed.
            if (serviceName != null)
                urls[i] = "jdbc:oracle:thin:@" + address.host + ":" + address.port + "/" + serviceName;
            else
                urls[i] = "jdbc:oracle:thin:@" + address.host + ":" + address.port + ":" + sid;
        }
        return urls;
    }
}
