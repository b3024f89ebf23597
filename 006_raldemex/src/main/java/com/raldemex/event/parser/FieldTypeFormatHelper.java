package com.raldemex.event.parser;

import java.util.IdentityHashMap;

/**
 * State of one format call for values that may refer to themselves: the objects already
 * formatted, with the index that an "@n" back-reference to each uses ("@0" is the outermost).
 */
class FieldTypeFormatHelper
{
	private final IdentityHashMap<Object, Object> selfRefObjects = new IdentityHashMap<Object, Object>();
	private int selfRefIndex = 0;

	IdentityHashMap<Object, Object> getSelfRefObjects()
	{
		return selfRefObjects;
	}

	/** @return the next back-reference index, counting from 0. */
	int rdIncSelfRefIndex()
	{
		return selfRefIndex++;
	}
}
