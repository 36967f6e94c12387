/*
 * Walks a parenthesised Oracle connect descriptor and fills a ConnectionEntry from it. Each
 * ADDRESS group is matched by counting brackets and added to the entry's address list, and
 * SERVICE_NAME, SID and LOAD_BALANCE values are copied to the entry. The private helper supplies
 * the next bracket of either kind so that nested groups can be counted.
 */
package oracle.ias.upgrade.config.oif;

/**
 * This class reads Oracle connection strings and builds more easily accessible
 * objects.
 *
 *
 */

public class ConnectionStringParser {

  /**
   * Parse the connection string contents. Returns the parsed object.
   */
  public static ConnectionEntry parseAddress(
                                String entryText)
  {
      ConnectionEntry entry = new ConnectionEntry();
      
      // loop until string is consumed.
      int openBracketIdx = 0;
      int equaltoIdx = 0;
      String token = "";
      String tokenValue = "";
      openBracketIdx = entryText.indexOf('(');

      // Each pass reads a token name running from the current '(' to the next '=' and stops once
      // no further '(' is found.
      while (openBracketIdx >= 0) {
          equaltoIdx = entryText.indexOf('=', openBracketIdx + 1);
    	  token = entryText.substring(openBracketIdx+1, equaltoIdx);
          tokenValue = null;
          int nextBracketIndex = equaltoIdx;
 
          // Example: for (ADDRESS=(PROTOCOL=tcp)(HOST=h)) the counts go 2/0, 2/1, 3/1, 3/2, 3/3,
          // and the value becomes (PROTOCOL=tcp)(HOST=h).
          if ("ADDRESS".equalsIgnoreCase(token.trim())) { 
        	int numOpen = 1;
        	int numClose = 0;
        	while (numOpen != numClose) {
        		nextBracketIndex = getNextBracketIndex(entryText,nextBracketIndex+1);
        		if (entryText.charAt(nextBracketIndex) == '(')
        			numOpen++;
        		else
        			numClose++;
     		}
        	tokenValue = entryText.substring(equaltoIdx+1, nextBracketIndex);
        	entry.addressList.add(new ServerAddress(tokenValue));
            openBracketIdx = entryText.indexOf('(', nextBracketIndex+1);
        }
          else {
            // For other tokens the value runs to the first ')' and is trimmed; wrapper tokens such
            // as DESCRIPTION get their text up to that bracket and match none of the three names.
            int closeBracketIndex = entryText.indexOf(')', equaltoIdx + 1);
            tokenValue = entryText.substring(equaltoIdx + 1, closeBracketIndex).trim();
            if ("SERVICE_NAME".equalsIgnoreCase(token.trim()))
                entry.serviceName = tokenValue;
            if ("SID".equalsIgnoreCase(token.trim()))
                entry.sid = tokenValue;
            if ("LOAD_BALANCE".equalsIgnoreCase(token.trim()))
                entry.loadBalance = tokenValue;
            
            // move on to next token
            openBracketIdx = entryText.indexOf('(' , openBracketIdx + 1);
          }
      }
 
      return entry;
  }

  /*
   * Helper method get next open or close bracket position
   */
  private static int getNextBracketIndex(String value, int startIndex) {
	  int nextCloseIndex = value.indexOf(')', startIndex);
      int nextOpenIndex = value.indexOf('(', startIndex);
      // An opening bracket is returned only when it lies before the next closing bracket.
      if (nextOpenIndex >= 0 && nextOpenIndex < nextCloseIndex) {
    	  return nextOpenIndex;
      } else 
    	  return nextCloseIndex;
  }
}
