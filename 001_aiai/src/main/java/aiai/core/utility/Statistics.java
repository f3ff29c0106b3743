package aiai.core.utility;

/**
** Statistical measure class, to gather and describe a sequence of
** double floating point samples.
*/

public class Statistics
  {
  protected String        label = "";

  protected java.util.List<Double> samples = new java.util.ArrayList<Double>();

  /**
   * 1.95996 is the two-sided z value for 95%, so conf is the full width of the interval, not its
   * half width.
   */
  protected final double ci      =  1.95996;  //  95% confidence interval

  protected double mean   = 0.0;
  protected double varn   = 0.0;
  protected double devn   = 0.0;
  protected double conf   = 0.0;
  protected double min    = 0.0;
  protected double max    = 0.0;
  protected int    numOver   = 0;
  protected int    numUnder  = 0;

/**
** Construct a Statistics object optionally with a text label.
*/

  public Statistics() { }
  public Statistics(String l) { label = l; }

  public String label()      { return label; }
  void   add(double val)     { samples.add(val); }
  public double get(int i)   { return samples.get(i); }
  public int numSamples()    { return samples.size(); }
  
  public double mean()       { return mean; }
  public double varn()       { return varn; }
  public double devn()       { return devn; }
  public double conf()       { return conf; }
  public double numOver()    { return numOver; }
  
  double min()       { return min; }
  public double max()        { return max; }
  
/**
** Replace the list of samples with a new one.
*/

  public void set(java.util.List<Double> l) { samples = l;  }

/**
** Find the min and max of the data in the sample set.
*/

  public void findRange()
    {
    int numSamples = samples.size();
    if (numSamples == 0 )
      {
      min=max= 0.0d;
      return;
      }
      
    min = Double.POSITIVE_INFINITY;
    max = Double.NEGATIVE_INFINITY;

    for (int i=0; i<numSamples; ++i)
      {
      double val = samples.get(i);
      if (val < min) { min=val; }
      if (val > max) { max=val; }
      }
    }

/**
** Normalise the data in the sample set to lie in a range.
*/

  public void normalise(double lower, double upper)
    {
    int numSamples = samples.size();
    if (numSamples == 0) return;
    
    findRange();
    
    double oldRange = max - min;
    double newRange = upper - lower;
    
    for (int i=0; i<numSamples; ++i)
      {
      double val    = samples.get(i);
      // If all samples are equal, oldRange is zero and every value becomes lower.
      double newVal = (oldRange == 0.0) ? lower : lower + ((val - min)/oldRange)*newRange;
      samples.set(i, newVal);
      }

    // Recomputed so min and max match the rescaled data; mean and the other measures are not
    // updated.
    findRange();
    }

/**
** Apply thresholding to the data to turn it into a binary interpretation
** for discrete statistical measures.
*/

  public void discretise()
    {
    int numSamples = samples.size();
    if (numSamples == 0) return;
    
    for (int i=0; i<numSamples; ++i)
      {
      // Thresholds against the mean from the last measure(), so measure() must run on these
      // samples first.
      double val = samples.get(i);
      if (val < mean) { samples.set(i, 0.0); }
      else            { samples.set(i, 1.0); }
      } 
    }

/**
** Measure a sequence of values and determine statistical
** min, max, mean and variance.  Defaults to zero if there is
** no data.
*/
 
  public void measure(java.util.List<Double> l) { samples=l; measure(); }
  
  public void measure()
    {
    int i;
    
    // Reset first so an empty sample list leaves every measure at zero, not the values from the
    // last call.
    mean = 0.0;
    varn = 0.0;
    devn = 0.0;
    conf = 0.0;
    min  = 0.0;
    max  = 0.0;

    int numSamples = samples.size();
    if (numSamples > 0)  // No point if zero samples.
      {
      min = Double.POSITIVE_INFINITY;
      max = Double.NEGATIVE_INFINITY;

      for (i=0; i<numSamples; ++i)
        {
        double val = samples.get(i);
        mean += val;
        if (val < min) { min=val; }
        if (val > max) { max=val; }
        }

      mean /= numSamples;

      for (i=0; i<numSamples; ++i)
        {
        double diff = samples.get(i) - mean;
        varn += diff*diff;
        }
    
      // Divides by n, not n-1, so this is the population variance; a single sample gives zero.
      varn /= numSamples;
      devn = Math.sqrt(varn);
      // Example: devn=2.0 over 16 samples gives conf = 2*1.95996*2/4 = 1.95996.
      conf = 2.0*ci*devn / Math.sqrt(numSamples);
      }
      
/*
** Pick out the samples over and under mean+1/2dev and mean-1/2dev
*/
 
    numOver  = 0;
    // Runs even with no samples, leaving both counts at zero; with devn zero, samples equal to the
    // mean count as both over and under.
    numUnder = 0;
    for (i=0; i<numSamples; ++i)
      {
      double val = samples.get(i);
      if (val >= (mean + devn/2.0)) { ++numOver;  }
      if (val <= (mean - devn/2.0)) { ++numUnder; }
      }    
    }

/**
** Show the computed statistics on stdout
*/

  public void show()
    {
    int num = samples.size();
    System.out.printf("mean=%.6f, min=%.6f, max=%.6f.\n",mean,min,max);
    System.out.printf("varn=%.6f, devn=%.6f, conf=%.6f.\n",varn,devn,conf);
    // With zero samples the percentages print as NaN.
    System.out.printf("%d samples, %d over (%g%%), %d under (%g%%).\n", 
                      num, numOver,  (numOver *100.0)/num,
                           numUnder, (numUnder*100.0)/num);
    }

  }
