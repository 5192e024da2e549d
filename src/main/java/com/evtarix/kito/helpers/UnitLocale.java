package com.evtarix.kito.helpers;

import java.util.Locale;

/**
 * The measuring system of the device's locale: Imperial for the US, Liberia and Myanmar, Metric elsewhere.
 */
public class UnitLocale {

    public static final UnitLocale Imperial = new UnitLocale();
    public static final UnitLocale Metric = new UnitLocale();

    public static UnitLocale getDefault() {
        String countryCode = Locale.getDefault().getCountry();
        if ("US".equals(countryCode) || "LR".equals(countryCode) || "MM".equals(countryCode)) {
            return Imperial;
        }
        return Metric;
    }
}
