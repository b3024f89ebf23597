package com.raldemex.event.parser;

import com.raldemex.util.I18N;

import java.math.BigDecimal;

/**
 * Corresponds (approximately) to the decimal type in the Raldemex language.
 */
public class DecimalFieldValue {
	/**
	 * Null only when the text is not a plain decimal. The double form is always set.
	 */
	private BigDecimal bigDecimalRep;
	private double floatRep;
	private String stringRep;
	private boolean isNaN = false;
	private boolean isInfinity = false;
	
	/**
	 * Create an instance, parses a string (i.e. in the event string form) representing a Decimal.
	 * 
	 * @param value
	 *            The value being used to form the decimal.
	 * @throws NumberFormatException
	 */
	public DecimalFieldValue(String value)
	{
		value = value.trim();
		// Keeps the text before the suffix is removed, so "1.5d" is stored as "1.5d" but parsed as
		// 1.5.
		stringRep = value;

		// truncate/chop any d,f,D,F characters off the end
		if (value.endsWith("d") || value.endsWith("f") || value.endsWith("D") || value.endsWith("F"))
		{
			value = value.substring(0, value.length() - 1);
		}
		
		// attempt to cache the value as a Double and a BigDecimal
		try
		{
			bigDecimalRep = new BigDecimal(value);
			floatRep = bigDecimalRep.doubleValue();
		}
		catch (NumberFormatException unrepresentableAsDecimal)
		{
			// Not representable as BigDecimal: it may be an infinity or NaN
			bigDecimalRep = null;
			try
			{
				// Parses the untrimmed-suffix text. Double.parseDouble accepts "Infinity", "NaN"
				// and a trailing d or f.
				floatRep = Double.parseDouble(stringRep);
			}
			catch (NumberFormatException problemParsingDouble)
			{
				// accept NaN in any case
				if (value.equalsIgnoreCase("nan"))
				{
					floatRep = Double.NaN;
				}
				// use I18N double parse as final attempt
				else
				{
					try
					{
						floatRep = I18N.parseNumber(value, false).doubleValue();
					}
					catch (NumberFormatException unrepresentable)
					{
						throw unrepresentable;
					}
				}
			}

			// The flags are set only on this fallback path, because a BigDecimal is always finite.
			if (Double.isInfinite(floatRep))
			{
				this.isInfinity = true;
			}
			else if (Double.isNaN(floatRep))
			{
				isNaN = true;
			}
		}
	}

	/**
	 * The NaN and infinity flags always stay false here.
	 */
	public DecimalFieldValue(BigDecimal value) {
		stringRep=value.toString();
		bigDecimalRep=value;
		floatRep=value.doubleValue();
	}
	
	/**
	 * @return The value used when constructing this instance, or
	 *         null if it is not representable as a BigDecimal
	 */
	public BigDecimal getValue()
	{
		return bigDecimalRep;
	}
	
	public double getFloatValue()
	{
		return floatRep;
	}

	public String getStringValue()
	{
		return stringRep;
	}

	public boolean isNaN()
	{
		return isNaN;
	}

	public boolean isInfinity()
	{
		return isInfinity;
	}

	public String toString() {
		// The decimal form wins when present, so "1.50d" prints as "1.50".
		return (bigDecimalRep==null)?Double.toString(floatRep):bigDecimalRep.toString();
	}
}
