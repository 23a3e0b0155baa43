/*
 * Subclass of Smack's VCard that adds no fields or behaviour.
 */
package com.talrefen.Roster_data;

import org.jivesoftware.smackx.packet.VCard;

public class User_Vcard extends VCard {
}
