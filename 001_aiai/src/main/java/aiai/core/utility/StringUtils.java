package aiai.core.utility;

/**
** Utility methods for operations on {@link String}s.
*/

public final class StringUtils
  {
/**
** Private dummy constructor for non-instantiable class.
*/

  private StringUtils() { }

/**
** Find the number of times a pattern occurs in the source string.
*/

  public static final int count(String src, String pattern)
    {
    // Counts non-overlapping matches from the left; an empty pattern divides by zero.
    int diff = src.length() - src.replace(pattern,"").length();
    return diff / pattern.length();
    }

  }
