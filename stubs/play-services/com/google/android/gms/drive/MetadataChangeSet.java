/*
 * Stand-in for Google Play services, which is not served here: sign-in always succeeds and Drive
 * keeps its files in a folder of the app's own private storage. See README.md.
 */
package com.google.android.gms.drive;

public class MetadataChangeSet {

    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The stand-in's folder keeps no MIME types. */
        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
