/*
 * Checks that CodeType's text lookup and its resource lookup agree for known server codes, that
 * other enum values give the same text for 70012, and that an unknown code falls back to
 * code_default, with getCodeType adding the code in brackets.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CodeTypeTest {

    @Test
    public void aCodeGivesTheSameTextBothWaysAndAnUnknownOneTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        for (int code : new int[]{429, 10008, 20008, 40017, 40019, 70012, 70025}) {
            assertEquals(CodeType.COMMON_TYPE.getCodeType(code), context.getString(CodeType.COMMON_TYPE.getStringId(code)));
        }
        assertEquals("Sold out.", CodeType.ACCESS_TOKEN_ERROR.getCodeType(70012));
        // The text for 300041 has a placeholder for the contact address, so it is filled through
        // getString.
        assertEquals("This account is being deleted. Contact s@x to restore it.",
                context.getString(CodeType.COMMON_TYPE.getStringId(300041), "s@x"));
        assertEquals(context.getString(R.string.code_default), context.getString(CodeType.COMMON_TYPE.getStringId(1)));
        // Code 1 is not in the table, so the default text is used and (1) is appended.
        assertEquals("Request failed. Please try again later. (1)", CodeType.COMMON_TYPE.getCodeType(1));
    }
}
