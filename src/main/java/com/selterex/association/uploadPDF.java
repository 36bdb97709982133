package com.selterex.association;

/**
 * One notice of notice_<month>_<year>: type is "text", "jpeg" or "pdf", url the stored file.
 */
public class uploadPDF {
    private String name, url, type, month, year, date, publisher, postid;

    public uploadPDF() {
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getDate() {
        return date;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPostid() {
        return postid;
    }
}
