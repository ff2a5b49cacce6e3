package com.dorlera.util;

/**
 * An immutable pair of values.
 *
 * @param <L> The type of the left value.
 * @param <R> The type of the right value.
 */
public final class Pair<L, R>
{
	private final L left;
	private final R right;

	public Pair(L left, R right)
	{
		this.left = left;
		this.right = right;
	}

	public L getLeft()
	{
		return left;
	}

	public R getRight()
	{
		return right;
	}
}
