package org.alfresco.database.connector.model;

/**
 * Container class holding a pair of longs representing the minimum and maximum transaction commit times from the
 * underlying SQL database.
 *
 * @param minCommitTimeMs
 *          The commit time, expressed in milliseconds since the epoch of January 1st, 1970 at the beginning of the day,
 *          UTC, of the transactions having the earlier commit time.
 * @param maxCommitTimeMs
 *          The commit time, expressed in milliseconds since the epoch of January 1st, 1970 at the beginning of the day,
 *          UTC, of the transactions having the latest commit time.
 */
public record TransactionCommitTimeRange(long minCommitTimeMs, long maxCommitTimeMs)
{
    /**
     * Both times must be non-negative and min must not exceed max. Equal values describe a single
     * commit time.
     */
    public TransactionCommitTimeRange
    {
        if (minCommitTimeMs < 0)
        {
            throw new IllegalArgumentException("minCommitTimeMs must not be negative: " + minCommitTimeMs);
        }
        if (maxCommitTimeMs < 0)
        {
            throw new IllegalArgumentException("maxCommitTimeMs must not be negative: " + maxCommitTimeMs);
        }
        if (minCommitTimeMs > maxCommitTimeMs)
        {
            throw new IllegalArgumentException(
                    "minCommitTimeMs (" + minCommitTimeMs +
                            ") must not be greater than maxCommitTimeMs (" + maxCommitTimeMs + ")");
        }
    }
}
