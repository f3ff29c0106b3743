/*
 * Maps each named confidence level to a z-value (sds, in standard deviations) and a percentage.
 * Both lookups scan every constant and keep the largest one that does not exceed the request,
 * falling back to NONE when nothing fits.
 */
package aiai.core.statistics;

public enum ConfidenceIntervals
{
  NONE(0.0,"No confidence",0),
  Z90(1.645,"90%",90),
  Z95(1.96,"95%",95),
  Z99(2.5758,"99%",99),
  Z999(3.2905,"99.9%",99.9),
  Z9999(3.8906,"99.99%",99.99),
  Z99999(4.4172,"99.999%",99.999),
  Z999999(4.8916,"99.9999%",99.9999),
  Z6S(6.0,"6 sigma",99.999999);
  
  private ConfidenceIntervals(double n_sds, String _description, double _p)
  {
    sds = n_sds;
    description = _description;
    percent  = _p;
  }
  
  /** @return The interval to use for 'sds' standard deviations */
  public static ConfidenceIntervals bestInterval(double sds)
  {
    // For example, bestInterval(2.0) returns Z95, since 1.96 fits but 2.5758 does not. Any value
    // below 1.645 leaves NONE. fromPct(99.5) likewise returns Z99.
    ConfidenceIntervals best = NONE;
    for(ConfidenceIntervals ci : values())
    {
      if (ci.sds<=sds)
        if (ci.sds>best.sds)
          best = ci;
    }
    return best;
  }
  
  /** @return The interval to use  (eg 99.99%) */
  public static ConfidenceIntervals fromPct(double p)
  {
    ConfidenceIntervals best = NONE;
    for(ConfidenceIntervals ci : values())
    {
      if (ci.percent <= p)
        if (ci.percent > best.percent)
          best = ci;
    }
    return best;
  }
  
  public final double sds;
  public final String description;
  public final double percent;
  
  @Override
  public String toString() { return description; }
}
