/*
 * Holds one message record: an int id plus strings for the friend's jid, text, type, two time
 * values, packet id, a date header, a millisecond time and msgdel. The constructor sets all ten
 * values, and each has a getter and setter.
 */
package com.talrefen.Pojo;

public class Offline_msg_pojo {
    int id;
    String frnd_jid, message, msg_type, msg_time, packet_id,date_header,time_ms,time,msgdel;

    /**
     * The last four parameters do not follow field-declaration order. u_dt_header goes to
     * date_header, u_time to time, tm_ms to time_ms and msg_del to msgdel. msg_time and time are
     * separate fields, filled from the fifth and eighth arguments.
     */
    public Offline_msg_pojo(int _id, String u_frnd_jid, String u_message, String u_msg_type, String u_msg_time, String u_packet_id, String u_dt_header, String u_time, String tm_ms,String msg_del) {
        this.id = _id;
        this.frnd_jid = u_frnd_jid;
        this.message = u_message;
        this.msg_type = u_msg_type;
        this.msg_time = u_msg_time;
        this.packet_id = u_packet_id;
        this.date_header = u_dt_header;
        this.time = u_time;
        this.time_ms = tm_ms;
        this.msgdel = msg_del;

    }

    public String getMsgdel() {
        return msgdel;
    }

    public void setMsgdel(String msgdel) {
        this.msgdel = msgdel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime_ms() {
        return time_ms;
    }

    public void setTime_ms(String time_ms) {
        this.time_ms = time_ms;
    }

    public String getDate_header() {
        return date_header;
    }

    public void setDate_header(String date_header) {
        this.date_header = date_header;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFrnd_jid() {
        return frnd_jid;
    }

    public void setFrnd_jid(String frnd_jid) {
        this.frnd_jid = frnd_jid;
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

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getPacket_id() {
        return packet_id;
    }

    public void setPacket_id(String packet_id) {
        this.packet_id = packet_id;
    }
}
