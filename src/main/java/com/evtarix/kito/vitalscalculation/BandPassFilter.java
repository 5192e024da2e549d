/*
 * Filters signal samples one at a time with IIR filters, each written in transposed direct form
 * II, where each output is `b0·x` plus a stored state. Each filter keeps its own state fields
 * between calls, so each needs its own continuous stream. `reset` zeroes them all before a new
 * signal.
 */
package com.evtarix.kito.vitalscalculation;

public class BandPassFilter {
    double z1l = 0;
    double z2l = 0;
    double yfl = 0;
    double z1 = 0;
    double z2 = 0;
    double z3 = 0;
    double z4 = 0;
    double z5 = 0;
    double z1e = 0;
    double z2e = 0;
    double ye = 0;


    public double filterX(double dIn)
    {
        // The numerator `k(1 − z⁻²)` has zeros at DC and at Nyquist, which leaves a pass band
        // between them. For example, with zero state an input of 1 gives y = 0.0478982, z1l ≈
        // 0.091064 and z2l ≈ −0.091208.
        double b[] = {0.0478982,0,-0.0478982};
        double a[] = {1,-1.90119485,0.90420359};

        // Local output; the yfl field is left untouched
        double yfl = b[0] * dIn + z1l;
        z1l = b[1] * dIn + z2l - a[1] * yfl;
        z2l = b[2] * dIn - a[2] * yfl;

        return yfl;
    }

    double butterHighPassfilter(double x_)
    {
        // The numerator `b0(1 − 2z⁻¹ + z⁻²)`, where 2 × 0.98238544 = 1.96477088, has a double zero
        // at DC, so a constant input decays to zero output.
        double b[] = {0.98238544,-1.96477088, 0.98238544};
        double a[] = {1,-1.96446058, 0.96508117};
        ye = b[0] * x_ + z1e;
        z1e = b[1] * x_ + z2e - a[1] * ye;
        z2e = b[2] * x_ - a[2] * ye;

        return(ye);

    }

    double filterXForECG(double dIn)
    {
        // A fifth-order section whose numerator is 0.15496403 × (1, 5, 10, 10, 5, 1), that is `(1
        // + z⁻¹)⁵`. This puts five zeros at Nyquist, so the filter passes low frequencies. Its
        // output is kept in the `yfl` field.
        double d[] = {0.15496403,0.77482015,1.54964029,1.54964029,0.77482015,0.15496403};
        double c[] = {1,1.53911014,1.46722974,0.72378863,0.20485156,0.02386886};

        yfl = d[0] * dIn + z1;
        z1 = d[1] * dIn + z2 - c[1] * yfl;
        z2 = d[2] * dIn + z3 - c[2] * yfl;
        z3 = d[3] * dIn + z4 - c[3] * yfl;
        z4 = d[4] * dIn + z5 - c[4] * yfl;
        z5 = d[5] * dIn - c[5] * yfl;

        return yfl;
    }

    /**
     * Clears the state of all three filters. Without it a new signal starts with the tail of the
     * previous one.
     */
    public void reset()
    {
        z1l = 0;
        z2l = 0;
        yfl = 0;
        z1 = 0;
        z2 = 0;
        z3 = 0;
        z4 = 0;
        z5 = 0;
        z1e = 0;
        z2e = 0;
        ye = 0;
    }
}
