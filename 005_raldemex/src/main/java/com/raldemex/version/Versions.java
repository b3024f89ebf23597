/*
 * Holds fixed text for legal notices, the support contact line, platform and build version
 * strings, and tool display names with their abbreviations, all as constants of one interface with
 * no methods. Each field is implicitly public static final and set from constant expressions, so
 * the compiler copies its value into every class that reads it, and a changed value only takes
 * effect in those classes once they are recompiled.
 */
package com.raldemex.version;

public interface Versions
{
	//Copyright and legal declarations
	static final String COPYRIGHT_MULTI_LINE =
		"Copyright (c) 2013-2021 Example Vendor, Sampleton, Exampleland and/or Example Vendor North \n" +
		"Corp., Otherville, XX, Examplestan, and/or its subsidiaries and/or its affiliates and/or \n" +
		"their licensors. \n"+
		"Use, reproduction, transfer, publication or disclosure is prohibited except as \n" +
		"specifically provided for in your License Agreement with Example Vendor.";

	static final String COPYRIGHT_SINGLE_LINE =
		"Copyright (c) 2013-2021 Example Vendor, Sampleton, Exampleland and/or Example Vendor North Corp., Otherville, XX, Examplestan, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Example Vendor.";
	
	static final String COPYRIGHT = 
		"Copyright (c) 2013-2021 Example Vendor, Sampleton, Exampleland and/or Example Vendor North Corp., Otherville, XX, Examplestan, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Example Vendor.";

	static final String SAG_EULA_TEXT = "For Example Vendor Legal Notices please refer to: <http://vendor.example/licenses> and/or in the root installation directory of the licensed product(s).";

	/**
	 * The two declarations appended here come later in the interface, so they are named through
	 * Versions to make the forward reference legal; as all parts are constants, the compiler folds
	 * the whole string at compile time and declaration order does not change the result.
	 */
	static final String SAG_COPYRIGHT = 
		"Copyright © 2013-2021 Example Vendor, Sampleton, Exampleland and/or Example Vendor North Corp., "+ 
		"Otherville, XX, Examplestan, and/or its subsidiaries and/or its affiliates and/or their licensors.\n\n"+
		Versions.LEGAL_TRADEMARK_PATENT_DECLARATION+"\n\n"+
		Versions.LEGAL_THIRD_PARTY_DECLARATION;
	
	static final String RALDEMEX_SUPPORT_CONTACT = "Please contact Example Vendor Global Support (http://support.vendor.example)";
	
	/**
	 * The pieces "and" and "/or" are joined with no space between them, producing "and/or" in the
	 * final text.
	 */
	static final String LEGAL_TRADEMARK_PATENT_DECLARATION =
		"The name Example Vendor and all Example Vendor product names are either trademarks or registered trademarks of "+
		"Example Vendor and/or Example Vendor North Corp. and/or its subsidiaries and/or "+
		"its affiliates and/or their licensors. Other company and product names "+
		"mentioned herein may be trademarks of their respective owners.\n\n" +
		"Detailed information on trademarks and patents owned by Example Vendor and"+
		"/or its subsidiaries is located at http://vendor.example/licenses.";
	
	static final String LEGAL_THIRD_PARTY_DECLARATION =
		"This software may include portions of third-party products. For third-party copyright notices, "+
		"license terms, additional rights or restrictions, please refer to \"License Texts, "+
		"Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, "+
		"please refer to section E of the Legal Notices available under \"License Terms and "+
		"Conditions for Use of Example Vendor Products / Copyright and Trademark Notices of "+
		"Example Vendor Products\". These documents are part of the product documentation, located at "+
		"http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";

	/**
	 * PLATFORM_FOUR_DIGIT_VERSION is this string cut to its first four dot-separated parts, and
	 * BUILD_NUMBER ends with the same final number after the at sign.
	 */
	static final String PLATFORM_VERSION = "10.7.1.3.390694";
	static final String PLATFORM_FOUR_DIGIT_VERSION = "10.7.1.3";
	static final String BUILD_NUMBER = "rel/10.7.1.x@390694";

	static final String PLATFORM_NAME = "Raldemex";

	/**
	 * INSTALLER_VERSION and LIBRARY_VERSION keep only the first two parts of the platform version,
	 * while UM_VERSION has three.
	 */
	static final String INSTALLER_VERSION = "10.7";

	static final String LIBRARY_VERSION = "10.7";
	
	static final String UM_VERSION = "10.7.0";

	/**
	 * Each SHORTNAME constant is the initials of the NAME constant just before it, such as "DR"
	 * for "Dashboard Runtime".
	 */
	public static final String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";
	public static final String DASHBOARD_RUNTIME_SHORTNAME = "DR";
	public static final String DEPLOYMENT_TOOL_NAME = "Deployment Tool";
	public static final String DEPLOYMENT_TOOL_SHORTNAME = "DT";	
	public static final String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";
	public static final String DASHBOARD_WIZARD_SHORTNAME = "DW";
	public static final String DASHBOARD_STUDIO_NAME = "Dashboard Studio";
	public static final String DASHBOARD_STUDIO_SHORTNAME = "DS";

	public static final String RALDEMEX_STUDIO_NAME = "Raldemex";
	
	public static final String COMMUNITY_EDITION_NAME = "Without a license file the correlator";
	
}
