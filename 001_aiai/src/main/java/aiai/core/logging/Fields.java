/*
 * Names the game log's header columns and the keys of each parsed game record.
 */
package aiai.core.logging;

/**
 * Log headers are parsed back with valueOf, so renaming a constant breaks reading existing files.
 */
public enum Fields { Seed, PlayerCount, Result, PlayerName, PlayerStrength, Moves;
}
