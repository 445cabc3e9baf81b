/*
 * Reads and writes login state held in the Versioning key-value store: credentials, temporary
 * credentials, tokens, the autologin flag and the profile flag. The singleton keeps no fields of
 * its own, so every method reads or writes Versioning directly. Temporary credentials are saved
 * with saveCredential(..., true) and promoted by storeTmpCredentials, which copies them to the
 * permanent keys and then removes them. An empty stored string is treated as absent.
 */
package manage.server;

import manage.Versioning;

public class UserAccess {
    static UserAccess sharedInstance;

    public static UserAccess getSharedInstance()
    {
        if (sharedInstance==null)
            sharedInstance = new UserAccess();
        return sharedInstance;
    }

    /**
     * True only when both the stored username and password are non-empty.
     */
    public boolean hasAccess()
    {
        return (this.getUsername().length()>0 &&
                this.getPassword().length()>0);

    }

    public String getUsername()
    {
        return Versioning.getIstance().getValue("access_username");
    }
    public  String getRefreshToken() {
        return Versioning.getIstance().getValue("refresh_token");
    }
    public String getTmpUsername()
    {
        return Versioning.getIstance().getValue("tmp_access_username");
    }
    /**
     * Saves, then clears. When either temporary value is empty nothing is saved, yet the temporary
     * keys are still removed and the earlier permanent credentials stay.
     */
    public void storeTmpCredentials(){
        this.saveCredential(this.getTmpUsername(),this.getTmpPassword());
        this.clearTmp();
    }

    public String getPassword()
    {
        return Versioning.getIstance().getValue("access_password");
    }

    public String getTmpPassword()
    {
        return Versioning.getIstance().getValue("tmp_access_password");
    }

    public  String getFBToken() {
        return Versioning.getIstance().getValue("fb_token");
    }
    public  String getLIToken() {
        return Versioning.getIstance().getValue("li_token");
    }
    public boolean autoLogin()
    {
        // Only the exact value "1" enables autologin.
        return Versioning.getIstance().getValue("autologin").equals("1");
    }

    public void enableAutoLogin()
    {
        Versioning.getIstance().setValue("autologin","1");
    }

    public void forceLogout()
    {
    }
    /**
     * Stores false, which isProfileCompleted then reports until profileCompleted runs.
     */
    public void mustCompleteProfile()
    {
        Versioning.getIstance().setBoolean("complete_profile",false);
    }

    public void profileCompleted()
    {
        Versioning.getIstance().setBoolean("complete_profile",true);
    }

    public boolean isProfileCompleted()
    {
        return Versioning.getIstance().getBooleanValue("complete_profile");
    }
    /**
     * Clears the login keys and the access token; the temporary credentials and the FB and LI
     * tokens are left.
     */
    public void clear()
    {
        Versioning.getIstance().remove("access_username");
        Versioning.getIstance().remove("access_password");
        Versioning.getIstance().remove("refresh_token");
        Versioning.getIstance().remove("autologin");
        Versioning.getIstance().remove("complete_profile");
        Versioning.getIstance().remove("access_token");
    }

    public void clearTmp()
    {
        Versioning.getIstance().remove("tmp_access_username");
        Versioning.getIstance().remove("tmp_access_password");
    }

    /**
     * An empty token is ignored, keeping the one stored before; the same holds for saveLIToken.
     */
    public void saveFBToken (String FBToken){
        if (FBToken.length() > 0) {
            Versioning.getIstance().setValue("fb_token",FBToken);
        }
    }
    public void saveLIToken (String LIToken){
        if (LIToken.length() > 0) {
           Versioning.getIstance().setValue("li_token",LIToken);
        }
    }

    /**
     * Unlike the FB and LI tokens, this stores the value even when empty.
     */
    public void saveRefreshToken (String refresh_token){
            Versioning.getIstance().setValue("refresh_token",refresh_token);
    }

    /**
     * Logged in means a non-empty stored access token; saveAccessToken("") therefore logs out.
     */
    public boolean isLogged (){
        return Versioning.getIstance().getValue("access_token").length() > 0;
    }

    public void saveAccessToken(String access_token) {
        Versioning.getIstance().setValue("access_token",access_token);
    }
    public String  getAccessToken() {
        return Versioning.getIstance().getValue("access_token");
    }

    public interface DataCallback{
        void response(boolean response, Object data);
    }

    public void saveCredential(String username,String password)
    {
        this.saveCredential( username,password,false);
    }
    public void saveCredential(String username,String password,boolean tmp)
    {
        String k_username = "access_username";
        String k_password = "access_password";
        if (tmp)
        {
            k_username = "tmp_access_username";
            k_password = "tmp_access_password";
        }

        // Both values must be non-empty; otherwise nothing is written and the earlier values stay.
        if (username.length()>0 && password.length()>0)
        {
            Versioning.getIstance().setValue(k_username,username);
            Versioning.getIstance().setValue(k_password,password);
        }
    }

}
