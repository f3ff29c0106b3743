package aiai.core.statistics;

/** Ranking statistics using the Wilson score interval.

Need a method of ranking things that puts items with a proportion of 2:1 above an item with 4:2
Wilson Score Interval:

    (_w1 + z2 / 2n - z*sqrt[(_w1*_w2 + z2 / 4n) / n]) / (1 + z2 / n)

where n is the total number of items, _w1 is the proportion of positive items,
and z is the 1-α/2 quantile of the standard normal distribution.

For a lower bound of a Bernoulli parameter with at least 95% confidence, you want α = 0.05. 
This is the fraction of times you will get a value above the quantile in 
a standard normal distribution. So the value of z is given by looking up

    1 − α/2 = 1 − 0.05/2 = 0.975

in a table of normal distribution quantiles to get

    z = 1.96
 *
 * Bernoulli and Wilson Sum Interval are largely equivalent, so for these purposes I don't use the Sum interval.
 */
public final class BayesianStats
{
  /**
   * Finds the largest interval whose z-value fits within half the gap between w1 and w2, measured
   * in units of the Wilson range at that interval. If none fits, the result is NONE.
   */
  public ConfidenceIntervals bestFit()
  {
    ConfidenceIntervals best = ConfidenceIntervals.NONE;
    for(ConfidenceIntervals ci : ConfidenceIntervals.values())
    {
      double sigma = Math.abs(w1-w2) / (2*range(ci));
      
      if (ci.sds<=sigma)
        if (ci.sds>best.sds)
          best = ci;
    }
    return best;
  }
    
  /**
   * _w1 is the proportion of wins, from 0 to 1, and t is the number of trials. w2 is always 1 -
   * w1.
   */
  public BayesianStats(double _w1, int t)
  {
    n = t;
    w1 = _w1;
    w2 = 1-w1;
  }
  
  public double lowerBound(ConfidenceIntervals ci)
  {
    // With no trials both bounds return 0 rather than dividing by zero.
    if (n==0)
      return 0;
    double ciSq = ci.sds*ci.sds;
    // The Wilson half-width. For example, w1=0.5, n=100 and z=1.96 give about 0.096, so the lower
    // bound is about 0.404.
    double error = ci.sds * Math.sqrt((w1*w2 + ciSq/(4*n))/n);
    return (w1 + ciSq/(2*n) - error) / (1 + ciSq/n);
  }
  
  public double upperBound(ConfidenceIntervals ci)
  {
    if (n==0)
      return 0;
    double ciSq = ci.sds*ci.sds;
    double error = ci.sds * Math.sqrt((w1*w2 + ciSq/(4*n))/n);
    return (w1 + ciSq/(2*n) + error) / (1 + ciSq/n);
  }
  
  /**
   * Distance from w1 down to the Wilson lower bound. Because the interval is not centred on w1,
   * this can differ from the upper-side distance.
   */
  public double range(ConfidenceIntervals ci)
  {
    return Math.abs(w1-lowerBound(ci));
  }
  
  public final int n;
  public final double w1;
  public final double w2;
}
