/*
 * Maps the server's numeric result codes to a fallback English text and a string resource id, both
 * filled once in a static block from a single table. Either enum constant gives the same answers,
 * because the maps are static. An unknown code gets a default instead: the text is the default
 * with the code in brackets, and the resource id is code_default.
 */
package com.zaldenia.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The texts of the API server's result codes: getCodeType gives the text, for logs and toasts,
 * and getStringId the same text as a string resource. A code without an entry gets the plain
 * default. Both constants read the same table.
 */
public enum CodeType {
    COMMON_TYPE,
    ACCESS_TOKEN_ERROR;

    private static final String DEFAULT_TEXT = "Request failed. Please try again later.";
    /**
     * Both maps are filled only in the static block, and since put writes to both, they always
     * hold the same set of keys.
     */
    private static final Map<Integer, String> TEXTS = new HashMap<>();
    private static final Map<Integer, Integer> STRING_IDS = new HashMap<>();

    static {
        put(429, R.string.code_429, "Too many requests. Please try again later.");
        put(10001, R.string.code_10001, "The request could not be verified.");
        put(10002, R.string.code_10002, "This account does not exist.");
        put(10003, R.string.code_10003, "Wrong password.");
        put(10004, R.string.code_10004, "This email address is already in use.");
        put(10006, R.string.code_10006, "Invalid request. Please check your input.");
        put(10007, R.string.code_10007, "Wrong or expired verification code.");
        put(10008, R.string.code_10008, "Your login has expired. Please log in again.");
        put(20008, R.string.code_20008, "The game can't be started right now. Please try again later.");
        put(40017, R.string.code_40017, "This role has already received the pre-registration reward.");
        put(40019, R.string.code_40019, "This purchase has already been used.");
        put(50001, R.string.code_50001, "The purchase could not be verified.");
        put(60001, R.string.code_60001, "This reward can't be claimed yet.");
        put(70011, R.string.code_70011, "Not enough points.");
        put(70012, R.string.code_70012, "Sold out.");
        put(70013, R.string.code_70013, "Invalid invite code.");
        put(70025, R.string.code_70025, "This account has been deleted.");
        // This entry's text holds a %s placeholder, which getCodeType returns unfilled.
        put(300041, R.string.code_300041, "This account is being deleted. Contact %s to restore it.");
    }

    private static void put(int code, int stringId, String text) {
        TEXTS.put(code, text);
        STRING_IDS.put(code, stringId);
    }

    public String getCodeType(int code) {
        String text = TEXTS.get(code);
        // For example, 10003 gives "Wrong password.", while 12345 gives the default text followed
        // by " (12345)".
        return text != null ? text : DEFAULT_TEXT + " (" + code + ")";
    }

    public int getStringId(int code) {
        Integer id = STRING_IDS.get(code);
        // The Integer is unboxed only after the null check, so an unknown code cannot throw here.
        return id != null ? id : R.string.code_default;
    }
}
