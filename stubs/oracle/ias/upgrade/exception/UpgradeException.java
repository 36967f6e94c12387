// Stand-in for the Upgrade Assistant's UpgradeException: the error a plug-in ends an upgrade with.
package oracle.ias.upgrade.exception;

public class UpgradeException extends Exception {

    public UpgradeException(String message) {
        super(message);
    }

    public UpgradeException(String message, Throwable cause) {
        super(message, cause);
    }
}
