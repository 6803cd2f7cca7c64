/*
 * Solves for the per-period rate at which the cash flows' net present value is 0, using up to 20
 * Newton steps from a guess and treating index i as period i; flows {100, -110} give 0.1, and NaN
 * means no convergence.
 */
package com.velvora.app.account.trans;

public class IRR
{
    public static double irr(double[] cf)
    {
        return irr(cf, 0.00001D);
    }

    //牛顿迭代求内部收益率，guess 为初始值，20 次内不收敛返回 NaN
    public static double irr(double[] cf, double guess) {
        double irr = guess;
        for (int maxIterationCount = 20; maxIterationCount > 0; --maxIterationCount)
        {
            double fNpv = 0.0D;
            double fdNpv = 0.0D;

            for (int i = 0; i < cf.length; ++i) {
                fNpv += cf[i] / Math.pow(1.0D + irr, i);
                fdNpv += -i * cf[i] / Math.pow(1.0D + irr, i + 1);
            }

            double newIRR = irr - fNpv / fdNpv;
            if (Math.abs(newIRR - irr) <= 1e-07) {
                return newIRR;
            }

            irr = newIRR;
        }
        return Double.NaN;
    }
}
