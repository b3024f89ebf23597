package com.raldemex.version;

/**
 * Version, copyright and product name constants.
 */
public interface Versions {
	
	/**
	 * A multiline copyright message.
	 */
	public static final String COPYRIGHT_MULTI_LINE = "Copyright (c) 2013-2015 Example Vendor Corp, Sampletown, Exampleland and/or Example Vendor Americas \n"
			                                   + "Ltd., Othertown, XX, Exampleland, and/or its subsidiaries and/or its affiliates and/or \n"
			                                   + "their licensors. \nUse, reproduction, transfer, publication or disclosure is prohibited except as \n"
			                                   + "specifically provided for in your License Agreement with Example Vendor Corp.";
	/**
	 * A single line copyright message. 
	 */
	public static final String COPYRIGHT_SINGLE_LINE = "Copyright (c) 2013-2015 Example Vendor Corp, Sampletown, Exampleland and/or Example Vendor Americas " +
                                           "Ltd., Othertown, XX, Exampleland, and/or its subsidiaries and/or its affiliates and/or their licensors. " +
                                           "Use, reproduction, transfer, publication or disclosure is prohibited except as " +
                                           "specifically provided for in your License Agreement with Example Vendor Corp.";
	/**
	 * The 'best' copyright message - using the single line version by default.
	 */
	public static final String COPYRIGHT = COPYRIGHT_SINGLE_LINE;

	/**
	 * Short info about contacting support.
	 */
	public static final String RALDEMEX_SUPPORT_CONTACT = "Please contact Example Vendor Corp Global Support (http://support.vendor.example)";
	
	/**
	 * Raldemex's legal trademark and patent declaration.
	 */
	public static final String LEGAL_TRADEMARK_PATENT_DECLARATION =

"The name Example Vendor Corp and all Example Vendor Corp product names are either trademarks" +
		" or registered trademarks of Example Vendor Corp and/or Example Vendor Americas Ltd." +
		" and/or its subsidiaries and/or its affiliates and/or their licensors." +
		" Other company and product names mentioned herein may be trademarks of their respective owners.\n\n" +
		"Detailed information on trademarks and patents owned by Example Vendor Corp and/or its subsidiaries is located at http://vendor.example/licenses.";	
	
	/**
	 * Third-party declaration.
	 */
	public static final String LEGAL_THIRD_PARTY_DECLARATION =

"This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to "+
"\"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Example Vendor Corp Products / Copyright and Trademark Notices of Example Vendor Corp Products\". These documents are part of the product documentation, located at "+
"http://vendor.example/licenses and/or in the root installation directory of the licensed product(s).";	
	
   /**
    * Because every field of an interface is a static final compile-time constant, Java copies
    * these strings into each class that reads them, so a changed value only shows up after those
    * classes are recompiled too.
    */
   public static final String PLATFORM_VERSION = "5.3.0.0.247085";
   /**
    * The full PLATFORM_VERSION is this four-part string plus a dot and 247085, the same number
    * that follows '@' in BUILD_NUMBER; nothing derives one from another, so all three literals
    * must be edited together to stay consistent.
    */
   public static final String PLATFORM_FOUR_DIGIT_VERSION = "5.3.0.0";
   public static final String BUILD_NUMBER = "rel/5.3.0.x@247085";

   public static final String PLATFORM_NAME = "Raldemex";
   
   /**
    * Installer and library versions keep only the first two parts, 5.3, of the four-part platform
    * version and are separate literals.
    */
   public static final String INSTALLER_VERSION = "5.3";

   public static final String LIBRARY_VERSION = "5.3";

   /** The Universal Messaging version. */
   public static final String UM_VERSION = "9.8.0";
  
   // Product names and short names.
   public static final String EMM_NAME = "Enterprise Management and Monitoring";
   /**
    * Each short name sits directly after the full product name it abbreviates, for example EMM for
    * Enterprise Management and Monitoring, so new products should keep that NAME and SHORTNAME
    * pairing.
    */
   public static final String EMM_SHORTNAME = "EMM";
   public static final String EVENT_MODELER_NAME = "Event Modeler";
   public static final String EVENT_MODELER_SHORTNAME = "EMdlr";
   public static final String BLOCK_BUILDER_NAME = "Block Builder";
   public static final String BLOCK_BUILDER_SHORTNAME = "BB";
   public static final String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";
   public static final String DASHBOARD_RUNTIME_SHORTNAME = "DR";
   public static final String DEPLOYMENT_TOOL_NAME = "Deployment Tool";
   public static final String DEPLOYMENT_TOOL_SHORTNAME = "DT";
   public static final String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";
   public static final String DASHBOARD_WIZARD_SHORTNAME = "DW";
   public static final String DASHBOARD_STUDIO_NAME = "Dashboard Studio";
   public static final String DASHBOARD_STUDIO_SHORTNAME = "DS";
   public static final String RALDEMEX_STUDIO_NAME = "Raldemex Studio";
   
    
}
