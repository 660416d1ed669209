/*
 * Defines the statistics event kinds, each pairing a name with a numeric code. Codes 0 to 5 cover
 * session and activity steps and data sending, 101, 111 and 121 cover user events, and 10000
 * covers an error.
 */
package com.talrezo.mobile.eldato;

public final class Constants
{
    /**
     * Event kinds. getID() gives the numeric code that starts each JSON event record, and
     * toString() gives the name.
     */
    public enum EventType {
        SESSION_START("SESSION_START", 0), 
        ACT_RESUME("ACT_RESUME", 1), 
        ACT_PAUSE("ACT_PAUSE", 2), 
        SESSION_END("SESSION_END", 3), 
        ACT_CREATE("ACT_CREATE", 4), 
        SENT_DATA("SENT_DATA", 5), 
        USER_ACC_LONG("USER_ACC_LONG", 101), 
        USER_BEGIN_LONG("USER_BEGIN_LONG", 111), 
        USER_END_LONG("USER_END_LONG", 121), 
        ERROR_EVENT("ERROR_EVENT", 10000);

        private final String eventName;
        private final int eventCode;

        /**
         * Each constant passes its own name, so toString gives the same text as name().
         */
        private EventType(final String eventName, final int eventCode) {
            this.eventName = eventName;
            this.eventCode = eventCode;
        }

        @Override
        public final String toString() {
            return this.eventName;
        }

        public final int getID() {
            return this.eventCode;
        }
    }
}
