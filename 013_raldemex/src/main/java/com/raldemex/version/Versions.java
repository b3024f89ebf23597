/*
 * Holds compile-time string constants for legal notices, version identifiers and tool display
 * names, with no behaviour, shared mutable state or call order. Interface fields are implicitly
 * public, static and final, and because each is a constant initialised from literals, Java inlines
 * its value into every class that reads it. Changing a value therefore needs those callers
 * recompiled, not only this interface.
 */
package com.raldemex.version;

public interface Versions
{
	/**
	 * Each line ends with a space followed by \n, so printing it gives five lines, each with a
	 * trailing blank.
	 */
	public static final String COPYRIGHT_MULTI_LINE = "Copyright (c) 2013-2021 Example Vendor, Sampletown, Exampleland and/or Example Vendor Americas \n"

		+ "Inc., Otherville, EX, Exampleland, and/or its subsidiaries and/or its affiliates and/or \n"

		+ "their licensors. \n"

		+ "Use, reproduction, transfer, publication or disclosure is prohibited except as \n"

		+ "specifically provided for in your License Agreement with Example Vendor.";

	public static final String COPYRIGHT_SINGLE_LINE = "Copyright (c) 2013-2021 Example Vendor, Sampletown, Exampleland and/or Example Vendor Americas Inc., "

		+ "Otherville, EX, Exampleland, and/or its subsidiaries and/or its affiliates and/or their licensors. "

		+ "Use, reproduction, transfer, publication or disclosure is prohibited except as "

		+ "specifically provided for in your License Agreement with Example Vendor.";

	public static final String COPYRIGHT = "Copyright (c) 2013-2021 Example Vendor, Sampletown, Exampleland and/or Example Vendor Americas Inc., "

		+ "Otherville, EX, Exampleland, and/or its subsidiaries and/or its affiliates and/or their licensors. "

		+ "Use, reproduction, transfer, publication or disclosure is prohibited except as "

		+ "specifically provided for in your License Agreement with Example Vendor.";


	public static final String SAG_EULA_TEXT = "For Example Vendor Legal Notices please refer to: <http://vendor.example/licenses> "

		+ "and/or in the root installation directory of the licensed product(s).";

	public static final String SAG_COPYRIGHT = "Copyright \u00a9 2013-2021 Example Vendor, Sampletown, Exampleland and/or Example Vendor Americas Inc., Otherville, EX, Exampleland, and/or its subsidiaries and/or its affiliates and/or their licensors.\n"

		+ "\n"

		+ "The name Example Vendor and all Example Vendor product names are either trademarks or registered trademarks of Example Vendor and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n"

		+ "\n"

		+ "Detailed information on trademarks and patents owned by Example Vendor and/or its subsidiaries is located at http://vendor.example/licenses.\n"

		+ "\n"

		+ "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Vendor Products / Copyright and Trademark Notices of Example Vendor Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";

	public static final String RALDEMEX_SUPPORT_CONTACT = "Please contact Example Vendor Global Support "

		+"(https://support.vendor.example)";

	/**
	 * Sentences are split across literals, so each continuation piece starts with a space; the two
	 * consecutive "\n" pieces leave one blank line between the paragraphs.
	 */
	public static final String LEGAL_TRADEMARK_PATENT_DECLARATION = "The name Example Vendor and all Example Vendor product names are either trademarks or "

		+ "registered trademarks of Example Vendor and/or its subsidiaries and/or its affiliates and/or their licensors."

		+ " Other company and product names mentioned herein may be trademarks of their respective owners." + "\n"

		+ "\n"

		+ "Detailed information on trademarks and patents owned by Example Vendor and/or its subsidiaries is located at"

		+ " http://vendor.example/licenses.";

	public static final String LEGAL_THIRD_PARTY_DECLARATION = "This software may include portions of third-party products."

		+ " For third-party copyright notices, license terms, additional rights or restrictions,"

		+ " please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\"."

		+ " For certain specific third-party license restrictions,"

		+ " please refer to section E of the Legal Notices available under"

		+ " \"License Terms and Conditions for Use of Example Vendor Products / Copyright and Trademark Notices of Example Vendor Products\"."

		+ " These documents are part of the product documentation,"

		+ " located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";

	public static final String PLATFORM_VERSION = "10.11.1.1.397181";

	public static final String PLATFORM_FOUR_DIGIT_VERSION = "10.11.1.1";

	public static final String BUILD_NUMBER = "rel/10.11.1.x@397181";

	public static final String PLATFORM_NAME = "Raldemex";

	/**
	 * INSTALLER_VERSION and LIBRARY_VERSION both hold the first two parts of PLATFORM_VERSION,
	 * while UM_VERSION has three parts ending in 0.
	 */
	public static final String INSTALLER_VERSION = "10.11";

	public static final String LIBRARY_VERSION = "10.11";

	public static final String UM_VERSION = "10.11.0";

	/**
	 * Each *_NAME constant is paired with a *_SHORTNAME made of the initials of its words, for
	 * example "Dashboard Runtime" gives "DR".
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
	 * Holds the same value as PLATFORM_NAME.
	 */
	public static final String RALDEMEX_STUDIO_NAME = "Raldemex";

	/**
	 * Unlike the other *_NAME constants, the value is a sentence fragment rather than a title, and
	 * it has no closing punctuation or trailing space.
	 */
	public static final String COMMUNITY_EDITION_NAME = "Without a license file the correlator";

}
