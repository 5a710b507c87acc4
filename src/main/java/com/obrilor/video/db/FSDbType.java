/*
 * Each kind's string is what the DAOs write and match in media_type; changing one strands stored
 * rows.
 */
package com.obrilor.video.db;

/**
 * Values stored in the media_type columns.
 */
public class FSDbType {
    public enum MediaType {
        MEDIA("media"), VIDEO("video"), AGGREGATE("aggregate");

        private final String name;

        MediaType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
