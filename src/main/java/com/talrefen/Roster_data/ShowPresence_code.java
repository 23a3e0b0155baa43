/*
 * Gives each XMPP presence mode name a fixed number from 0 to 4.
 */
package com.talrefen.Roster_data;

public enum ShowPresence_code
{
available(0), away(1), xa(2), chat(3), dnd(4);

private int statusCode;

 private ShowPresence_code(int code)
 {
   statusCode = code;
 }

public int getStatusCode()
 {
   return statusCode;
 }
}
