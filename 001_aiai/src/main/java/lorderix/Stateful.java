/*
 * Declares deepCopy, which returns a Stateful copy of the implementing object.
 */
package lorderix;

public interface Stateful
{
    Stateful deepCopy();
}
