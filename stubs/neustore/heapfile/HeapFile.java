/*
 * Stands in for NEUStore's HeapFile: records appended to pages in the order they come.
 */
package neustore.heapfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import neustore.base.DBBuffer;
import neustore.base.DBBufferReturnElement;
import neustore.base.DBIndex;
import neustore.base.DBPage;
import neustore.base.Data;
import neustore.base.Key;

public class HeapFile<K extends Key<?>, D extends Data<?>> extends DBIndex {

	/** A page: the number of records, then each key and data */
	class Page extends DBPage {
		List<K> keys = new ArrayList<K>();
		List<D> datas = new ArrayList<D>();

		Page() {
			super(1, HeapFile.this.pageSize);
		}

		boolean isFull() {
			return 4 + (keys.size() + 1) * (sampleKey.maxSize() + sampleData.maxSize()) > pageSize;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void read(byte[] page) throws IOException {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(page));
			for (int i = in.readInt(); i > 0; i--) {
				K key = (K) sampleKey.clone();
				D data = (D) sampleData.clone();
				key.read(in);
				data.read(in);
				keys.add(key);
				datas.add(data);
			}
		}

		@Override
		protected void write(byte[] page) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(pageSize);
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(keys.size());
			for (int i = 0; i < keys.size(); i++) {
				keys.get(i).write(out);
				datas.get(i).write(out);
			}
			System.arraycopy(bytes.toByteArray(), 0, page, 0, bytes.size());
		}
	}

	private K sampleKey;
	private D sampleData;
	int lastPage; // 0 while there is no page of records

	public HeapFile(DBBuffer buffer, String fileName, boolean create, K sampleKey, D sampleData) throws IOException {
		super(buffer, fileName, create);
		this.sampleKey = sampleKey;
		this.sampleData = sampleData;
	}

	public void insert(K key, D data) throws IOException {
		Page page = lastPage == 0 ? null : readPage(lastPage);
		if (page == null || page.isFull()) {
			page = new Page();
			lastPage = allocate();
		}
		page.keys.add(key);
		page.datas.add(data);
		buffer.writePage(file, lastPage, page);
	}

	/** @return a cursor over all records in the order they were inserted */
	public HeapFileCursor<K, D> fullScan() {
		return new HeapFileCursor<K, D>(this);
	}

	@SuppressWarnings("unchecked")
	Page readPage(int pageId) throws IOException {
		DBBufferReturnElement element = buffer.readPage(file, pageId);
		if (element.parsed) {
			return (Page) element.object;
		}
		Page page = new Page();
		page.read((byte[]) element.object);
		return page;
	}

	@Override
	protected void initIndexHead() {
	}

	@Override
	protected void readIndexHead(byte[] indexHead) {
		lastPage = ByteBuffer.wrap(indexHead).getInt();
	}

	@Override
	protected void writeIndexHead(byte[] indexHead) {
		ByteBuffer.wrap(indexHead).putInt(lastPage);
	}
}
