package com.raldemex.util;

/**
 * Helper functions for parsing and formatting  numbers in the GUI where float and integer are separate objects (unlike in  our libs), but where
 * we allow special values such as "Infinity", "-Infinity" and "NaN"
 */
public class GUINumberHelper
{
	private final static Logger logger = Logger.getLogger(GUINumberHelper.class);
	
	public static double parseNumber(String value)
	{
		double floatValue;
		// The special names are checked before locale parsing and in any letter case, so "NAN" and
		// "-INFINITY" are accepted. A null value throws NullPointerException here.
		if(value.equalsIgnoreCase("nan"))
		{
			floatValue = Double.NaN;
		}
		else if(value.equalsIgnoreCase("infinity"))
		{
			floatValue = Double.POSITIVE_INFINITY;	
		}
		else if(value.equalsIgnoreCase("-infinity"))
		{
			floatValue = Double.NEGATIVE_INFINITY;	
		}
		else
		{
			// parse as a non-integer-only number so that float formats are accepted
			floatValue = I18N.parseNumber(value,false).doubleValue();
		}
		return floatValue;
	}
	
	public static String formatNumber(double value)
	{
		// special values are written as NaN, Infinity, -Infinity
		if (Double.isInfinite(value))
		{
			if(value>0)
			{
				return "Infinity";
			}
			else
			{
				return "-Infinity";
			}
		}
		else if(Double.isNaN(value))
		{
			return "NaN";
		}
		
		return I18N.formatNumber(value);
	}
	
	public static String formatNumber(Double value)
	{
		// A null Double throws NullPointerException when it is unboxed.
		return formatNumber(value.doubleValue());
	}
}
