/*
 * Keeps targeting in static fields, so one value serves the whole process. Each setter replaces
 * its value outright, with no check and no locking. Defaults are run mode NORMAL, gender UNKNOWN
 * and channel "unknown"; the rest start null. getAge derives whole years from the birth date, and
 * getTestMode combines the run mode with a ration's own flag.
 */
package com.eldato.android;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

/**
 * Targeting that the app sets once and the ad network adapters read.
 */
public class EldatoTargeting {

    public enum RunMode {
        NORMAL, TEST
    }

    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    /** A distribution channel of the app; its text is its name. */
    public static final class Channel {
        private final String name;

        public Channel(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static RunMode runMode = RunMode.NORMAL;
    private static Gender gender = Gender.UNKNOWN;
    private static GregorianCalendar birthDate;
    private static String postalCode;
    private static String keywords;
    /**
     * Separate from keywords: setting one never changes the other.
     */
    private static Set<String> keywordSet;
    private static Channel channel = new Channel("unknown");

    public static RunMode getRunMode() {
        return runMode;
    }

    public static void setRunMode(RunMode runMode) {
        EldatoTargeting.runMode = runMode;
    }

    /** Test ads in run mode TEST, or when the ration itself asks for them (1). */
    public static boolean getTestMode(int rationTestMode) {
        // Either condition alone gives test ads: NORMAL with 1 is true, TEST with 0 is true, and
        // only NORMAL with 0 is false.
        return runMode == RunMode.TEST || rationTestMode == 1;
    }

    public static Gender getGender() {
        return gender;
    }

    public static void setGender(Gender gender) {
        EldatoTargeting.gender = gender;
    }

    public static GregorianCalendar getBirthDate() {
        return birthDate;
    }

    public static void setBirthDate(GregorianCalendar birthDate) {
        EldatoTargeting.birthDate = birthDate;
    }

    /** Whole years since the birth date, or -1 without one. */
    public static int getAge() {
        if (birthDate == null) {
            return -1;
        }
        // Age is measured against the device's current date in its default time zone.
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH);
        // The year difference is one too many until this year's birthday has come. Take someone
        // born in May of year Y: on an April day of year Y+34 the month difference is -1, so 34
        // becomes 33. On the birth day itself the months and days match, and 34 stays.
        if (month < 0 || month == 0 && now.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    public static String getPostalCode() {
        return postalCode;
    }

    public static void setPostalCode(String postalCode) {
        EldatoTargeting.postalCode = postalCode;
    }

    public static String getKeywords() {
        return keywords;
    }

    public static void setKeywords(String keywords) {
        EldatoTargeting.keywords = keywords;
    }

    public static Set<String> getKeywordSet() {
        return keywordSet;
    }

    public static void setKeywordSet(Set<String> keywordSet) {
        // Stores the caller's set itself, so later changes to that set show through here.
        EldatoTargeting.keywordSet = keywordSet;
    }

    public static Channel getChannel() {
        return channel;
    }

    public static void setChannel(Channel channel) {
        EldatoTargeting.channel = channel;
    }
}
