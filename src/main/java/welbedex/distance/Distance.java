package welbedex.distance;

public interface Distance<T> {

	 /**
	  * Initialize the distance function with a reference object. The purpose of
	  * this is that an algorithm can calculate e.g. distances to some object
	  * repeatedly and give the distance function the chance to calculate some
	  * intermediary results only once for the reference object.
	  * 
	  * @param reference
	  *          the reference point
	  */
	void initialize(T reference);

	/**
	 * Calculates the distance to another object 'other'.
	 * 
	 * @param other
	 *          object to which we want to calculate the distance.
	 * @return distance from 'this' object to the 'other' object.
	 */
	float distance(T other);

	/**
	 * Count of distance() calls made on this instance; initialize does not reset it.
	 */
	int getCalculations();

}
