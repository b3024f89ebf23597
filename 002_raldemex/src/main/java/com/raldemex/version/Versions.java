package com.raldemex.version;

/**
 * Contains versions of various products shipped Raldemex and Product Text messages.
 * It is used by whilst version reporting at installation/product level.
 */
public interface Versions
{
	
	/**				 
	 * Common Legal messages.
	 */				 
	
	/** Multi Line Legal Copyright text. */
	
	public static final String COPYRIGHT_MULTI_LINE =
		"Copyright (c) 2013-2022 Northwind Systems, Sampleburg, Examplestan and/or Northwind Systems Overseas \n" +
		"Inc., Othertown, ZZ, Farland, and/or its subsidiaries and/or its affiliates and/or \n" +
		"their licensors. \n" +
		"Use, reproduction, transfer, publication or disclosure is prohibited except as \n" +
		"specifically provided for in your License Agreement with Northwind Systems.";
		
	/** Single Line Legal Copyright text. */
	
	public static final String COPYRIGHT_SINGLE_LINE =
		"Copyright (c) 2013-2022 Northwind Systems, Sampleburg, Examplestan and/or Northwind Systems Overseas" +
		" Inc., Othertown, ZZ, Farland, and/or its subsidiaries and/or its affiliates and/or their" +
		" licensors." +
		" Use, reproduction, transfer, publication or disclosure is prohibited except as" +
		" specifically provided for in your License Agreement with Northwind Systems.";
	
		
	 /** Single Line Legal Copyright text. */
	
	public static final String COPYRIGHT = COPYRIGHT_SINGLE_LINE;
	

	// Installer Legal Information
	
	/** Legal license terms text. */
	
	public static final String SAG_EULA_TEXT =
		"For Northwind Systems Legal Notices please refer to: <http://northwind.example/licenses> "+
		"and/or in the root installation directory of the licensed product(s).";

	/** Legal installer copyright text. */
	
	public static final String SAG_COPYRIGHT =
	"""
	Copyright © 2013-2022 Northwind Systems, Sampleburg, Examplestan and/or Northwind Systems Overseas Inc., Othertown, ZZ, Farland, and/or its subsidiaries and/or its affiliates and/or their licensors.

	The name Northwind Systems and all Northwind Systems product names are either trademarks or registered trademarks of Northwind Systems and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.

	Detailed information on trademarks and patents owned by Northwind Systems and/or its subsidiaries is located at http://northwind.example/licenses.

	This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to "License Texts, Copyright Notices and Disclaimers of Third Party Products". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under "License Terms and Conditions for Use of Northwind Systems Products / Copyright and Trademark Notices of Northwind Systems Products". These documents are part of the product documentation, located at http://northwind.example/licenses and/or in the root installation directory of the licensed product(s).""";
	
	/**
	 * Common Legal messages.
	 */
	
	/** Legal Raldemex support contact text. */
	
	public static final String RALDEMEX_SUPPORT_CONTACT =
		"Please contact Northwind Systems Global Support (https://support.northwind.example)";

	/** Legal trademark patent declaration text. */
	
	public static final String LEGAL_TRADEMARK_PATENT_DECLARATION =
		"""
		The name Northwind Systems and all Northwind Systems product names are either trademarks or registered trademarks of Northwind Systems and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.

		Detailed information on trademarks and patents owned by Northwind Systems and/or its subsidiaries is located at http://northwind.example/licenses.""";

	/** Legal third party declaration text. */
	
	public static final String LEGAL_THIRD_PARTY_DECLARATION = 
		"""
		This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to "License Texts, Copyright Notices and Disclaimers of Third Party Products". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under "License Terms and Conditions for Use of Northwind Systems Products / Copyright and Trademark Notices of Northwind Systems Products". These documents are part of the product documentation, located at http://northwind.example/licenses and/or in the root installation directory of the licensed product(s).""";
	
	/* Version Information */
	
	/** Raldemex Installer Release Full Version Number */
	
	public static final String PLATFORM_VERSION = "10.11.2.0.397880";
	
	/** Raldemex Installer Release Four Digit Version Number */
	
	public static final String PLATFORM_FOUR_DIGIT_VERSION = "10.11.2.0";
	
	/** Raldemex Build */
	
	public static final String BUILD_NUMBER = "rel/10.11.2.x@397880";

	/** Raldemex Product Name */
	
	public static final String PLATFORM_NAME = "Raldemex";

	/** Raldemex Installer Version Number */
	
	public static final String INSTALLER_VERSION = "10.11";

	/** Raldemex Library Version Number */
	
	public static final String LIBRARY_VERSION = "10.11";

    /** Raldemex Universal Messaging Version Number */
	
	public static final String UM_VERSION = "10.11.0";
	
	/**
	 * Product and Product Text messages.
	 */

	/** Dashboard Runtime Name */
	
	public static final String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";

	/** Dashboard Runtime SHORT NAME */
	
	public static final String DASHBOARD_RUNTIME_SHORTNAME = "DR";

	/** Deployment Tool Name */
	
	public static final String DEPLOYMENT_TOOL_NAME = "Deployment Tool";

	/** Deployment Tool SHORT NAME */
	
	public static final String DEPLOYMENT_TOOL_SHORTNAME = "DT";

	/** Dashboard Wizard Name */
	
	public static final String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";

	/** Dashboard Wizard SHORT NAME */
	
	public static final String DASHBOARD_WIZARD_SHORTNAME = "DW";

	/** Dashboard Studio Name */
	
	public static final String DASHBOARD_STUDIO_NAME = "Dashboard Studio";

	/** Dashboard Studio SHORT NAME */
	
	public static final String DASHBOARD_STUDIO_SHORTNAME = "DS";

	/** Raldemex Edition Name */
	
	public static final String RALDEMEX_STUDIO_NAME = "Raldemex";

	/** Community Edition Name */
	
	public static final String COMMUNITY_EDITION_NAME = "Without a license file the correlator";
}
