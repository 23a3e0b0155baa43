/*
 * Stand-in (stubs/): replaces smack 3.2.1's VCard (XEP-0054) with the members that the app and the jar's
 * VCardProvider call, plus the fields of the app's customised Smack build: imagepath, thumbpath and
 * profile_update_time. These are plain vCard elements (IMAGEPATH, THUMBPATH, PROFILE_UPDATE_TIME) kept
 * through setField/getField: the server stores the card whole and VCardProvider reads them back.
 */
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class VCard extends IQ {

    private Map<String, String> homePhones = new HashMap<String, String>();
    private Map<String, String> workPhones = new HashMap<String, String>();
    private Map<String, String> homeAddr = new HashMap<String, String>();
    private Map<String, String> workAddr = new HashMap<String, String>();
    private Map<String, String> otherSimpleFields = new HashMap<String, String>();
    private String firstName;
    private String lastName;
    private String middleName;
    private String emailHome;
    private String emailWork;
    private String organization;
    private String organizationUnit;
    private String avatar;

    public VCard() {
    }

    public String getField(String field) {
        return otherSimpleFields.get(field);
    }

    public void setField(String field, String value) {
        otherSimpleFields.put(field, value);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        updateFN();
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        updateFN();
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
        updateFN();
    }

    public String getNickName() {
        return otherSimpleFields.get("NICKNAME");
    }

    public void setNickName(String nickName) {
        otherSimpleFields.put("NICKNAME", nickName);
    }

    public void setEmailHome(String email) {
        this.emailHome = email;
    }

    public void setEmailWork(String emailWork) {
        this.emailWork = emailWork;
    }

    public void setJabberId(String jabberId) {
        otherSimpleFields.put("JABBERID", jabberId);
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setOrganizationUnit(String organizationUnit) {
        this.organizationUnit = organizationUnit;
    }

    public void setAddressFieldHome(String addrField, String value) {
        homeAddr.put(addrField, value);
    }

    public void setAddressFieldWork(String addrField, String value) {
        workAddr.put(addrField, value);
    }

    public void setPhoneHome(String phoneType, String phoneNum) {
        homePhones.put(phoneType, phoneNum);
    }

    public String getPhoneHome(String phoneType) {
        return homePhones.get(phoneType);
    }

    public void setPhoneWork(String phoneType, String phoneNum) {
        workPhones.put(phoneType, phoneNum);
    }

    public void setEncodedImage(String encodedAvatar) {
        avatar = encodedAvatar;
    }

    // The fields of the app's Smack build.

    public String getImagepath() {
        return getField("IMAGEPATH");
    }

    public void setImagepath(String imagepath) {
        setField("IMAGEPATH", imagepath);
    }

    public String getThumbpath() {
        return getField("THUMBPATH");
    }

    public void setThumbpath(String thumbpath) {
        setField("THUMBPATH", thumbpath);
    }

    public String getProfile_update_time() {
        return getField("PROFILE_UPDATE_TIME");
    }

    public void setProfile_update_time(String time) {
        setField("PROFILE_UPDATE_TIME", time);
    }

    private void updateFN() {
        StringBuilder fn = new StringBuilder();
        for (String part : new String[]{firstName, middleName, lastName}) {
            if (part != null) {
                if (fn.length() > 0) {
                    fn.append(' ');
                }
                fn.append(part);
            }
        }
        setField("FN", fn.toString());
    }

    /** Stores this card as the user's own card on the server. */
    public void save(Connection connection) throws XMPPException {
        checkAuthenticated(connection);
        setType(IQ.Type.SET);
        setTo(null);
        setFrom(connection.getUser());
        setPacketID(Packet.nextID());
        SyncPacketSend.getReply(connection, this);
    }

    /** Loads the card of the given user (a bare JID) into this object. */
    public void load(Connection connection, String user) throws XMPPException {
        checkAuthenticated(connection);
        setType(IQ.Type.GET);
        setTo(user);
        setFrom(connection.getUser());
        setPacketID(Packet.nextID());
        Packet reply = SyncPacketSend.getReply(connection, this);
        // an answer that isn't a card (no vCard element) counts as an empty card
        copyFieldsFrom(reply instanceof VCard ? (VCard) reply : new VCard());
    }

    private void copyFieldsFrom(VCard from) {
        homePhones = new HashMap<String, String>(from.homePhones);
        workPhones = new HashMap<String, String>(from.workPhones);
        homeAddr = new HashMap<String, String>(from.homeAddr);
        workAddr = new HashMap<String, String>(from.workAddr);
        otherSimpleFields = new HashMap<String, String>(from.otherSimpleFields);
        firstName = from.firstName;
        lastName = from.lastName;
        middleName = from.middleName;
        emailHome = from.emailHome;
        emailWork = from.emailWork;
        organization = from.organization;
        organizationUnit = from.organizationUnit;
        avatar = from.avatar;
    }

    private void checkAuthenticated(Connection connection) {
        if (connection == null) {
            throw new IllegalArgumentException("No connection was provided");
        }
        // Unlike Smack 3.2.1, which also refuses an anonymous connection with an
        // IllegalArgumentException before loading or saving a card, this stub checks only for a
        // missing or unauthenticated connection.
        if (!connection.isAuthenticated()) {
            throw new IllegalArgumentException("Connection is not authenticated");
        }
    }

    public String getChildElementXML() {
        StringBuilder sb = new StringBuilder("<vCard xmlns=\"vcard-temp\">");
        if (firstName != null || lastName != null || middleName != null) {
            sb.append("<N>");
            element(sb, "FAMILY", lastName);
            element(sb, "GIVEN", firstName);
            element(sb, "MIDDLE", middleName);
            sb.append("</N>");
        }
        if (organization != null || organizationUnit != null) {
            sb.append("<ORG>");
            element(sb, "ORGNAME", organization);
            element(sb, "ORGUNIT", organizationUnit);
            sb.append("</ORG>");
        }
        for (Map.Entry<String, String> field : otherSimpleFields.entrySet()) {
            element(sb, field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        if (avatar != null) {
            sb.append("<PHOTO><BINVAL>").append(avatar).append("</BINVAL><TYPE>image/jpeg</TYPE></PHOTO>");
        }
        if (emailWork != null) {
            sb.append("<EMAIL><WORK/><INTERNET/><PREF/><USERID>").append(StringUtils.escapeForXML(emailWork))
                    .append("</USERID></EMAIL>");
        }
        if (emailHome != null) {
            sb.append("<EMAIL><HOME/><INTERNET/><PREF/><USERID>").append(StringUtils.escapeForXML(emailHome))
                    .append("</USERID></EMAIL>");
        }
        phones(sb, workPhones, "WORK");
        phones(sb, homePhones, "HOME");
        address(sb, workAddr, "WORK");
        address(sb, homeAddr, "HOME");
        return sb.append("</vCard>").toString();
    }

    private static void element(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(StringUtils.escapeForXML(value))
                    .append("</").append(name).append('>');
        }
    }

    private static void phones(StringBuilder sb, Map<String, String> phones, String code) {
        for (Map.Entry<String, String> phone : phones.entrySet()) {
            sb.append("<TEL><").append(code).append("/><").append(phone.getKey()).append("/>");
            element(sb, "NUMBER", phone.getValue());
            sb.append("</TEL>");
        }
    }

    private static void address(StringBuilder sb, Map<String, String> address, String code) {
        if (!address.isEmpty()) {
            sb.append("<ADR><").append(code).append("/>");
            for (Map.Entry<String, String> field : address.entrySet()) {
                element(sb, field.getKey(), field.getValue());
            }
            sb.append("</ADR>");
        }
    }
}
