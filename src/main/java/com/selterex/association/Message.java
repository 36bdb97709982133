/*
 * Holds one chat message as four strings: its text, the publisher's user id, a post id and a date.
 * The adapters read it through the getters. The no-argument constructor and the setters let an
 * empty object be filled one field at a time.
 */
package com.selterex.association;

public class Message {
    private String message;
    private String publisher;
    private String  postid,date;

    public Message(String message, String publisher, String postid,String date) {
        this.message= message;
        this.publisher = publisher;
        this.postid=postid;
        this.date=date;

    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public Message() {
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getPostid() {
        return postid;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getMessage() {
        return message;
    }

    public String getPublisher() {
        return publisher;
    }

    /**
     * This constructor does not set date, so it stays null.
     */
    public Message(String message, String publisher, String postid) {
        this.message=message;
        this.publisher = publisher;
        this.postid=postid;
    }

}
