package com.raldemex.version;

/**
 * Constant definitions for the Raldemex platform version.
 */
public interface Versions
{

	// @formatter:off
	String COPYRIGHT_MULTI_LINE = 
		  "Copyright (c) 2013-2019 Example Corp, Sampleton, Examplia and/or " + "Example Corp Americas \n" + "LLC, Anytown, " + "XX, "
		+ "Examplia, and/or its subsidiaries and/or " + "its affiliates and/or \n" + "their licensors. \n"
		+ "Use, "
		+ "reproduction, transfer, publication or disclosure is prohibited except as \n" + "specifically "
		+ "provided for in your License Agreement with Example Corp.";

	/**
	 * Same wording as the multi-line notice, but with no embedded line feeds. Neither string is
	 * built from the other, so any edit to one must be repeated by hand in the other.
	 */
	String COPYRIGHT_SINGLE_LINE = "Copyright (c) 2013-2019 Example Corp, Sampleton, Examplia and/or Example Corp Americas LLC, Anytown, XX, Examplia, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Example Corp.";
	/**
	 * Alias for the single-line form. Because it is inlined like the others, pointing it at the
	 * multi-line form changes only the classes recompiled afterwards.
	 */
	String COPYRIGHT = COPYRIGHT_SINGLE_LINE;

	/**
	 * Built by joining literals at compile time, so it is still a single constant and no
	 * concatenation happens at run time.
	 */
	String SAG_EULA_TEXT = "For Example Corp Legal Notices " + "please refer to: <http://vendor.example/licenses> and/or in the " + "root installation directory of the licensed product(s).";
	
	String SAG_COPYRIGHT = "Copyright \u00a9 2013-2019 Example Corp, Sampleton, Examplia and/or Example Corp Americas LLC, Anytown, XX, Examplia, and/or its subsidiaries and/or its affiliates and/or their licensors.\n"
		+ "\n"
		+ "The name Example Corp and all Example Corp product names are either trademarks or registered trademarks of Example Corp and/or Example Corp Americas LLC and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n"
		+ "\n"
		+ "Detailed information on trademarks and patents owned by Example Corp and/or its subsidiaries is located at http://vendor.example/licenses.\n"
		+ "\n"
		+ "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Corp Products / Copyright and Trademark Notices of Example Corp Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";

	/**
	 * Standalone support sentence, kept separate from the legal texts so it can be shown on its
	 * own.
	 */
	String RALDEMEX_SUPPORT_CONTACT = "Please contact Example Corp Global Support (http://support.vendor.example)";

	/**
	 * Two paragraphs joined by a blank line; the same text appears inside SAG_COPYRIGHT.
	 */
	String LEGAL_TRADEMARK_PATENT_DECLARATION = "The name Example Corp and all Example Corp product names are either trademarks or registered trademarks of Example Corp and/or Example Corp Americas LLC and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\n"
			+ "Detailed information on trademarks and patents owned by Example Corp and/or its subsidiaries is located at http://vendor.example/licenses.";

	/**
	 * Also appears word for word as the last paragraph of SAG_COPYRIGHT.
	 */
	String LEGAL_THIRD_PARTY_DECLARATION = "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Corp Products / Copyright and Trademark Notices of Example Corp Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";
	// @formatter:on

	/**
	 * The version string for the platform.
	 */
	String PLATFORM_VERSION = "10.5.1.0.364811";

	/**
	 * The four coded version string for the platform.
	 */
	String PLATFORM_FOUR_DIGIT_VERSION = "10.5.1.0";

	/**
	 * The build number of the platform binary.
	 */
	String BUILD_NUMBER = "rel/10.5.1.x@364811";

	/**
	 * The product name of the platform.
	 */
	String PLATFORM_NAME = "Raldemex";

	/**
	 * The version string for the installer.
	 */
	String INSTALLER_VERSION = "10.5";

	/**
	 * The version that should be used with the library file.
	 */
	String LIBRARY_VERSION = "10.5";

	/**
	 * The version used by UM.
	 */
	String UM_VERSION = "10.5.0";

	/**
	 * Event Modeler
	 */
	String EVENT_MODELER_NAME = "Event Modeler";
	/**
	 * Short form paired with EVENT_MODELER_NAME; each tool below follows the same NAME and
	 * SHORTNAME pairing.
	 */
	String EVENT_MODELER_SHORTNAME = "EMdlr";

	/**
	 * Block Builder
	 */
	String BLOCK_BUILDER_NAME = "Block Builder";
	/**
	 * Abbreviation for the Block Builder name above.
	 */
	String BLOCK_BUILDER_SHORTNAME = "BB";

	/**
	 * Dashboard Runtime
	 */
	String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";
	/**
	 * Abbreviation for the Dashboard Runtime name above.
	 */
	String DASHBOARD_RUNTIME_SHORTNAME = "DR";

	/**
	 * Deployment Tool
	 */
	String DEPLOYMENT_TOOL_NAME = "Deployment Tool";
	/**
	 * Abbreviation for the Deployment Tool name above.
	 */
	String DEPLOYMENT_TOOL_SHORTNAME = "DT";

	/**
	 * Dashboard Wizard
	 */
	String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";
	/**
	 * Abbreviation for the Dashboard Wizard name above.
	 */
	String DASHBOARD_WIZARD_SHORTNAME = "DW";

	/**
	 * Dashboard Studio
	 */
	String DASHBOARD_STUDIO_NAME = "Dashboard Studio";
	/**
	 * Abbreviation for the Dashboard Studio name above.
	 */
	String DASHBOARD_STUDIO_SHORTNAME = "DS";

	/**
	 * Raldemex product name
	 */
	String RALDEMEX_STUDIO_NAME = "Raldemex";

	/** Community Edition messages */
	String COMMUNITY_EDITION_NAME = "Without a license file the correlator";
}
