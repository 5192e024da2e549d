/*
 * Converts lists of Float or Double to and from delimiter-separated text; for example, [1.5, 2.0]
 * with ',' becomes "1.5,2.0" and parses back to the same list.
 */
package com.evtarix.kito.middleware.utils;

import java.util.ArrayList;
import java.util.List;

public class AzStringUtils {
    public static String listOfFloatToString(List<Float> floatArr, char delimeter) {
        StringBuilder aBuilder = new StringBuilder();
        // Counts appended elements so the delimiter goes before every element except the first; an
        // empty list yields an empty string.
        int i = 0;

        for(Float curr : floatArr) {
            if(i > 0) {
                aBuilder.append(delimeter);
            }
            i++;
            aBuilder.append(curr.toString());
        }

        return aBuilder.toString();
    }

    public static List<Float> stringToListOfFloat(String str, char delimeter) {
        // String.split treats the delimiter as a regular expression, so '|' or '.' do not split
        // literally; an empty input gives one empty piece, and Float.valueOf then throws
        // NumberFormatException.
        String[] strArray = str.split(Character.toString(delimeter));
        List<Float> floatArray = new ArrayList<>();

        for(String curr:strArray) {
            float f = Float.valueOf(curr);
            floatArray.add(f);
        }

        return floatArray;
    }

    /**
     * Parses each entry with Double.parseDouble, so one malformed entry throws
     * NumberFormatException and no list is returned.
     */
    public static List<Double> getDoubleListFromStringList(String[] doubleArrayInStr) {
        List<Double> doubleList = new ArrayList<>();

        for(int i = 0 ; i<doubleArrayInStr.length; i++) {
            doubleList.add(Double.parseDouble(doubleArrayInStr[i]));
        }

        return doubleList;
    }

    public static String listOfDoubleToString(List<Double> doubleArray, char delimeter) {
        StringBuilder aBuilder = new StringBuilder();
        int i = 0;

        for(Double curr : doubleArray) {
            if(i > 0) {
                aBuilder.append(delimeter);
            }
            i++;
            aBuilder.append(curr.toString());
        }

        return aBuilder.toString();
    }
}
