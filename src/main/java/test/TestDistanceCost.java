/*
 * Measures the mean time and mean value of a distance function over random pairs of objects from a
 * float-vector data set. It prints one tab-separated line per metric, and main runs four metrics
 * on the same loaded data.
 */
package test;

import java.util.List;
import java.util.Random;

import neustore.base.FloatArrayData;

import welbedex.distance.ChebyshevDistance;
import welbedex.distance.Distance;
import welbedex.distance.L2Distance;
import welbedex.distance.LXDistance;

public class TestDistanceCost {


    /**
     * Runs count rounds, and each round fixes one random first object and measures subCount
     * distances from it to random second objects.
     */
    private static<T> void compareDists(String caption, int count, int subCount, List<T> data, Distance<T> dist) {
        long sumTime=0;
        float sumDist=0;

        Random r1=new Random();
        Random r2=new Random();
        for(int i=0;i<count;i++){

            long time= System.nanoTime();
            float dis=0;
            T d1=data.get(r1.nextInt(data.size()));
            for(int j=0;j<subCount;j++){
                T d2=data.get(r2.nextInt(data.size()));
                // initialize is called inside the timed loop, so its cost is part of each measured
                // distance.
                dist.initialize(d1);
                dis+=dist.distance(d2);
            }
            time= System.nanoTime()-time;

            // time/subCount is the whole number of nanoseconds per call for the round; for
            // example, 250000 ns over 100 calls adds 2500.
            sumTime+=time/subCount;
            sumDist+=dis/subCount;
        }

        // Columns are caption, data size, rounds*calls, mean ns per call and mean distance.
        System.out.println(caption+"\t"+data.size()+"\t"+count+"*"+subCount+"\t"+(sumTime/count)+"\t"+(sumDist/count));
    }

    public static void main(String args[]) throws Exception{
        final List<FloatArrayData> nasaData=TestUtil.readFloatDataFromFile("data/nasa.data");

        //metrics for the nasa data
        compareDists("L1 (nasa)",   10000, 100, nasaData, new LXDistance(1));
        compareDists("L2 (nasa)",   10000, 100, nasaData, new L2Distance());
        compareDists("L5 (nasa)",   10000, 100, nasaData, new LXDistance(5));
        compareDists("Lmax (nasa)", 10000, 100, nasaData, new ChebyshevDistance());
    }
}
