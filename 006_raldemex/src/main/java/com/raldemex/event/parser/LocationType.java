package com.raldemex.event.parser;

/**
 * The value of a location field: a rectangle given by two corners.
 */
public class LocationType
{
	public final double x1, y1, x2, y2;

	public LocationType(double x1, double y1, double x2, double y2)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	/** @return the location as it is parsed, (x1,y1,x2,y2). */
	@Override
	public String toString()
	{
		return "(" + x1 + "," + y1 + "," + x2 + "," + y2 + ")";
	}
}
