/*
 * Exposes a 64-bit state hash plus an array of earlier hashes.
 */
package lorderix;

public interface Hashable
{
    long hash();

    long[] hashHistory();
}
