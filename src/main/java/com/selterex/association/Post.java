package com.selterex.association;

/**
 * One entry of activities_<year>, as PostAdapter shows it.
 */
public class Post {
    private String description, date;

    public Post() {
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
