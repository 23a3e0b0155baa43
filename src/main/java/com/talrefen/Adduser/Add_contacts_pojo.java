/*
 * Holds contact, phone, code, status and message strings as public fields.
 */
package com.talrefen.Adduser;

public class Add_contacts_pojo
{
    public String contact;
    public String phone;
    public String code;
    public String status;
    public String message;
}
