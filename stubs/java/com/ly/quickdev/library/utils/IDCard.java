// Stand-in for the quickdev library's ID card check: the 18-digit resident ID number (birth date and check digit).
package com.ly.quickdev.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IDCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public boolean verify(String idCardNumber) {
        if (idCardNumber == null || !idCardNumber.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date birth = format.parse(idCardNumber.substring(6, 14));
            if (birth.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCardNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(idCardNumber.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
