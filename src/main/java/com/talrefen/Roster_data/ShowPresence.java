/*
 * Pairs each XMPP presence mode name with a fixed status string, read through getStatusCode.
 */
package com.talrefen.Roster_data;

 public enum ShowPresence
{
    available("welcome"), away("busy"), xa(
	    "atwork"), chat("chat"), dnd("dnd");

    private String statusCode;

    private ShowPresence(String code)
    {
	statusCode = code;
    }

    public String getStatusCode()
    {
	return statusCode;
    }
}
