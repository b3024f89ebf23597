/*
 * Holds fixed strings as constants on an interface with no methods: legal notices, version and
 * build numbers, and display names with their short forms. Each field is a compile-time constant,
 * so javac copies its value into every class that reads it. A changed string therefore shows up in
 * those classes only after they are recompiled too.
 */
package com.raldemex.version;

public interface Versions
{
	public static final String COPYRIGHT_MULTI_LINE =
			"Copyright (c) 2013-2021 Software AG, Darmstadt, Germany and/or Software AG USA \n" + 
			"Inc., Reston, VA, USA, and/or its subsidiaries and/or its affiliates and/or \n"+
			"their licensors. \n" +
			"Use, reproduction, transfer, publication or disclosure is prohibited except as \n" +
			"specifically provided for in your License Agreement with Software AG.";
	
	public static final String COPYRIGHT_SINGLE_LINE =
			"Copyright (c) 2013-2021 Software AG, Darmstadt, Germany and/or Software AG USA Inc., Reston, VA, USA, and/or its subsidiaries and/or its affiliates and/or their licensors. "+
			"Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Software AG.";
	public static final String COPYRIGHT = COPYRIGHT_SINGLE_LINE;

	public static final String SAG_EULA_TEXT = "For Software AG Legal Notices please refer to: <http://softwareag.com/licenses> and/or in the root installation directory of the licensed product(s).";
	public static final String SAG_COPYRIGHT = "Copyright \u00A9 2013-2021 Software AG, Darmstadt, Germany and/or Software AG USA Inc., Reston, VA, USA, and/or its subsidiaries and/or its affiliates and/or their licensors.\n\n" +
		"The name Software AG and all Software AG product names are either trademarks or registered trademarks of Software AG and/or Software AG USA Inc. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\n" +
		"Detailed information on trademarks and patents owned by Software AG and/or its subsidiaries is located at http://softwareag.com/licenses.\n\n" +
		"This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". " +
		"For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under" + " \"License Terms and Conditions for Use of " + 
		"Software AG Products / Copyright and Trademark Notices of Software AG Products\". These documents are part of the product documentation, located at " +
		"http://softwareag.com/licenses and/or in the root installation directory of the licensed product(s).";
		
	/** Standard request for support contracts */
	public static final String RALDEMEX_SUPPORT_CONTACT = "Please contact Software AG Global Support (http://empower.softwareag.com)";
	/**
	 * Two paragraphs split by "\n\n", matching the middle part of SAG_COPYRIGHT.
	 */
	public static final String LEGAL_TRADEMARK_PATENT_DECLARATION = "The name Software AG and all Software AG product names are either trademarks or registered trademarks of Software AG and/or Software AG USA Inc. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\n"
			+ "Detailed information on trademarks and patents owned by Software AG and/or its subsidiaries is located at http://softwareag.com/licenses.";
	public static final String LEGAL_THIRD_PARTY_DECLARATION = "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". "
			+ "For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under"
			+ " \"License Terms and Conditions for Use of "
			+ "Software AG Products / Copyright and Trademark Notices of Software AG Products\". These documents are part of the product documentation, located at "
			+ "http://softwareag.com/licenses and/or in the root installation directory of the licensed product(s).";

	/**
	 * Made of PLATFORM_FOUR_DIGIT_VERSION followed by one more dotted part, which is also the
	 * number after "@" in BUILD_NUMBER. The three values are written out separately, so they stay
	 * consistent only when changed together.
	 */
	public static final String PLATFORM_VERSION = "10.7.1.1.387528";
	public static final String PLATFORM_FOUR_DIGIT_VERSION = "10.7.1.1";
	public static final String BUILD_NUMBER = "rel/10.7.1.x@387528";
	public static final String PLATFORM_NAME = "Raldemex";
	/**
	 * INSTALLER_VERSION and LIBRARY_VERSION keep only the first two parts of the platform version,
	 * while UM_VERSION has three parts ending in zero.
	 */
	public static final String INSTALLER_VERSION = "10.7";
	public static final String LIBRARY_VERSION = "10.7";
	public static final String UM_VERSION = "10.7.0";
	/**
	 * Each display name is paired with a two-letter short form made of the initials of its two
	 * words, so "Deployment Tool" gives "DT".
	 */
	public static final String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";
	public static final String DASHBOARD_RUNTIME_SHORTNAME = "DR";
	public static final String DEPLOYMENT_TOOL_NAME = "Deployment Tool";
	public static final String DEPLOYMENT_TOOL_SHORTNAME = "DT";
	public static final String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";
	public static final String DASHBOARD_WIZARD_SHORTNAME = "DW";
	public static final String DASHBOARD_STUDIO_NAME = "Dashboard Studio";
	public static final String DASHBOARD_STUDIO_SHORTNAME = "DS";
	/**
	 * Same value as PLATFORM_NAME, kept as a separate literal.
	 */
	public static final String RALDEMEX_STUDIO_NAME = "Raldemex";
	/**
	 * Despite its name, the value is the opening of a sentence with no verb, not a product name.
	 */
	public static final String COMMUNITY_EDITION_NAME = "Without a license file the correlator";

}
