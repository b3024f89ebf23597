package com.raldemex.version;

/**
 * Version, naming and legal strings for the platform.
 */
public interface Versions
{
	/** Copyright information for use in other places, such as help/About dialogs. 
     */
    public static final String COPYRIGHT_MULTI_LINE = "Copyright (c) 2013-2020 Example Corp, Exampletown, Exampleland and/or Example Corp USA \nInc., Sampletown, ST, USA, and/or its subsidiaries and/or its affiliates and/or \ntheir licensors. \nUse, reproduction, transfer, publication or disclosure is prohibited except as \nspecifically provided for in your License Agreement with Example Corp.";

    /** Copyright information for use in other places, such as help/About dialogs. 
     */
    public static final String COPYRIGHT_SINGLE_LINE = "Copyright (c) 2013-2020 Example Corp, Exampletown, Exampleland and/or Example Corp USA Inc., Sampletown, ST, USA, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Example Corp.";
    
    /**
     * Standard copyright string.
     */
    public static final String COPYRIGHT = "Copyright (c) 2013-2020 Example Corp, Exampletown, Exampleland and/or Example Corp USA Inc., Sampletown, ST, USA, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Example Corp.";

    /**
     * Standard EULA text, for the start of a product.
     */
    public static final String SAG_EULA_TEXT = "For Example Corp Legal Notices please refer to: <http://vendor.example/licenses> and/or in the root installation directory of the licensed product(s).";

    /**
     * Standard copyright string with additional information.
     */
    public static final String SAG_COPYRIGHT = "Copyright © 2013-2020 Example Corp, Exampletown, Exampleland and/or Example Corp USA Inc., Sampletown, ST, USA, and/or its subsidiaries and/or its affiliates and/or their licensors.\n\nThe name Example Corp and all Example Corp product names are either trademarks or registered trademarks of Example Corp and/or Example Corp USA Inc. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\nDetailed information on trademarks and patents owned by Example Corp and/or its subsidiaries is located at http://vendor.example/licenses.\n\nThis software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Corp Products / Copyright and Trademark Notices of Example Corp Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";

    /**
     * Raldemex support reference contact.
     */
    public static final String RALDEMEX_SUPPORT_CONTACT = "Please contact Example Corp Global Support (http://support.vendor.example)";

    /**
     * Legal declaration string relating to trademarks and patents.
     */
    public static final String LEGAL_TRADEMARK_PATENT_DECLARATION = "The name Example Corp and all Example Corp product names are either trademarks or registered trademarks of Example Corp and/or Example Corp USA Inc. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\nDetailed information on trademarks and patents owned by Example Corp and/or its subsidiaries is located at http://vendor.example/licenses.";
    
    /**
     * Legal declaration string relating to third-party products.
     */
    public static final String LEGAL_THIRD_PARTY_DECLARATION = "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Corp Products / Copyright and Trademark Notices of Example Corp Products\". These documents are part of the product documentation, located at http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";
    
    /**
     * The version of the platform, including the build number.
     */
	public static final String PLATFORM_VERSION = "10.5.3.0.373281";

	/**
     * The four digit version of the platform. Used in places where the version needs to be of the form x.y.z.w.
     */
    public static final String PLATFORM_FOUR_DIGIT_VERSION = "10.5.3.0";

    /**
     * The build identifier of the platform.
     */
    public static final String BUILD_NUMBER = "rel/10.5.3.x@373281";
    
    /**
     * The name of the platform.
     */
    public static final String PLATFORM_NAME = "Raldemex";

    /**
     * The version of the installation manager.
     */
    public static final String INSTALLER_VERSION = "10.5";
    
    /**
     * The version of the libraries.
     */
    public static final String LIBRARY_VERSION = "10.5";
    
    /**
     * The version of the Universal-Messaging installed.
     */
    public static final String UM_VERSION = "10.5.0";

    /*
     * Application/component display names.
     */
	/**
	 * The name of component 'Event Modeler'.
     * Should always be used in a human readable context (e.g. in a GUI window).
     */
    public static final String EVENT_MODELER_NAME = "Event Modeler";

    /**
     * Short counterpart of EVENT_MODELER_NAME. Like every field of an interface it is implicitly
     * public, static and final, and because its initializer is a constant string, javac copies the
     * value into each class that reads it. Changing the text therefore only takes effect in
     * classes compiled again against this interface.
     */
    public static final String EVENT_MODELER_SHORTNAME = "EMdlr";
    
    /**
     * The name of component 'Block Builder'.
     * Should always be used in a human readable context (e.g. in a GUI window).
     */
    public static final String BLOCK_BUILDER_NAME = "Block Builder";

    /**
     * Short counterpart of BLOCK_BUILDER_NAME. It follows the same compile-time inlining rule, so
     * callers must be recompiled before they see a new value. All six short names in this
     * interface are currently distinct, and a new value should not repeat one of them.
     */
    public static final String BLOCK_BUILDER_SHORTNAME = "BB";
    
    /**
     * The name of component 'Dashboard Runtime'.
     * Should always be used in a human readable context (e.g. in a GUI window).
     */
    public static final String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";

    /**
     * Short counterpart of DASHBOARD_RUNTIME_NAME. Like the other short names here, it is not
     * derived from the full name, so editing DASHBOARD_RUNTIME_NAME leaves this string unchanged.
     */
    public static final String DASHBOARD_RUNTIME_SHORTNAME = "DR";
    
    /**
     * The name of component 'Deployment Tool'.
     * Should always be used in a human readable context (e.g. in a GUI window).
     */
    public static final String DEPLOYMENT_TOOL_NAME = "Deployment Tool";

    /**
     * Short counterpart of DEPLOYMENT_TOOL_NAME. It is a separate literal, so any rename of the
     * component has to update both constants by hand.
     */
    public static final String DEPLOYMENT_TOOL_SHORTNAME = "DT";
    
    /**
     * The name of component 'Dashboard Wizard'.
     * Should always be used in a human readable context (e.g. in a GUI window).
     */
    public static final String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";

    /**
     * Short counterpart of DASHBOARD_WIZARD_NAME. It shares its first letter with
     * DASHBOARD_RUNTIME_SHORTNAME and DASHBOARD_STUDIO_SHORTNAME, and only the second letter tells
     * the three apart.
     */
    public static final String DASHBOARD_WIZARD_SHORTNAME = "DW";
    
    /**
     * The name of component 'Dashboard Studio'.
     * Should always be used in a human readable context (e.g. in a GUI window).
     */
    public static final String DASHBOARD_STUDIO_NAME = "Dashboard Studio";

    /**
     * Short counterpart of DASHBOARD_STUDIO_NAME. RALDEMEX_STUDIO_NAME, which follows, has no short
     * form in this interface.
     */
    public static final String DASHBOARD_STUDIO_SHORTNAME = "DS";
    
    /**
     * The name of component 'Raldemex Studio'.
     * Should always be used in a human readable context (e.g. in a GUI window).
     */
    public static final String RALDEMEX_STUDIO_NAME="Raldemex";

    /**
     * The start of a statement used when an Raldemex component is running without a license file, as in the message "Without a license file the correlator ...".
     */
    public static final String COMMUNITY_EDITION_NAME = "Without a license file the correlator";
	
}
