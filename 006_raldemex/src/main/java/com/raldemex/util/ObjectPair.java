/*
 * Holds two objects, of possibly different types, in public fields callers may reassign.
 */
package com.raldemex.util;

/**
 * Two objects held together.
 */
public class ObjectPair<A, B>
{
	public A object1;
	public B object2;

	public ObjectPair(A object1, B object2)
	{
		this.object1 = object1;
		this.object2 = object2;
	}
}
