/*
 * Parses an incoming IQ into a new Ping without reading anything from the given XML parser.
 */
package com.talrefen.pingpong1;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser arg0) throws Exception {
		return new Ping();
	}

}
