/*
 * Smack packet extension for an element named x in a group namespace, holding a Groupdet with a
 * room name and a creator. The outer toXML returns null rather than markup. The nested Groupdet
 * builds its own element string.
 */
package com.talrefen.group;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class Groupnamespace implements PacketExtension{

	private Groupdet groupdet;
	public Groupdet getGroupdet() {
		return groupdet;
	}
	public void setGroupdet(Groupdet groupdet) {
		this.groupdet = groupdet;
	}
	@Override
	public String getElementName() {
		return "x";
	}
	@Override
	public String getNamespace() {
		return "http://jabber.org/protocol/groupnamespace";
	}
	@Override
	public String toXML() {
		return null;
	}
	/**
	 * Holds the room name and creator that its own toXML writes as attributes; either one may be
	 * left null.
	 */
	public static class Groupdet{

		private String Roomname,Createdby;
		public String getRoomname() {
			return Roomname;
		}
		public void setRoomname(String roomname) {
			Roomname = roomname;
		}
		public String getCreatedby() {
			return Createdby;
		}
		public void setCreatedby(String createdby) {
			Createdby = createdby;
		}

		/**
		 * Each attribute is written only when non-null, and it is escaped. For example, Roomname
		 * "a&b" gives <Groupdet  Roomname="a&amp;b"></Groupdet>.
		 */
		public String toXML(){
			StringBuilder buf = new StringBuilder();
			buf.append("<Groupdet ");
			if(getRoomname()!=null){
				buf.append(" Roomname=\"").append(StringUtils.escapeForXML(getRoomname())).append("\"");
			}
			if(getCreatedby()!=null){
				buf.append(" Createdby=\"").append(StringUtils.escapeForXML(getCreatedby())).append("\"");
			}
			buf.append(">");
			buf.append("</Groupdet>");
			return buf.toString();
		}

	}
}
