package com.zenrolix.zenrolix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide constants and small helpers: customer and exam names, question limits, marks, the
 * lists shown at registration and URL handling for question and explanation text.
 */
public final class Util {

    public static final String TAG = "ZenroLix";

    /**
     * WhatsApp number shown when an account is deactivated. Placeholder, not a real number.
     */
    public static final String support = "+91-00000-00000";

    /**
     * Key for the YouTube standalone player. Placeholder, to be set for a real build.
     */
    public static final String YOUTUBE_API_KEY = "YOUTUBE_API_KEY_PLACEHOLDER";

    /**
     * Questions a Free plan may use per practice, and bookmarks it may keep.
     */
    public static int freeQLimit = 50;

    public static boolean SHUFFLE_QUESTIONS = false;
    public static boolean VIDEO_SUPPORT = true;
    public static boolean AUDIO_SUPPORT = false;

    // A URL ends at whitespace, a tag bracket or a quote; explanations put "<br>" right after it.
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s<>\"]+");

    public static final String[] states = {
            "Select Your State",
            "Andaman and Nicobar Islands",
            "Andhra Pradesh",
            "Arunachal Pradesh",
            "Assam",
            "Bihar",
            "Chandigarh",
            "Chhattisgarh",
            "Dadra and Nagar Haveli and Daman and Diu",
            "Delhi",
            "Goa",
            "Gujarat",
            "Haryana",
            "Himachal Pradesh",
            "Jammu and Kashmir",
            "Jharkhand",
            "Karnataka",
            "Kerala",
            "Ladakh",
            "Lakshadweep",
            "Madhya Pradesh",
            "Maharashtra",
            "Manipur",
            "Meghalaya",
            "Mizoram",
            "Nagaland",
            "Odisha",
            "Puducherry",
            "Punjab",
            "Rajasthan",
            "Sikkim",
            "Tamil Nadu",
            "Telangana",
            "Tripura",
            "Uttar Pradesh",
            "Uttarakhand",
            "West Bengal"
    };

    /**
     * Countries Indian students study medicine in. The first entry is the same prompt as in
     * states, because RegisterActivity checks for that exact text.
     */
    public static final String[] countries = {
            "Select Your State",
            "Russia",
            "China",
            "Ukraine",
            "Philippines",
            "Kyrgyzstan",
            "Kazakhstan",
            "Georgia",
            "Nepal",
            "Bangladesh",
            "Armenia",
            "Uzbekistan",
            "Tajikistan",
            "Belarus",
            "Poland",
            "Romania",
            "Moldova",
            "Other"
    };

    public static final String[] districts = {
            "Ariyalur",
            "Chengalpattu",
            "Chennai",
            "Coimbatore",
            "Cuddalore",
            "Dharmapuri",
            "Dindigul",
            "Erode",
            "Kallakurichi",
            "Kanchipuram",
            "Kanyakumari",
            "Karur",
            "Krishnagiri",
            "Madurai",
            "Mayiladuthurai",
            "Nagapattinam",
            "Namakkal",
            "Nilgiris",
            "Perambalur",
            "Pudukkottai",
            "Ramanathapuram",
            "Ranipet",
            "Salem",
            "Sivaganga",
            "Tenkasi",
            "Thanjavur",
            "Theni",
            "Thoothukudi",
            "Tiruchirappalli",
            "Tirunelveli",
            "Tirupathur",
            "Tiruppur",
            "Tiruvallur",
            "Tiruvannamalai",
            "Tiruvarur",
            "Vellore",
            "Viluppuram",
            "Virudhunagar"
    };

    private Util() {
    }

    public static int getCustomerID() {
        return 7;
    }

    public static String getExamName() {
        return "NEET";
    }

    public static String getCustomerName() {
        return "ZenroLix";
    }

    /**
     * Push topic every registered device subscribes to, for example "NEET7".
     */
    public static String getFCMSubTopic() {
        return getExamName() + getCustomerID();
    }

    /**
     * Title bar text, for example "ZenroLix - Home".
     */
    public static String getTitle(Context context, String screen) {
        return getTextLogo(context) + " - " + screen;
    }

    public static String getTextLogo(Context context) {
        return SharedPrefManager.getInstance(context).getSchoolName();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns the first http or https URL in the text, or "" when there is none.
     */
    public static String extractURL(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = URL_PATTERN.matcher(text);
        if (m.find()) {
            return m.group();
        }
        return "";
    }

    /**
     * The question text without its first URL, trimmed.
     */
    public static String removeURL(String text) {
        return removeFirstURL(text).trim();
    }

    /**
     * The explanation without its first URL. The <br> breaks around it stay.
     */
    public static String removeURLExpl(String text) {
        return removeFirstURL(text).trim();
    }

    private static String removeFirstURL(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = URL_PATTERN.matcher(text);
        if (m.find()) {
            return text.substring(0, m.start()) + text.substring(m.end());
        }
        return text;
    }

    /**
     * Mock tests and previous-year papers (names with "Mock" or a year such as "2019") use
     * NEET marking: +4 for a right answer and -1 for a wrong one. Practice topics give 1 and 0.
     */
    public static int marksForCorrectAnswer(String topicName) {
        if (isExamPaper(topicName)) {
            return 4;
        }
        return 1;
    }

    public static int marksForWrongAnswer(String topicName) {
        if (isExamPaper(topicName)) {
            return 1;
        }
        return 0;
    }

    private static boolean isExamPaper(String topicName) {
        return topicName != null && (topicName.contains("Mock") || topicName.contains("20"));
    }

    /**
     * Questions per session of a mode. "practice" (weekly and saved questions) has no cap.
     */
    public static int getQLimit(String mode) {
        if (mode == null) {
            return Integer.MAX_VALUE;
        }
        if (mode.equalsIgnoreCase("Practice20")) {
            return 20;
        }
        if (mode.equalsIgnoreCase("Practice45") || mode.equalsIgnoreCase("test")) {
            return 45;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Same as getQLimit(mode), capped at freeQLimit for the Free plan. A missing plan counts as
     * Free.
     */
    public static int getQLimit(String subType, String mode) {
        int limit = getQLimit(mode);
        if (subType == null || subType.equalsIgnoreCase("Free")) {
            return Math.min(freeQLimit, limit);
        }
        return limit;
    }

    /**
     * The in-app content (the *_inapp_1 raw files) is encrypted with a key that is not part of
     * this project, so this never decodes: it always throws and callers fall back to "".
     */
    public static String decrypt(byte[] data) throws Exception {
        throw new Exception("Cannot decrypt in-app content: the content key is not part of this project");
    }
}
