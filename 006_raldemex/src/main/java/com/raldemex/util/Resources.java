package com.raldemex.util;

import java.net.URL;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Strings and icons from the product's common resource bundle,
 * com/raldemex/util/CommonResources.properties.
 */
public class Resources
{
	private static final Logger logger = Logger.getLogger(Resources.class);
	private static final String COMMON_BUNDLE_NAME = "com.raldemex.util.CommonResources";
	private static Resources commonResources;
	private static ImageIcon blankIcon;

	private final ResourceBundle bundle;
	private final Map<Images, ImageIcon> commonIcons = new EnumMap<Images, ImageIcon>(Images.class);

	protected Resources(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	/** @return the resources of the common bundle. */
	public static synchronized Resources getCommonResources()
	{
		if (commonResources == null) {
			commonResources = new Resources(I18N.getBundle(COMMON_BUNDLE_NAME));
		}
		return commonResources;
	}

	/**
	 * @return the string for the key, formatted with MessageFormat when arguments are given; a
	 * missing key gives the key itself.
	 */
	public String getString(String key, Object... args)
	{
		String value = getStringWithDefault(key, null);
		if (value == null) {
			logger.warn("Resources.getString() - missing resource \"" + key + "\"");
			return key;
		}
		return args == null || args.length == 0 ? value : MessageFormat.format(value, args);
	}

	/** @return the string for the key, or def when there is none. */
	public String getStringWithDefault(String key, String def)
	{
		return I18N.getString(bundle, key, def);
	}

	/**
	 * @return the icon whose class path location the key holds, or the shared blank icon when
	 * the key or the image is missing.
	 */
	public ImageIcon getIcon(String key)
	{
		String path = getStringWithDefault(key, null);
		URL url = path == null ? null : Resources.class.getResource("/" + path);
		return url == null ? getBlank16x16Icon() : new ImageIcon(url);
	}

	/** @return the one shared blank 16x16 icon. */
	public static synchronized ImageIcon getBlank16x16Icon()
	{
		if (blankIcon == null) {
			blankIcon = new ImageIcon(Images.BLANK.getResourceURL());
		}
		return blankIcon;
	}

	/** @return the icon of a common image, loaded once. */
	public synchronized ImageIcon getCommonIcon(Images image)
	{
		ImageIcon icon = commonIcons.get(image);
		if (icon == null) {
			icon = new ImageIcon(image.getResourceURL());
			commonIcons.put(image, icon);
		}
		return icon;
	}
}
