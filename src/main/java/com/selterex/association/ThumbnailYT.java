/*
 * Holds the medium thumbnail URL from a JSON object with a "medium" entry, which Gson maps through
 * the SerializedName keys.
 */
package com.selterex.association;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThumbnailYT {
    @SerializedName("medium")
    @Expose
    private ThumbnailYT.MediumThumb medium;

    public ThumbnailYT.MediumThumb getMedium() {
        return medium;
    }

    public void setMedium(ThumbnailYT.MediumThumb medium) {
        this.medium = medium;
    }

    public ThumbnailYT() {
    }

    public ThumbnailYT(ThumbnailYT.MediumThumb medium) {
        this.medium = medium;
    }

    /**
     * An inner, non-static class, so creating one in code needs an enclosing ThumbnailYT instance,
     * as in outer.new MediumThumb(url).
     */
    public class MediumThumb {
        @SerializedName("url")
        @Expose
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public MediumThumb() {
        }

        public MediumThumb(String url) {
            this.url = url;
        }
    }
}
