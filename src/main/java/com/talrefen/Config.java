/*
 * Holds server endpoint strings. Only user_signup, user_verification and report are full URLs
 * built from config; the other webservice paths are relative and must be joined to a base by the
 * caller. config is computed once from IP when the class is initialised, so assigning IP later
 * changes neither config nor those three URLs.
 */
package com.talrefen;

public class Config {
    public static String IP="messaging-host.example";
    /**
     * Must stay below IP; referring to IP by simple name from an initializer placed above it would
     * not compile.
     */
    public static String config="http://"+IP+"/hie/";
    public static String user_signup = config + "webservice/registration_new.php";
    public static String user_verification = config + "webservice/verification.php";
    public static String report = config + "webservice/report.php";
    public static String user_registration="webservice/registration.php";
    public static String user_login = "webservice/login.php";
    public static String add_devicetoken = "webservice/devicetoken.php";
    public static String delete_devicetoken ="webservice/deletedevicetoken.php";
    public static String profile_image="webservice/profile_image.php";
    public static String add_user = "webservice/adduser.php";
    public static String contactlist = "webservice/contactlist.php";
    public static String updatephone="webservice/updatephone.php";
    public static String verificationphone="webservice/verificationphone.php";
    public static String userdetails="webservice/userdetails.php";
    public static String changepassword="webservice/changepassword.php";
    public static String updateusername="webservice/updateusername.php";
    public static String usermute="webservice/usermute.php";
    public static String user_block="webservice/user_block.php";
    public static String user_unblock="webservice/user_unblock.php";
    public static String user_delete="webservice/deletecontact.php";
    public static String group_create = "webservice/addgroup.php";
    public static String joingroup="webservice/joingroup.php";
    public static String removemember="webservice/removemember.php";
    public static String updategroup="webservice/updategroup.php";
    public static String user_group_detail="webservice/user_group_detail.php";
    public static String nexmo_msg= "webservice/checkrecipt.php";
    public static String nexmo_voicecall= "webservice/voicecall.php";
    /**
     * Already a complete URL ending in a question mark, so callers append query parameters
     * directly.
     */
    public static String mapurl="http://maps.google.com/maps/api/staticmap?";
    /**
     * Holds the same path as user_block.
     */
    public static String userblock= "webservice/user_block.php";
    public static String time= "webservice/time.php";
    public static String forgotpassword = "webservice/forgotpassword.php";
}
