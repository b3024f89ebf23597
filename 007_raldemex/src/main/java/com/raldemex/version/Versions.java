/*
 * Holds compile-time string constants for legal notices, version identifiers and product display
 * names; there are no methods and no state. Because interface fields are implicitly static final
 * constants, javac inlines them into every class that reads them, so a changed value only reaches
 * classes recompiled against this interface. The version strings are kept in step by hand: the
 * four-part version is the leading part of the full version, and the number after "@" in the build
 * string equals the last component of the full version, 367817.
 */
package com.raldemex.version;

/**
 * Version information.
 */
public interface Versions {
	public static final String COPYRIGHT_MULTI_LINE = "Copyright (c) 2013-2020 Northwind Systems, Exampleburg, Germany and/or Northwind Systems USA \n" + 
			"Inc., Sampleton, VA, USA, and/or its subsidiaries and/or its affiliates and/or \n" + 
			"their licensors. \n" + 
			"Use, reproduction, transfer, publication or disclosure is prohibited except as \n" + 
			"specifically provided for in your License Agreement with Northwind Systems.";
	public static final String COPYRIGHT_SINGLE_LINE = "Copyright (c) 2013-2020 Northwind Systems, Exampleburg, Germany and/or Northwind Systems USA Inc., Sampleton, VA, USA, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Northwind Systems.";
	public static final String COPYRIGHT = "Copyright (c) 2013-2020 Northwind Systems, Exampleburg, Germany and/or Northwind Systems USA Inc., Sampleton, VA, USA, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Northwind Systems.";


	
	/**
	 * A one-sentence pointer to the legal notices; SAG_COPYRIGHT does not include it and instead
	 * carries the full notice texts.
	 */
	public static final String SAG_EULA_TEXT = "For Northwind Systems Legal Notices please refer to: <http://vendor.example/licenses> and/or in the root installation directory of the licensed product(s).";
	public static final String SAG_COPYRIGHT = "Copyright \u00a9 2013-2020 Northwind Systems, Exampleburg, Germany and/or Northwind Systems USA Inc., Sampleton, VA, USA, and/or its subsidiaries and/or its affiliates and/or their licensors.\n" + 
	"\n" + 
	"The name Northwind Systems and all Northwind Systems product names are either trademarks or registered trademarks of Northwind Systems and/or Northwind Systems USA Inc. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n" + 
	"\n" + 
	"Detailed information on trademarks and patents owned by Northwind Systems and/or its subsidiaries is located at http://vendor.example/licenses." + 
	"\n" + 
	"\n" + 
	"This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Northwind Systems Products / Copyright and Trademark Notices of Northwind Systems Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";
	public static final String RALDEMEX_SUPPORT_CONTACT = "Please contact Northwind Systems Global Support (http://support.vendor.example)";

	/**
	 * Two paragraphs joined by "\n\n"; the same wording appears as the second and third paragraphs
	 * of SAG_COPYRIGHT.
	 */
	public static final String LEGAL_TRADEMARK_PATENT_DECLARATION = "The name Northwind Systems and all Northwind Systems product names are either trademarks or registered trademarks of Northwind Systems and/or Northwind Systems USA Inc. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n" + 
	"\n" + 
	"Detailed information on trademarks and patents owned by Northwind Systems and/or its subsidiaries is located at http://vendor.example/licenses.";
	/**
	 * A single paragraph with no line breaks; it is repeated verbatim as the last paragraph of
	 * SAG_COPYRIGHT.
	 */
	public static final String LEGAL_THIRD_PARTY_DECLARATION = "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Northwind Systems Products / Copyright and Trademark Notices of Northwind Systems Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";
	/**
	 * The Raldemex platform version number.
	 */
	public static final String PLATFORM_VERSION = "10.5.2.0.367817";
	/**
	 * The Raldemex version number up to four digits.
	 */
	public static final String PLATFORM_FOUR_DIGIT_VERSION = "10.5.2.0";

	/**
	 * The Raldemex build number.
	 */
	public static final String BUILD_NUMBER = "rel/10.5.2.x@367817";

	/**
	 * Holds the same value as RALDEMEX_STUDIO_NAME, but as a separate literal, so changing one
	 * leaves the other as it is.
	 */
	public static final String PLATFORM_NAME = "Raldemex";

	/**
	 * The version of this installer.
	 */
	public static final String INSTALLER_VERSION = "10.5";


	/**
	 * The version of the libraries.
	 */
	public static final String LIBRARY_VERSION = "10.5";
	
	/**
	 * The UM version number.
	 */
	public static final String UM_VERSION = "10.5.0";
	
	
	/**
	 * Modeller product identification
	 */
	 
	public final static String EVENT_MODELER_NAME = "Event Modeler";	
	/**
	 * Short form of the display name above; each such pair follows the NAME and SHORTNAME suffix
	 * convention.
	 */
	public final static String EVENT_MODELER_SHORTNAME = "EMdlr";
	public final static String BLOCK_BUILDER_NAME = "Block Builder";	
	public final static String BLOCK_BUILDER_SHORTNAME = "BB";
	
	/**
	 * Display name and short form pairs continue below, each SHORTNAME directly after its NAME.
	 */
	public final static String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";
	public final static String DASHBOARD_RUNTIME_SHORTNAME = "DR";
	public final static String DEPLOYMENT_TOOL_NAME = "Deployment Tool";	
	public final static String DEPLOYMENT_TOOL_SHORTNAME = "DT";
	public final static String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";
	public final static String DASHBOARD_WIZARD_SHORTNAME = "DW";
	
	public final static String DASHBOARD_STUDIO_NAME = "Dashboard Studio";	
	public final static String DASHBOARD_STUDIO_SHORTNAME = "DS";
	
	/**
	 * Unlike the names above, this display name has no SHORTNAME partner, and its value equals
	 * PLATFORM_NAME.
	 */
	public final static String RALDEMEX_STUDIO_NAME = "Raldemex";
	
	/**
	 * Community Edition wording for correlator
	 */
	public final static String COMMUNITY_EDITION_NAME = "Without a license file the correlator";
	
	

}
