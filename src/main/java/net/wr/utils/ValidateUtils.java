/*
 * Static checks for form input. Each method returns true only when its input is non-null, not
 * empty and not the literal text "null", and then passes a length or pattern rule. The TextView
 * overloads read the view's text first, so a null view or null text counts as empty or invalid.
 */
package net.wr.utils;

import android.widget.TextView;

import org.json.JSONObject;

public class ValidateUtils {
    /**
     * The literal string "null" counts as empty here and in every check below, so text built from
     * a null value is rejected.
     */
    public static boolean isEmpty(String input) {
        return input == null || input.equals("") || input.equals("null");
    }

    //检测TextView是否为空
    public static boolean isEmpty(TextView et) {
        // A null view or null text is reported as empty instead of throwing.
        if (et != null && et.getText() != null) {
            String str = et.getText().toString();
            return str == null || str.equals("") || str.equals("null");
        } else {
            return true;
        }
    }

    //身份证号码验证
    public static boolean validateIdCard(String input) {
        boolean flag = false;
        if (!(input == null || input.equals("") || input.equals("null"))) {
            // Only the length is checked: any 18 characters pass, with no digit or checksum test.
            if (input.length() == 18)
                flag = true;
        }
        return flag;
    }

    //真实姓名验证
    public static boolean validateRealname(String input) {
        boolean flag = false;
        if (!(input == null || input.equals("") || input.equals("null"))) {
            // The range is the CJK Unified Ideographs block, so only Chinese characters pass;
            // letters, spaces or a middle dot fail.
            if (input.matches("^[\u4e00-\u9fa5]*$")) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean validateMobile(TextView et) {
        boolean flag = false;
        if (et != null && et.getText() != null) {
            String input = et.getText().toString();
            if (!(input == null || input.equals("") || input.equals("null"))) {
                // Exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more; 13812345678
                // passes, 12812345678 fails.
                if (input.matches("^1[34578]{1}\\d{9}$")) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    public static boolean validatePsw(TextView et) {
        boolean flag = false;
        if (et != null && et.getText() != null) {
            String input = et.getText().toString();
            if (!(input == null || input.equals("") || input.equals("null"))) {
                // Minimum length 6 with no upper bound or character rules, the same as the String
                // overload.
                if (input.length() >= 6) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    public static boolean validatePsw(String input) {
        boolean flag = false;
        if (!(input == null || input.equals("") || input.equals("null"))) {
            if (input.length() >= 6) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean isEmpty(JSONObject obj) {
        // An empty object serializes as "{}" (length 2), so it counts as empty.
        if (obj == null || obj.toString().length() <= 3) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean validateCarNum(String input) {
        boolean flag = false;
        if (!(input == null || input.equals("") || input.equals("null"))) {
            if (input.matches("^[0-9a-zA-Z]{6}$")) {
                flag = true;
            }
        }
        return flag;
    }

    //验证集装箱车牌号
    public static boolean validateContainerNum(String input) {
        boolean flag = false;
        if (!(input == null || input.equals("") || input.equals("null"))) {
            // Four ASCII letters then seven digits, e.g. ABCD1234567.
            if (input.matches("^[a-zA-Z]{4}[0-9]{7}$")) {
                flag = true;
            }
        }
        return flag;
    }
}
