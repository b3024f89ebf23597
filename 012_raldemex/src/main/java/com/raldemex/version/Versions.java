/*
 * Holds the product's fixed text and version strings as constants on an interface, so every field
 * is implicitly public, static and final, and there are no methods or state. Legal notices come
 * both as whole blocks and as separate pieces, and the version fields repeat the same release
 * numbers in several shapes. Each value is a compile-time constant, so javac copies it into every
 * class that reads it; after a value is edited, the code that uses it must be recompiled to see
 * the change.
 */
package com.raldemex.version;

/**
 * A wrapper for various version numbers within this 
 * installation. Provides access to versions of this 
 * package as well as a collection of dependent
 * packages.
 */
public interface Versions
{
	String COPYRIGHT_MULTI_LINE       = "Copyright (c) 2013-2020 Example Corp, Sampletown, Exampleland and/or Example Corp Americas \nLLC, Othertown, OT, Otherland, and/or its subsidiaries and/or its affiliates and/or \ntheir licensors. \nUse, reproduction, transfer, publication or disclosure is prohibited except as \nspecifically provided for in your License Agreement with Example Corp.";
	String COPYRIGHT_SINGLE_LINE      = "Copyright (c) 2013-2020 Example Corp, Sampletown, Exampleland and/or Example Corp Americas LLC, Othertown, OT, Otherland, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Example Corp.";
	String COPYRIGHT                  = COPYRIGHT_SINGLE_LINE;
	
	/** Notice relating to the vendor's legal information. */
	String SAG_EULA_TEXT = "For Example Corp Legal Notices please refer to: <http://vendor.example/licenses> and/or in the root installation directory of the licensed product(s).";
	
	/** Copyright notice of the vendor. */
	String SAG_COPYRIGHT = "Copyright © 2013-2020 Example Corp, Sampletown, Exampleland and/or Example Corp Americas LLC, Othertown, OT, Otherland, and/or its subsidiaries and/or its affiliates and/or their licensors.\n\nThe name Example Corp and all Example Corp product names are either trademarks or registered trademarks of Example Corp and/or Example Corp Americas LLC and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\nDetailed information on trademarks and patents owned by Example Corp and/or its subsidiaries is located at http://vendor.example/licenses.\n\nThis software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Corp Products / Copyright and Trademark Notices of Example Corp Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";

	String RALDEMEX_SUPPORT_CONTACT      = "Please contact Example Corp Global Support (http://support.vendor.example)";
	String LEGAL_TRADEMARK_PATENT_DECLARATION = "The name Example Corp and all Example Corp product names are either trademarks or registered trademarks of Example Corp and/or Example Corp Americas LLC and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\nDetailed information on trademarks and patents owned by Example Corp and/or its subsidiaries is located at http://vendor.example/licenses.";
	String LEGAL_THIRD_PARTY_DECLARATION = "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Corp Products / Copyright and Trademark Notices of Example Corp Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";

	/**
	 * Read with the field order in the trailing comment, "10.5.3.1.375146" gives major 10, minor
	 * 5, build 3, patch 1 and revision 375146.
	 */
	String PLATFORM_VERSION          = "10.5.3.1.375146"; // major.minor.build.patch.scmrevision

	String PLATFORM_FOUR_DIGIT_VERSION         = "10.5.3.1"; // first four fields
	String BUILD_NUMBER              = "rel/10.5.3.x@375146";
	String PLATFORM_NAME	 = "Raldemex";
	/**
	 * Holds only major.minor, "10.5", the same value as LIBRARY_VERSION, again as a separate
	 * literal.
	 */
	String INSTALLER_VERSION         = "10.5";
	
	/** Version of this set of APIs. */
	String LIBRARY_VERSION = "10.5"; 
	
	/**
	 * Version reported by any UM (Universal Messaging) jar files supplied with the 
	 * software.
	 */
	String UM_VERSION = "10.5.0";

	// application
	String EVENT_MODELER_NAME = "Event Modeler";
	/**
	 * Each _NAME below is paired with a _SHORTNAME, except RALDEMEX_STUDIO_NAME.
	 */
	String EVENT_MODELER_SHORTNAME = "EMdlr";
	String BLOCK_BUILDER_NAME = "Block Builder";
	String BLOCK_BUILDER_SHORTNAME = "BB";
	String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";
	String DASHBOARD_RUNTIME_SHORTNAME = "DR";
	String DEPLOYMENT_TOOL_NAME = "Deployment Tool";
	String DEPLOYMENT_TOOL_SHORTNAME = "DT";
	String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";
	String DASHBOARD_WIZARD_SHORTNAME = "DW";
	String DASHBOARD_STUDIO_NAME = "Dashboard Studio";
	String DASHBOARD_STUDIO_SHORTNAME = "DS";
	/**
	 * Its value equals PLATFORM_NAME but is written as its own literal rather than a reference, so
	 * changing one name leaves the other as it was.
	 */
	String RALDEMEX_STUDIO_NAME = "Raldemex";

	// definitions
	String COMMUNITY_EDITION_NAME = "Without a license file the correlator";
}
