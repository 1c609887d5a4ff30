/*
 * Holds the fields sent with a login request: client and device details, account, login and
 * account types, password and device serial.
 */
package cn.norrozo.rrt.data.bean;

public class LoginPost extends LogItem {
    public String ClientVersion;
    public String Device;
    public String OS;
    public boolean IsGetApplication;
    public String UserAccount;

    public int LoginType;

    public int AccountType;

    public String Password;
    public String DeviceSerial;



}
