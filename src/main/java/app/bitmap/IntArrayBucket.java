/*
 * Pools int arrays, reusing one only when its length equals the requested length exactly.
 */
package app.bitmap;

public final class IntArrayBucket extends ObjectPool<int[]>
{
    @Override
    public final boolean matchesLength(int length, Object obj)
    {
        return ((int[])obj).length == length;
    }
}
