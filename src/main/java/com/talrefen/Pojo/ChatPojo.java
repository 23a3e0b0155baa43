/*
 * Holds one chat message as loaded for display: sender jid, text, type, times, packet id, delivery
 * state and any coordinates. Only the text, packet id and delivery state have setters. The id is
 * therefore fixed once built, so a list sorted by id stays sorted when rows are updated in place.
 */
package com.talrefen.Pojo;

/**
 * One message row of an open chat. Rows are kept in id order, so a list of them can be searched by
 * id (Collections.binarySearch with a probe that carries only the id).
 */
public class ChatPojo implements Comparable<ChatPojo> {
    private int id;
    private String frnd_jid;
    private String message;
    private String msg_type;
    private String msg_time;
    private String packet_id;
    private String date_header;
    private String time;
    private String time_ms;
    private String msgdel;
    private String latitude;
    private String longitude;

    public ChatPojo(int id, String frnd_jid, String message, String msg_type, String msg_time, String packet_id,
                    String date_header, String time, String time_ms, String msgdel, String latitude, String longitude) {
        this.id = id;
        this.frnd_jid = frnd_jid;
        this.message = message;
        this.msg_type = msg_type;
        this.msg_time = msg_time;
        this.packet_id = packet_id;
        this.date_header = date_header;
        this.time = time;
        this.time_ms = time_ms;
        this.msgdel = msgdel;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int compareTo(ChatPojo other) {
        // Integer.compare avoids the overflow that id - other.id could hit with large ids of
        // opposite sign. Equal ids compare as 0, which is what lets an id-only probe match its
        // row.
        return Integer.compare(id, other.id);
    }

    public int getId() {
        return id;
    }

    public String getFrnd_jid() {
        return frnd_jid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setPacket_id(String packet_id) {
        this.packet_id = packet_id;
    }

    public String getDate_header() {
        return date_header;
    }

    public String getTime() {
        return time;
    }

    public String getTime_ms() {
        return time_ms;
    }

    public String getMsgdel() {
        return msgdel;
    }

    /**
     * Changing the delivery state leaves the id, and so the row's place in the ordering,
     * untouched.
     */
    public void setMsgdel(String msgdel) {
        this.msgdel = msgdel;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
