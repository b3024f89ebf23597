package com.raldemex.version;

/**
 * Common source file for holding version information.
 */
public interface Versions 
{
	/**
	 * Common copyright statement.
	 */
	public final static String COPYRIGHT_MULTI_LINE = "Copyright (c) 2013-2021 Example Corp, Exampleville and/or Example Corp North \nAmerica LLC, Sampletown, and/or its subsidiaries and/or its affiliates and/or \ntheir licensors. \nUse, reproduction, transfer, publication or disclosure is prohibited except as \nspecifically provided for in your License Agreement with Example Corp.";
	
	/**
	 * Single line version of copyright statement.
	 */
	public final static String COPYRIGHT_SINGLE_LINE = "Copyright (c) 2013-2021 Example Corp, Exampleville and/or Example Corp North America LLC, Sampletown, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Example Corp.";
	/**
	 * Single line version of copyright statement.
	 */
	public final static String COPYRIGHT = "Copyright (c) 2013-2021 Example Corp, Exampleville and/or Example Corp North America LLC, Sampletown, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Example Corp.";

	/**
	 * Common EULA statement.
	 */
	public final static String SAG_EULA_TEXT = "For Example Corp Legal Notices please refer to: <http://vendor.example/licenses> and/or in the root installation directory of the licensed product(s).";
	
	/**
	 * Full copyright statement.
	 */	
	public final static String SAG_COPYRIGHT = "Copyright \u00a9 2013-2021 Example Corp, Exampleville and/or Example Corp North America LLC, Sampletown, and/or its subsidiaries and/or its affiliates and/or their licensors.\n\nThe name Example Corp and all Example Corp product names are either trademarks or registered trademarks of Example Corp and/or Example Corp North America LLC and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\nDetailed information on trademarks and patents owned by Example Corp and/or its subsidiaries is located at http://vendor.example/licenses.\n\nThis software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Corp Products / Copyright and Trademark Notices of Example Corp Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";
	
	/**
	 * The contact details for Raldemex technical support.
	 */
	public final static String RALDEMEX_SUPPORT_CONTACT = "Please contact Example Corp Global Support (http://support.vendor.example)";
	
	/**
	 * The detailed trademark/patent declaration.
	 */
	public final static String LEGAL_TRADEMARK_PATENT_DECLARATION ="The name Example Corp and all Example Corp product names are either trademarks or registered trademarks of Example Corp and/or Example Corp North America LLC and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\nDetailed information on trademarks and patents owned by Example Corp and/or its subsidiaries is located at http://vendor.example/licenses.";
	/**
	 * The detailed third-party declaration.
	 */
	public final static String LEGAL_THIRD_PARTY_DECLARATION ="This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Corp Products / Copyright and Trademark Notices of Example Corp Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";
	
	/**
	 * The Raldemex Platform Version.
	 */
	public final static String PLATFORM_VERSION = "10.7.1.2.389961";
	
	/**
	 * The Four-Digit Version based on the Platform Version.
	 */
	public final static String PLATFORM_FOUR_DIGIT_VERSION = "10.7.1.2";
	
	/**
	 * The internal build number.
	 */
	public final static String BUILD_NUMBER = "rel/10.7.1.x@389961";
	
	/**
	 * The Raldemex Platform name.
	 */
	public final static String PLATFORM_NAME = "Raldemex";
	
	/**
	 * The Raldemex Installer version in major.minor format.
	 */
	public final static String INSTALLER_VERSION = "10.7";
	
	/**
	 * The matching Raldemex Layered Product Library version in major.minor format.
	 */
	public final static String LIBRARY_VERSION = "10.7";
	
	/**
	 * The Universal Messaging Java Library version in major.minor.fixpack format
	 */
	public final static String UM_VERSION = "10.7.0";
	
	/**
	 * The tools below come in pairs of a display name and a two-letter short form. The pairing
	 * exists only in the field names, and nothing in this interface links the two values, so
	 * renaming a tool means editing both fields of its pair.
	 */
	public final static String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";
	public final static String DASHBOARD_RUNTIME_SHORTNAME = "DR";
	
	/**
	 * The short form here is made of the initials of the display name, as it is for the other
	 * pairs, but no code checks this. A short form that does not follow the rule would still
	 * compile without any warning.
	 */
	public final static String DEPLOYMENT_TOOL_NAME = "Deployment Tool";
	public final static String DEPLOYMENT_TOOL_SHORTNAME = "DT";
	
	public final static String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";
	public final static String DASHBOARD_WIZARD_SHORTNAME = "DW";
	
	public final static String DASHBOARD_STUDIO_NAME = "Dashboard Studio";
	public final static String DASHBOARD_STUDIO_SHORTNAME = "DS";

	/**
	 * Holds the same text as PLATFORM_NAME but is a separate constant. Changing one leaves the
	 * other as it was, so the two only match while both literals are kept equal.
	 */
	public final static String RALDEMEX_STUDIO_NAME = "Raldemex";

	/**
	 * Despite the constant's name, the value is the opening words of a sentence rather than a
	 * product name. It has no trailing space and no closing full stop, so any text joined after it
	 * must supply its own leading space and ending.
	 */
	public final static String COMMUNITY_EDITION_NAME = "Without a license file the correlator";
}
