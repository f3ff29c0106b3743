package aiai.core.domain;

public interface SelfSortingDomain {
	/**
	 * Callers may rely on the sign alone, since implementations may return other magnitudes.
	 */
	public int A_BEST = -1;
	public int B_BEST = 1;
	public int SAME = 0;
	
	/*
	 * Compares the two elements. 
	 * Returns -1 if A is better than B, 
	 * returns 1 if B is better than A, 
	 * returns 0 if everything is equal,
	 * and optionally other values if you wish to create an ordered scale.
	 */
	public int compare(int a, int b);
}
