/*
 * Creates one shared instance on the first call to getSharedInstance and returns that same
 * instance afterwards.
 */
package manage.location;

public class manageLocation {
    private static manageLocation sharedInstance = null;

    public static manageLocation getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new manageLocation();
        return sharedInstance;
    }
}
