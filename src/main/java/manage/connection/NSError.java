/*
 * Holds an error as code, status, description and an optional user-info map; Gson fills it from
 * JSON "code" and "message". getDescription builds a translation key from status and code and
 * looks it up through manageLanguage; toString joins the fields with " - ".
 */
package manage.connection;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import manage.manageLanguage;

public class NSError {
    private String status;
    @SerializedName("code")
    private String mCode;
    @SerializedName("message")
    private String mDescription;
    private String mHelpAnchor;
    private Map mUserInfo;

    public NSError() {
    }

    /**
     * The domain argument is stored as the description, which getErrorString returns.
     */
    public NSError(String domain, String code, Map userInfo) {
        super();
        this.mCode = code;
        this.mDescription = domain;
        this.mUserInfo = userInfo;
    }

    public NSError(String domain, String code, final String msg) {
        super();
        this.mCode = code;
        this.mDescription = domain;
        // Puts msg under "NSLocalizedDescriptionKey" in a new map.
        this.mUserInfo = new HashMap() {{
            put("NSLocalizedDescriptionKey", msg);
        }};
    }


    public void setCode(String code) {
        this.mCode = code;
    }

    public String getCode() {
        return this.mCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setHelpAnchor(String helpAnchor) {
        this.mHelpAnchor = helpAnchor;
    }

    public String getHelpAnchor() {
        return this.mHelpAnchor;
    }

    public Map getUserInfo() {
        return mUserInfo;
    }


    public void setUserInfo(HashMap userInfo) {
        this.mUserInfo = userInfo;
    }

    public String getErrorString() {
        return mDescription;
    }

    public String getDescription() {
        // Status and code are concatenated without a separator: status "400" with code "12" looks
        // up "LABEL_ERROR_CODE_40012".
        String sStatus = manageLanguage.getInstance().getTranslate("LABEL_ERROR_CODE_" + status + mCode);
        return sStatus;
    }

    public String toString() {
        if (mUserInfo != null) {
            return this.mCode + " - " + this.mDescription + " - " + mUserInfo;
        } else {
            return this.mCode + " - " + this.mDescription;
        }
    }
}
