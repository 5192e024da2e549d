/*
 * Holds string keys naming five graph types, each value equal to its constant's name. The class is
 * final and has only static constants.
 */
package com.evtarix.kito.constants;

public final class GraphTypeConstants {

    /** BLOOD OXYGEN. */
    public static final String BLOOD_OXYGEN = "BLOOD_OXYGEN";
    /** BLOOD PRESSURE. */
    public static final String BLOOD_PRESSURE = "BLOOD_PRESSURE";

    /** HEART RATE . */
    public static final String HEART_RATE = "HEART_RATE";

    /** TEMPERATURE . */
    public static final String TEMPERATURE = "TEMPERATURE";

    /** RESPIRATION. */
    public static final String RESPIRATION = "RESPIRATION";

}
