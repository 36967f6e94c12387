/*
 * Feeds three connect descriptors to ConnectionStringParser.parseAddress and checks the
 * ConnectionEntry it returns: whether the entry counts as RAC, and the thin driver URLs it gives.
 */
package oracle.ias.upgrade.config.oif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The connect descriptors of 10g data sources, as the data source job reads them. */
public class ConnectionStringParserTest {

    @Test
    public void singleAddressIsNoRacConnection() {
        ConnectionEntry entry = ConnectionStringParser.parseAddress(
                "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db1)(PORT=1521))(CONNECT_DATA=(SID=fed)))");

        assertFalse(entry.isRACConnection());
        // With a SID, the URL ends in :fed; with a service name, as below, it ends in /fed.
        assertArrayEquals(new String[] {"jdbc:oracle:thin:@db1:1521:fed"}, entry.getRACUrls());
    }

    @Test
    public void racAddressListGivesAUrlPerAddress() {
        // Two addresses make a RAC entry. The lower-case host and port names are still read
        // because ServerAddress compares names without regard to case, and LOAD_BALANCE is kept as
        // written.
        ConnectionEntry entry = ConnectionStringParser.parseAddress(
                "(DESCRIPTION=(ADDRESS_LIST=(LOAD_BALANCE=yes)(ADDRESS=(PROTOCOL=TCP)(host=rac1)(port=1521))"
                + "(ADDRESS=(PROTOCOL=TCP)(HOST=rac2)(PORT=1522)))(CONNECT_DATA=(SERVICE_NAME=fed)))");

        assertTrue(entry.isRACConnection());
        assertEquals("yes", entry.loadBalance);
        assertArrayEquals(new String[] {"jdbc:oracle:thin:@rac1:1521/fed", "jdbc:oracle:thin:@rac2:1522/fed"},
                entry.getRACUrls());
    }

    @Test
    public void descriptorEndingInAnAddressIsParsed() {
        // Here CONNECT_DATA comes before the address, which is the last element of the descriptor.
        ConnectionEntry entry = ConnectionStringParser.parseAddress(
                "(DESCRIPTION=(CONNECT_DATA=(SERVICE_NAME=fed))(ADDRESS=(PROTOCOL=TCP)(HOST=db1)(PORT=1521)))");

        assertArrayEquals(new String[] {"jdbc:oracle:thin:@db1:1521/fed"}, entry.getRACUrls());
    }
}
