package test;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import neustore.base.Data;
import neustore.base.IntKey;
import neustore.base.LRUBuffer;

import welbedex.btree.BTree;
import welbedex.distance.Distance;
import welbedex.dlaesa.Cursor;
import welbedex.dlaesa.LaesaBTree;
import welbedex.dlaesa.LaesaHeapFile;
import welbedex.dlaesa.LaesaIndex;
import welbedex.dlaesa.LaesaIndexList;
import welbedex.dlaesa.LaesaRTree;

/**
 * Test harness that keeps one data B-tree, keyed by an insertion counter, plus a growing list of
 * pivot indices. The data file and all indices share one LRU buffer.
 */
public class AbstractTest<T extends Data<?>> {

    private int indexType;
    protected LRUBuffer buffer;
    protected BTree<IntKey, T> dataFile;
    protected LaesaIndexList<T> indexList = new LaesaIndexList<T>();
    private List<Distance<T>> pivotList;
    private int pivotCount;
    private int dataCount;
    private StringBuffer logBuffer;


    /**
     * Initializes the tests.  Deletes existing NEUStore files and creates a new data file.
     *
     * @param indexType  the type of index to use (negative: heap file, 0: B-tree, positive integer: R-tree with that many pivots per index).
     * @param pageSize   the page size.
     * @param bufferSize the cache size.
     * @param sampleData a sample object of type T used to initialize existing or new NEUStore files.
     * @param pivotList  a list of distance functions that can be used, for example pivot elements can be inserted.
     * @throws IOException if an I/O error occurs.
     */
    public void init(int indexType, int pageSize, int bufferSize,
                     T sampleData, List<Distance<T>> pivotList) throws IOException {

        // Old files are removed before the buffer and data file are created, so every run starts
        // from empty storage.
        TestUtil.deleteFiles();

        this.buffer = new LRUBuffer(bufferSize, pageSize);
        this.dataFile = new BTree<IntKey, T>(buffer,"data/test", true, new IntKey(0),sampleData);
        this.indexList = new LaesaIndexList<T>();
        this.logBuffer = new StringBuffer();

        this.indexType = indexType;
        this.pivotList = pivotList;
        this.pivotCount = 0;
        this.dataCount = 0;
    }

    /**
     * Releases all used resources by this test.
     *
     * @throws IOException
     */
    public void close() throws IOException {
        this.indexList.close();
        this.dataFile.close();
        TestUtil.deleteFiles();
    }

    /**
     * Creates an index for the next pivot element(s), fills it with all objects of the datafile
     * and adds it to the index list.
     *
     * @throws IOException
     */
    public void addPivot() throws IOException {

        LaesaIndex<T> index;

        if (indexType > 0) {
            // Takes the next indexType pivots. For example, indexType 4 and pivotCount 8 select
            // pivots 8 to 11 and leave pivotCount at 12. subList throws IndexOutOfBoundsException
            // if fewer than that many pivots remain.
            List<Distance<T>> dists = pivotList.subList(pivotCount, pivotCount + indexType);
            index = new LaesaRTree<T>(buffer,"data/test_pivot" + pivotCount, dists);
            pivotCount += indexType;
        } else if (indexType == 0) {
            // get throws IndexOutOfBoundsException once every pivot has been used.
            Distance<T> d = pivotList.get(pivotCount);
            index = new LaesaBTree<T>(buffer,"data/test_pivot" + pivotCount, d);
            pivotCount += 1;
        } else {
            Distance<T> d = pivotList.get(pivotCount);
            index = new LaesaHeapFile<T>(buffer,"data/test_pivot" + pivotCount, d);
            pivotCount += 1;
        }

        // Fills the new index with every object inserted so far. The key range 0 to
        // Integer.MAX_VALUE covers all keys, because insert numbers them from 1. Later objects
        // reach this index through indexList.insert.
        Cursor<IntKey,T> cursor=this.dataFile.query(new IntKey(0),new IntKey(Integer.MAX_VALUE));
        while(cursor.next()){
            System.out.println("CURSOR KEY IS :"+cursor.getKey());
            index.insert(cursor.getKey(), cursor.getData());
        }
        this.indexList.add(index);
    }

    /**
     * Inserts an object into the datafile and all indices.
     *
     * @param data the object to insert.
     * @return the generated key of the object.
     * @throws IOException
     */
    public IntKey insert(T data) throws IOException {
        // The counter is incremented before use, so keys run 1, 2, 3 and are never 0. The data
        // file is written before the indices.
        dataCount += 1;
        IntKey key = new IntKey(dataCount);
        this.dataFile.insert(key, data);
        indexList.insert(key, data);
        return key;
    }

    public static interface PivotCount {
        public int getPivotCount(int objectCount);
    }

    /**
     * The cast truncates toward zero. For example, constant 1, scale 1, base 2 and 2000 objects
     * give 1 + (int) 10.97 = 11 pivots. objectCount must be positive, because log10(0) is negative
     * infinity.
     */
    public static PivotCount pivotCountLog(final int constant, final int scale, final int base) {
        return new PivotCount() {
            public int getPivotCount(int objectCount) {
                return constant + scale * (int) (Math.log10(objectCount) / Math.log10(base));
            }
        };
    }

    public static PivotCount pivotCountConstant(final int constant) {
        return new PivotCount() {
            public int getPivotCount(int objectCount) {
                return constant;
            }
        };
    }

    /**
     * Writes data to the console and logs it to an internal buffer.
     *
     * @param obj the objects where {@link String#valueOf(Object)} is called.
     */
    public void print(Object... obj) {
        for (Object o : obj) {
            logBuffer.append(String.valueOf(o));
            System.out.print(String.valueOf(o));
        }
    }

    /**
     * Writes the internal buffer to a file.
     *
     * @param file the file name.
     * @throws IOException
     */
    public void writeLog(String file) throws IOException {
        // false overwrites the file. The buffer is cleared afterwards, so the next log starts
        // empty.
        FileWriter fw = new FileWriter(file, false);
        fw.write(logBuffer.toString());
        fw.close();
        logBuffer = new StringBuffer();
        System.out.println("Written log " + file);
    }

    /**
     * Gets the distance cost (total number of computed distances for this test).
     *
     * @return the distance cost (total number of computed distances for this test).
     */
    public int getDistanceCost() {
        int sum = 0;
        // The counters are cumulative and cover the whole pivot list, including pivots not yet in
        // an index. Callers therefore take differences between two readings.
        for (Distance<T> d : pivotList) sum += d.getCalculations();
        return sum;
    }

    /**
     * Counts pivots used, not indices: each R-tree index adds indexType pivots.
     */
    public int getPivotCount() {
        return this.pivotCount;
    }

    public int getDataCount() {
        return this.dataCount;
    }
}
