package aiai.core.statistics;

/** From:
 * http://boardgamegeek.com/thread/1002862/statistical-significance-testing
 * 
 * This is not hugely accurate, because instead of using the binomial distribution, it
 * assumes a normal distribution with a given standard deviation. In truth, the normal
 * distribution is a crude continuous approximation of the binomial distribution. 
 * 
 * The test is valid if the result of the normal distribution approximation is >15 
 * for both w1 and w2, i.e if both w1 and w2 are> 15. It also needs 15 trials. Which makes 
 * sense.
 */

public final class HeinzStats
{
  
  /**
   * @param _w1 Proportion of wins (range 0-1)
   * @param t Number of trials
   */
  public HeinzStats(double _w1, int t)
  {
    n = t;
    w1 = _w1;
    w2 = 1-w1;
    // Normal approximation to the binomial. With n=0, s becomes infinite or NaN, and every
    // comparison below then yields false.
    s = Math.sqrt(w1*w2 / n);            // standard deviation
  }
  
  
  /** Use a heuristic to figure out the best confidence interval at which w1 and w2
   *  are separated, by dividing the difference between w1 and w2 by twice the standard deviation.
   */
  public ConfidenceIntervals bestFit()
  {
    double diff = Math.abs(w1 - w2);
    // Example: w1=0.6 and n=100 give s of about 0.049 and sigma of about 2.04, which is Z95.
    double sigma = diff / (2*s);
    return ConfidenceIntervals.bestInterval(sigma);
  }
  

  /** @return Half the range */
  public double range(ConfidenceIntervals ci)
  {
    return s*ci.sds;
  }
  
  /** @return the lower bound for w1 */
  public double l1(ConfidenceIntervals ci)
  {
    return w1-s*ci.sds;
  }
  
  /** @return the upper bound for w1 */
  public double u1(ConfidenceIntervals ci)
  {
    return w1+s*ci.sds;
  }
  
  /** @return The lower bound for w2 */
  public double l2(ConfidenceIntervals ci)
  {
    return w2-s*ci.sds;
  } 

  public double u2(ConfidenceIntervals ci)
  {
    return w2+s*ci.sds;
  } 

  /** @return TRUE if w1 and w2 have sufficiently diverged, FALSE otherwise */
  public boolean isValid(ConfidenceIntervals ci)
  {
    double error = s*ci.sds;
    // Both intervals have the same half-width s*z, so this asks whether the two intervals are
    // disjoint.
    return (w1 > w2)?(w1-error > w2+error):(w2-error > w1+error);
  }
  
  /** Return true if either w1 or w2 is over the threshold */
  public boolean isOver(ConfidenceIntervals ci, double threshold)
  {
    double error = s*ci.sds;
    // Only the larger proportion is tested, since w1+w2=1.
    if (Math.max(w1,w2)-error >= threshold) return true;
    return false;
  }
  
  /** Return true if both w1 and w2 are under the threshold */
  public boolean isUnder(ConfidenceIntervals ci, double threshold)
  {
    double error = s*ci.sds;
    // Tests the larger proportion's upper bound, which bounds the smaller one too.
    if (Math.max(w1,w2)+error < threshold) return true;
    return false;
  }

  public final int n;
  public final double w1;
  public final double w2;
  public final double s;
}
