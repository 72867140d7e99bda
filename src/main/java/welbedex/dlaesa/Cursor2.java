/*
 * Holds one integer key with its Float data value, exposed through getters.
 */
package welbedex.dlaesa;

public class Cursor2 {
	public int key;
	public Float data;
	
	public Cursor2(int key,Float data) {
		this.data = data;
		this.key = key;
	}
	public int getKey() {
		return key;
	}
	public Float getData() {
		return data;
	}	
}
