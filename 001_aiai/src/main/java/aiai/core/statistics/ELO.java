package aiai.core.statistics;

/** ELO rating calculations */

public class ELO
{
  static final public int   START_ELO              = 1450;
  /**
   * MIN_ELO is 1015.
   */
  static final public int   MIN_ELO                = START_ELO-435; 
  
  /**
   * Rating gaps are capped at +/-400. Beyond that, the expected score stays at about 0.91 or 0.09.
   */
  static final int          MAX_DIFF                 = 400;
  static final double       DIFF_DIVISOR             = 400f;
  static final int          K_LOW                    = 32;
  static final int          K_MED                    = 24;
  static final int          K_HI                     = 16;
  static final int          THRESHHOLD_LOW           = 2100;
  static final int          THRESHHOLD_HIGH          = 2400;
  
  private ELO()
  {

  }
  
  /**
   * How the ELO changes due to a game
   * @param player ELO of the person who played the game
   * @param opponent ELO of the other person
   * @param score +1 if player won, 0 if draw, -1 if player lost
   * @return Change to the player's ELO
   */
  final static public int eloChange(int player, int opponent, float score)
  {
    return doubleEloChange(player, opponent, score); 
  }

  
  /**
   * The K factor used by ELO
   * @param pELO ELO rating of a player
   * @param opponent ELO rating of other player
   * @return The K factor
   */
  static final public int k(int pELO, int opponent)
  {
    // The lowest K applies if either player is below 2100. K_HI applies only when both players are
    // at 2400 or above.
    if(pELO < THRESHHOLD_LOW)
      return K_LOW;
    if(opponent < THRESHHOLD_LOW)
      return K_LOW;
    if(pELO < THRESHHOLD_HIGH)
      return K_MED;
    if(opponent < THRESHHOLD_HIGH)
      return K_MED;
    return K_HI;
  }
  

  /**
   * Algorithm taken From Wikipedia
   * <a href="https://en.wikipedia.org/wiki/Elo_rating_system#Practical_issues">
   * https://en.wikipedia.org/wiki/Elo_rating_system#Practical_issues</a>
   * Unfortunately, Wikipedia has this assuming the score is in range 0-1 but it really doesn't
   * matter, so long as you know how to normalise the result.
   * @param p1 Player One
   * @param p2 Player Two
   * @param normalisedScore 1 means win for P1, 0.5 means draw, 0 means win for P2
   * @return Change to P1's ELO
   */
  static public int delta(int p1, int p2, double normalisedScore)
  {
    int  k = k(p1,p2);
    double diff = p2 - p1;      // we don't use MIN_ELO here.
    diff = Math.min(diff,MAX_DIFF);
    diff = Math.max(diff,-MAX_DIFF);
    double d = diff/DIFF_DIVISOR;
    // Expected score is 1/(1+10^((p2-p1)/400)). Example: equal ratings below 2100 give an
    // expectation of 0.5 and K=32, so a score of 1.0 yields +16.
    int delta = (int)Math.rint(k*(normalisedScore-1.0/(1+Math.pow(10,d))));
    return delta;
  }
  
  /** Implementation of double ELO - the winner and loser both get points. This is to avoid 
   * the  ceiling effect.
   * @param p1Score First player
   * @param p2Score Second player
   * @param score P1 won: 1.0, P2 won -1.0, Draw 0.0
   * @return Change to the player's ELO, will be in range [-32,32]
   */
  static public int doubleEloChange(int p1Score, int p2Score, float score)
  {
    // Maps -1, 0 and +1 to 0.25, 0.5 and 0.75. A winner between equal players below 2100 gets +8,
    // and the loser gets -8.
    final double normalisedScore = (score + 2)/4.0;
    int delta = delta(p1Score,p2Score,normalisedScore);
    System.out.println("delta="+delta+", p1="+p1Score+", p2="+p2Score+", result="+score);
    return delta;
  }
  
  /** The original ELO algorithm 
   * @param p1Score First player
   * @param p2Score Second player
   * @param score P1 won: 1.0, P2 won -1.0, Draw 0.0
   * @return Change to the player's ELO, will be in range [-32,32]
   */
  static public int singleEloChange(int p1Score, int p2Score, float score)
  {
    // K is chosen from either player being below a threshold, unlike k(), but it gives the same
    // result.
    int  k = 16;

    if ((p1Score < THRESHHOLD_HIGH)||(p2Score < THRESHHOLD_HIGH))
    {
      k = K_MED;
    }

    if ((p1Score < THRESHHOLD_LOW)||(p2Score < THRESHHOLD_LOW))  
    {
      k = K_LOW;
    }

    // the score difference
    double diff = p2Score - p1Score;

    if (diff > MAX_DIFF)
      diff = MAX_DIFF;

    if (diff<-MAX_DIFF)
      diff = -MAX_DIFF;

    double d = diff/DIFF_DIVISOR;

    // convert the result to be between 0 and 1, rather than -1 to +1
    double normalisedScore = (score+1)/2.0;
    int delta = (int)Math.rint(k*(normalisedScore-1.0/(1+Math.pow(10,d))));
    System.out.println("delta="+delta+", p1="+p1Score+", p2="+p2Score+", result="+score);
    return delta;
  }

  /**
   * The ELO difference between two players, based on their score.
   * @param p1 Score one
   * @param p2 Score two
   * @return The ELO difference between them
   */
  static public  int eloDiff(double p1, double p2)
  {
    // Equal scores give 0. This also catches 0 against 0, which would otherwise divide by zero.
    if ((p1==p2)) return 0;
    double n1 = p1/(p1+p2);
    // A share of 0 or 1 has an infinite log, so it is clamped to +/-1200.
    if (n1>=1) return +1200;
    if (n1<=0) return -1200;
    // Base-10 log. For example, p1=3 and p2=1 give n1=0.75, and -400*log10(1/3) truncates to 190.
    return (int)(-400*Math.log10(1/n1-1));
  }
}
