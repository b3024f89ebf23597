/*
 * Holds string constants for legal notices, version identifiers and tool names, with no methods or
 * state. Fields of an interface are implicitly public, static and final, and as constant
 * expressions they are inlined into every class that reads them, so a changed value reaches a
 * caller only when that caller is recompiled. Several texts here repeat one another word for word
 * rather than referring to each other, so an edit to one wording must be copied to each place it
 * appears.
 */
package com.raldemex.version;

/**
 * Version, copyright and product name constants.
 */
public interface Versions {
	
	public static final String COPYRIGHT_MULTI_LINE = "Copyright (c) 2013-2021 Example Corp, Sampleton, Exampleland and/or Example Corp Americas \nLtd., Testville, Exampleland, and/or its subsidiaries and/or its affiliates and/or \ntheir licensors. \nUse, reproduction, transfer, publication or disclosure is prohibited except as \nspecifically provided for in your License Agreement with Example Corp.";

	public static final String COPYRIGHT_SINGLE_LINE = "Copyright (c) 2013-2021 Example Corp, Sampleton, Exampleland and/or Example Corp Americas Ltd., Testville, Exampleland, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Example Corp.";

	/** Same as {@link #COPYRIGHT_SINGLE_LINE} */
    public static final String COPYRIGHT = "Copyright (c) 2013-2021 Example Corp, Sampleton, Exampleland and/or Example Corp Americas Ltd., Testville, Exampleland, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Example Corp.";

	/**
	 * A one-sentence pointer to the legal notices, holding no line breaks.
	 */
	public static final String SAG_EULA_TEXT = "For Example Corp Legal Notices please refer to: <http://vendor.example/licenses> and/or in the root installation directory of the licensed product(s).";
    
    public static final String SAG_COPYRIGHT = "Copyright © 2013-2021 Example Corp, Sampleton, Exampleland and/or Example Corp Americas Ltd., Testville, Exampleland, and/or its subsidiaries and/or its affiliates and/or their licensors.\n\n"
            + "The name Example Corp and all Example Corp product names are either trademarks or registered trademarks of Example Corp and/or Example Corp Americas Ltd. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\n"+
            "Detailed information on trademarks and patents owned by Example Corp and/or its subsidiaries is located at http://vendor.example/licenses.\n\n"+
            "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Corp Products / Copyright and Trademark Notices of Example Corp Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";

    /**
     * A single sentence ending without a full stop.
     */
    public static final String RALDEMEX_SUPPORT_CONTACT = "Please contact Example Corp Global Support (http://support.vendor.example)";

	/** Trademark declaration for legal notices and about dialogue  */
	public static final String LEGAL_TRADEMARK_PATENT_DECLARATION = "The name Example Corp and all Example Corp product names are either trademarks or registered trademarks of Example Corp and/or Example Corp Americas Ltd. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\n"+
			"Detailed information on trademarks and patents owned by Example Corp and/or its subsidiaries is located at http://vendor.example/licenses.";

    /** Third party software disclaimer for legal notices and about dialogue */
    public static final String LEGAL_THIRD_PARTY_DECLARATION = "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Corp Products / Copyright and Trademark Notices of Example Corp Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";


	public static final String PLATFORM_VERSION = "10.7.2.0.391135";

	/** Four component version */
	public final static String PLATFORM_FOUR_DIGIT_VERSION = "10.7.2.0";

	/** Build number not in any particular format */
	public final static String BUILD_NUMBER = "rel/10.7.2.x@391135";

	/**
	 * Holds the same text as RALDEMEX_STUDIO_NAME, but the two are separate constants, so changing
	 * one leaves the other as it is.
	 */
	public static final String PLATFORM_NAME = "Raldemex";

	/** Version for installers and docs and other user-facing things, with two components
	 * */ 
	public static final String INSTALLER_VERSION = "10.7";

	/** Like INSTALLER_VERSION, this identifies the correspondence between a library packaged up with the server
	 * and a given version of Raldemex.
	 * This should be the same as INSTALLER_VERSION.
	 */
	public static final String LIBRARY_VERSION = "10.7";

    /** Version for UM csds etc
     * */ 
    public final static String UM_VERSION = "10.7.0";

    // tool names etc
    public static final String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";
    /**
     * Each tool has a full name and a two-letter short name, paired by the shared prefix of their
     * constant names.
     */
    public static final String DASHBOARD_RUNTIME_SHORTNAME = "DR";
    public static final String DEPLOYMENT_TOOL_NAME = "Deployment Tool";
    public static final String DEPLOYMENT_TOOL_SHORTNAME = "DT";
    public static final String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";
    public static final String DASHBOARD_WIZARD_SHORTNAME = "DW";
    public static final String DASHBOARD_STUDIO_NAME = "Dashboard Studio";
    public static final String DASHBOARD_STUDIO_SHORTNAME = "DS";
    /**
     * Same value as PLATFORM_NAME; an edit to either does not carry over to the other.
     */
    public static final String RALDEMEX_STUDIO_NAME = "Raldemex";

    // misc strings
    public static final String COMMUNITY_EDITION_NAME = "Without a license file the correlator";
}
