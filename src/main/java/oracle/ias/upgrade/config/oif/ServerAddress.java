/*
 * Scans the address text from each open bracket to the next equals sign and closing bracket,
 * keeping HOST and PORT values matched without regard to case; a later pair with the same name
 * replaces an earlier one.
 */
package oracle.ias.upgrade.config.oif;

/**
 * One ADDRESS of an Oracle connect descriptor, such as
 * (PROTOCOL=TCP)(HOST=db1)(PORT=1521): its host and port.
 */
public class ServerAddress {

    String host;
    String port;

    /**
     * For example, (PROTOCOL=TCP)(host=rac1)(port=1521) gives host rac1 and port 1521, and
     * PROTOCOL is skipped.
     */
    public ServerAddress(String addressText) {
        int openBracketIdx = addressText.indexOf('(');
        while (openBracketIdx >= 0) {
            int equaltoIdx = addressText.indexOf('=', openBracketIdx + 1);
            int closeBracketIndex = addressText.indexOf(')', equaltoIdx + 1);
            String token = addressText.substring(openBracketIdx + 1, equaltoIdx).trim();
            String tokenValue = addressText.substring(equaltoIdx + 1, closeBracketIndex).trim();
            if ("HOST".equalsIgnoreCase(token))
                host = tokenValue;
            if ("PORT".equalsIgnoreCase(token))
                port = tokenValue;
            openBracketIdx = addressText.indexOf('(', closeBracketIndex + 1);
        }
    }
}
