package util;

import android.content.Context;
import android.util.Patterns;

import token.TokenLogic;

/**
 * Checks that a text is an email address.
 */
public class EmailValidator {

    public static boolean isEmail(String text) {
        // A null text is not an email, and the whole text must match, so surrounding spaces make
        // it fail.
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValid(String text) {
        return isEmail(text);
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    /**
     * The saved account's user name, which the web page receives as "username".
     */
    public static String getUserType(Context context) {
        return new TokenLogic().getUserName(context);
    }
}
