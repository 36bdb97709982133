package com.selterex.association;

/**
 * One entry of activities_<year>: postid is its push key, publisher the uid of the writer.
 */
public class Post {
    private String postid, description, publisher, date;

    public Post(String postid, String description, String publisher, String date) {
        this.postid = postid;
        this.description = description;
        this.publisher = publisher;
        this.date = date;
    }

    public Post() {
    }

    public String getPostid() {
        return postid;
    }

    public String getDescription() {
        return description;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getDate() {
        return date;
    }
}
