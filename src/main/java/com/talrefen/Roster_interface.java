/*
 * Declares one method, send_presence, taking two strings; implementers define what is sent.
 */
package com.talrefen;

public interface Roster_interface {

	void send_presence(String ArrayList_Id,String MessageContain);

}
