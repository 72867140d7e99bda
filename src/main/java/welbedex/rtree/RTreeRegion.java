package welbedex.rtree;

import java.util.Arrays;

/**
 * A box of `dimensions` floats, from low to high on each axis.
 */
public class RTreeRegion
{
    public int dimensions;
    public float[] low;
    public float[] high;

    /**
     * Creates the empty box: it contains nothing, and its union with a box is that box.
     */
    public RTreeRegion(int dimensions)
    {
        this.dimensions = dimensions;
        this.low = new float[dimensions];
        this.high = new float[dimensions];
        Arrays.fill(this.low, Float.POSITIVE_INFINITY);
        Arrays.fill(this.high, Float.NEGATIVE_INFINITY);
    }

    /**
     * Gets the smallest box holding all the given boxes.
     */
    public static RTreeRegion union(RTreeRegion... regions)
    {
        RTreeRegion result = new RTreeRegion(regions[0].dimensions);
        for (RTreeRegion region : regions)
        {
            for (int d = 0; d < result.dimensions; d++)
            {
                result.low[d] = Math.min(result.low[d], region.low[d]);
                result.high[d] = Math.max(result.high[d], region.high[d]);
            }
        }
        return result;
    }

    /**
     * Gets the overlap of two boxes; where there is none, the result is empty (area 0).
     */
    public static RTreeRegion intersect(RTreeRegion a, RTreeRegion b)
    {
        RTreeRegion result = new RTreeRegion(a.dimensions);
        for (int d = 0; d < a.dimensions; d++)
        {
            result.low[d] = Math.max(a.low[d], b.low[d]);
            result.high[d] = Math.min(a.high[d], b.high[d]);
        }
        return result;
    }

    public static boolean intersects(RTreeRegion a, RTreeRegion b)
    {
        for (int d = 0; d < a.dimensions; d++)
        {
            if (a.low[d] > b.high[d] || b.low[d] > a.high[d]) return false;
        }
        return true;
    }

    public boolean contains(RTreeRegion other)
    {
        for (int d = 0; d < this.dimensions; d++)
        {
            if (other.low[d] < this.low[d] || other.high[d] > this.high[d]) return false;
        }
        return true;
    }

    /**
     * Gets the product of the extents, 0 for an empty box.
     */
    public double getArea()
    {
        double area = 1;
        for (int d = 0; d < this.dimensions; d++)
        {
            area *= Math.max(0, this.high[d] - this.low[d]);
        }
        return area;
    }

    /**
     * Gets the sum of the extents.
     */
    public double getMargin()
    {
        double margin = 0;
        for (int d = 0; d < this.dimensions; d++)
        {
            margin += Math.max(0, this.high[d] - this.low[d]);
        }
        return margin;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof RTreeRegion && Arrays.equals(this.low, ((RTreeRegion) other).low)
                && Arrays.equals(this.high, ((RTreeRegion) other).high);
    }

    @Override
    public int hashCode()
    {
        return 31 * Arrays.hashCode(this.low) + Arrays.hashCode(this.high);
    }
}
