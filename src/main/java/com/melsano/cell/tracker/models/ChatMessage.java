/*
 * Plain value holder for one chat message, built through its constructor rather than from JSON,
 * since it carries no Gson annotations.
 */
package com.melsano.cell.tracker.models;

public class ChatMessage {

    /**
     * Fields are package-private, so classes in this package can read and write them directly,
     * bypassing the setters.
     */
    long msg_id;
    String msg_msg;

    /**
     * Date, time and type are free-form strings, and nothing here checks their format.
     */
    String msg_date;
    String msg_time;
    String msg_type;

    public ChatMessage(long msg_id, String msg_msg, String msg_date, String msg_time, String msg_type) {
        this.msg_id = msg_id;
        this.msg_msg = msg_msg;
        this.msg_date = msg_date;
        this.msg_time = msg_time;
        this.msg_type = msg_type;
    }

    public String getMsg_date() {
        return msg_date;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public String getMsg_msg() {
        return msg_msg;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_date(String msg_date) {
        this.msg_date = msg_date;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_msg(String msg_msg) {
        this.msg_msg = msg_msg;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }
}
