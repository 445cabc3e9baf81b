package com.dravato.vnp2;

import manage.Database;

/**
 * What the app keeps of editions besides their downloads: the reading position saved per edition.
 */
public class manageEditions {
    private static manageEditions sharedInstance = null;

    public static manageEditions getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new manageEditions();

        return sharedInstance;
    }

    /**
     * Deletes every saved "openingPage-<hash>" value (Versioning stores keys lower-cased), so
     * editions open at their first page again; downloaded issues and pages stay for offline
     * reading.
     */
    public void purgeEditions() {
        // SQLite's LIKE ignores case for ASCII letters, so the lower-case prefix matches the
        // stored keys.
        Database.getInstance().mysql_query("DELETE FROM versioning WHERE VER_ID LIKE 'openingpage-%'");
    }
}
