/*
 * Inserts the float data in batches of 100 into a data file and one B-tree index per pivot. For
 * each batch it logs the distance computations and milliseconds spent inserting, and, once more
 * than 30000 objects are stored, those spent on ten-nearest-neighbour queries. Costs are
 * differences of getDistanceCost, which sums the pivot distances' counters. main repeats the run
 * for three pivot-count policies on fresh instances.
 */
package test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import neustore.base.FloatArrayData;
import neustore.base.IntData;

import welbedex.distance.Distance;
import welbedex.distance.L2Distance;
import welbedex.dlaesa.Cursor;
import welbedex.dlaesa.DistanceCursor;
import welbedex.dlaesa.KnnCursor;

public class TestInsertionCostTrec extends AbstractTest<FloatArrayData> {

    private static final String DATA_FILE="data/nasa";

    private void testInsertion(List<FloatArrayData> fileData, PivotCount pivotCount,
                               final int sampleSize, List<FloatArrayData> queryData, final float queryRange, final int queryCount) throws Exception{

        int sumInsertCost=0;
        long sumInsertTime=0;
        int sumQueryCost=0;
        long sumQueryTime=0;

        // Each round inserts up to sampleSize objects, and the last round takes the remainder, for
        // example 50 if 50 objects are left.
        for(int objectIndex=0;objectIndex<fileData.size();){

            //inserting objects
            long startTime= System.nanoTime();
            int startCost=getDistanceCost();

            int insertLen=Math.min(sampleSize, fileData.size()-objectIndex);
            // With type 0, each addPivot call adds one B-tree pivot, so pivotCountLog(1,1,2) at
            // 100 objects gives 1+6=7 pivots. Each new index is first loaded with every earlier
            // object.
            while(pivotCount.getPivotCount(objectIndex+insertLen)>getPivotCount()){
                addPivot();
            }
            for(int i=0;i<insertLen;i++){
                FloatArrayData d=fileData.get(objectIndex+i);
                insert(d);
            }
            objectIndex+=insertLen;

            // force is called on the shared buffer before the clock is read, so that work counts
            // in the batch's insertion time.
            this.buffer.force(null);

            //log costs of insertion rounds
            print(objectIndex, "\t");
            int cost=getDistanceCost()-startCost;
            sumInsertCost+=cost;
            print(cost, "\t");
            print(sumInsertCost, "\t");

            long time=(System.nanoTime()-startTime)/1000000;
            sumInsertTime+=time;
            print(time, "\t");
            print(sumInsertTime, "\t");

            // Queries are skipped while 30000 or fewer objects are stored, and the object count is
            // also printed to the console each round.
            if(queryData==null || objectIndex<=30000){
                print("\n");
                System.out.println(objectIndex);
                continue;
            }

            //log query costs
            startTime=System.nanoTime();
            startCost=getDistanceCost();
            int count=0;
            for(FloatArrayData q:queryData){
                Cursor<IntData, Float> cursor=this.indexList.query(q, queryRange);
                Distance<FloatArrayData> dist=new L2Distance(q);
                // queryCount 10 in main selects the k-nearest-neighbour cursor with k of 10, with
                // queryRange passed along.
                if(queryCount>0)cursor=new KnnCursor<IntData, FloatArrayData>(cursor, this.dataFile, dist, queryRange, queryCount);
                else if(queryCount==0) cursor=new DistanceCursor<IntData, FloatArrayData>(cursor, this.dataFile, dist, queryRange);

                while(cursor.next()) count++;
                // Lowering startCost by the query distance's counter adds the computations made
                // against the query object to the cost.
                startCost-=dist.getCalculations(); //count the query's own distance computations as well
            }
            print(count, "\t");
            cost=getDistanceCost()-startCost;
            sumQueryCost+=cost;
            print(cost, "\t");
            print(sumQueryCost, "\t");

            time=(System.nanoTime()-startTime)/1000000;
            sumQueryTime+=time;
            print(time, "\t");
            print(sumQueryTime, "\t");

            print("\n");
            System.out.println(objectIndex);
        }
    }

    /**
     * Wraps each stored pivot in an L2 distance initialized on it, and a new list per run gives
     * each run its own counters.
     */
    private List<Distance<FloatArrayData>> readPivotList() throws IOException{
        List<Distance<FloatArrayData>> result=new ArrayList<Distance<FloatArrayData>>();
        List<FloatArrayData> pivots=TestUtil.readFloatDataFromFile(DATA_FILE+".pivot");
        for(FloatArrayData d:pivots){
            Distance<FloatArrayData> dist=new L2Distance();
            dist.initialize(d);
            result.add(dist);
        }
        return result;
    }

    public static void main(String args[]) throws Exception{
        final int type=0;
        final int pageSize=8192;
        final int bufSize=1000;
        final int sampleSize=100;
        final int queryCount=10; //-1: full range query; 0: distance range query; 1*: knn-query
        final float queryRange=0.3f;

        TestUtil.deleteFiles();
        final List<FloatArrayData> data=TestUtil.readFloatDataFromFile(DATA_FILE+".data");
        final List<FloatArrayData> queryData=TestUtil.readFloatDataFromFile(DATA_FILE+".query");

        TestInsertionCostTrec t=new TestInsertionCostTrec();
        t.init(type, pageSize, bufSize, data.get(0), t.readPivotList());
        t.testInsertion(data, AbstractTest.pivotCountConstant(12), sampleSize, queryData, queryRange, queryCount);
        // writeLog opens its file without append, so an existing file of that name is replaced,
        // and the log buffer is emptied for the next run.
        t.writeLog("exp-insertion-12.txt");
        t.close();

        t=new TestInsertionCostTrec();
        t.init(type, pageSize, bufSize, data.get(0), t.readPivotList());
        t.testInsertion(data, AbstractTest.pivotCountLog(1, 1, 2), sampleSize, queryData, queryRange, queryCount);
        t.writeLog("exp-insertion-log2.txt");
        t.close();

        t=new TestInsertionCostTrec();
        t.init(type, pageSize, bufSize, data.get(0), t.readPivotList());
        t.testInsertion(data, AbstractTest.pivotCountLog(1, 1, 10), sampleSize, queryData, queryRange, queryCount);
        t.writeLog("exp-insertion-log10.txt");
        t.close();
    }

}
