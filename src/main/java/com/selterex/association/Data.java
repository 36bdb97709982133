package com.selterex.association;

import com.google.gson.annotations.SerializedName;

/**
 * The data payload of a push message, read back by MyFireBaseMessagingService.
 */
public class Data {
    @SerializedName("Title")
    private String title;
    @SerializedName("Message")
    private String message;
    @SerializedName("ClickAction")
    private String clickAction;

    public Data(String title, String message, String clickAction) {
        this.title = title;
        this.message = message;
        this.clickAction = clickAction;
    }
}
