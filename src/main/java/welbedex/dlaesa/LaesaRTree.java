package welbedex.dlaesa;

import java.io.File;
import java.io.IOException;
import java.util.List;

import neustore.base.DBBuffer;
import neustore.base.IntData;
import neustore.base.IntKey;

import welbedex.distance.Distance;
import welbedex.rtree.RTree;
import welbedex.rtree.RTreeRecord;
import welbedex.rtree.RTreeRegion;

/**
 * R*-tree providing LaesaIndex features: an object is the point of its
 * distances to the pivots, one dimension per pivot.
 */
public class LaesaRTree<D> extends RTree implements LaesaIndex<D> {

	private static class RTreeLowerBoundCursor implements Cursor<IntData, Float> {
		private Cursor<RTreeRegion, IntData> cursor;
		private RTreeRegion query;

		public RTreeLowerBoundCursor(Cursor<RTreeRegion, IntData> cursor, RTreeRegion query) {
			this.cursor = cursor;
			this.query = query;
		}

		@Override
		public boolean next() {
			return cursor.next();
		}

		@Override
		public IntData getKey() {
			return cursor.getData();
		}

		@Override
		public Float getData() {
			float bound = 0;
			for (int i = 0; i < query.dimensions; i++) {
				bound = Math.max(bound, Math.abs(cursor.getKey().low[i] - query.low[i]));
			}
			return bound;
		}
	}

	private List<Distance<D>> pivots;

	public LaesaRTree(DBBuffer buffer, String fileName, List<Distance<D>> pivots) throws IOException {
		super(buffer, fileName, !new File(fileName).exists(), pivots.size(), new IntData(0));
		this.pivots = pivots;
	}

	/** The point of the object's distances to the pivots */
	private RTreeRegion point(D data) {
		RTreeRegion point = new RTreeRegion(pivots.size());
		for (int i = 0; i < pivots.size(); i++) {
			point.low[i] = point.high[i] = pivots.get(i).distance(data);
		}
		return point;
	}

	/** The box of the points at most range away from the query's on each axis */
	private RTreeRegion box(RTreeRegion query, float range) {
		RTreeRegion box = new RTreeRegion(query.dimensions);
		for (int i = 0; i < query.dimensions; i++) {
			box.low[i] = query.low[i] - range;
			box.high[i] = query.high[i] + range;
		}
		return box;
	}

	@Override
	public void insert(IntKey key, D data) {
		insert2(key, data);
	}

	@Override
	public float insert2(IntKey key, D data) {
		RTreeRegion point = point(data);
		insert(new RTreeRecord<IntData>(point, new IntData(key.value())));
		return point.low[0];
	}

	@Override
	public Cursor<IntData, Float> query(D query, float range) {
		RTreeRegion point = point(query);
		return new RTreeLowerBoundCursor(query(box(point, range)), point);
	}

	@Override
	public float costOfQuery(D query, float range) {
		return costOfQuery(box(point(query), range));
	}

	@Override
	public void generateStatistics() {
		// nothing to gather: costOfQuery reads the tree
	}
}
