/*
 * Viewer kinds passed to drawing and tooltip methods: AI, human, omniscient.
 */
package aiai.core.graphics.drawable;

/**
 * Minor enum
 */
public enum ViewerType
{
    AI,
    HUMAN,
    OMNISCIENT;
}
