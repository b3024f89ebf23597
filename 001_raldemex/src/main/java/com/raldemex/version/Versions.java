package com.raldemex.version;

/**
 * <p>This interface contains fields which help version and identify a given 
 * Raldemex component.</p>
 *  
 * <p>These values are string constants, so {@code javac} inlines them 
 * directly into the {@code .class} files that use them.</p>
 * 
 */
public interface Versions {
	
	/**
	 * <p>Copyright notice. <code>COPYRIGHT_MULTI_LINE</code> is a copyright 
	 * notice to be displayed as a multi-line message. 
	 * <code>COPYRIGHT_SINGLE_LINE</code> is just a collapsed variant of 
	 * <code>COPYRIGHT_MULTI_LINE</code> 
	 * to be used for embedding in the header of html pages, that kind of 
	 * stuff. <code>COPYRIGHT</code> has the same text as 
	 * <code>COPYRIGHT_SINGLE_LINE</code>.
 	 */
	public static final String COPYRIGHT_MULTI_LINE = "Copyright(c) 2002-2011 Northwind Systems Ltd (NSL). All rights reserved. \n" +
    "Use, reproduction, transfer, publication or disclosure is prohibited except as \nspecifically provided for in your License Agreement with NSL.";
	/**
	 * This is the multi-line notice with both embedded newline characters removed and the spaces
	 * before them kept, so "reserved. \nUse" becomes "reserved. Use" and "except as
	 * \nspecifically" becomes "except as specifically"; any wording change must be made in both
	 * places.
	 */
	public static final String COPYRIGHT_SINGLE_LINE = "Copyright(c) 2002-2011 Northwind Systems Ltd (NSL). All rights reserved. " +
            "Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with NSL.";
	
	public static final String COPYRIGHT = "Copyright(c) 2002-2011 Northwind Systems Ltd (NSL). All rights reserved. " +
            "Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with NSL.";

	/**
	 * A complete sentence meant to be shown to users as it stands, not a bare address.
	 */
	public static final String RALDEMEX_SUPPORT_CONTACT = "Please contact Northwind support (http://support.northwind.example/)";
	
	/**
	 * PLATFORM_VERSION and BUILD_NUMBER currently hold the identical literal, so code reading
	 * either one gets the same text.
	 */
	public static final String PLATFORM_VERSION = "releases/4.3.3_HF@169323";
	public static final String BUILD_NUMBER = "releases/4.3.3_HF@169323";
	public static final String PLATFORM_NAME = "Raldemex";
	/**
	 * The installer and the library use a two-part version string, while most component versions
	 * below use four dot-separated parts and a few transports use a hyphenated form, so code
	 * parsing these must not assume one shape.
	 */
	public static final String INSTALLER_VERSION = "4.3";
	public static final String RALDEMEX_STUDIO_VERSION = "4.3.3.1";
	public static final String EVENT_MANAGER_VERSION = "4.3.3.1";
	public static final String PDE_VERSION = "4.3.3.1";
	public static final String SME_VERSION = "4.3.3.1";
	public static final String EVENT_MODELER_VERSION = "4.3.3.1";
	public static final String LIBRARY_VERSION = "4.3";
	public static final String EMM_VERSION = "4.3.3.1";
	public static final String SCENARIO_MANAGER_VERSION = "4.3.3.1";
	public static final String BLOCK_BUILDER_VERSION = "4.3.3.1";
	public static final String DASHBOARD_RUNTIME_VERSION = "4.3.3.1";
	public static final String DASHBOARD_WIZARD_VERSION = "4.3.3.1";
	public static final String DEPLOYMENT_TOOL_VERSION = "4.3.3.1";
	public static final String BACKTEST_TOOL_VERSION = "4.3.3.1";
	public static final String ADBC_SERVICE_VERSION = "4.3.3.1";
	public static final String ADBC_JDBC_DS_VERSION = "4.3.3.1";
	public static final String NULL_CODEC_VERSION = "4.3.3.1";
	public static final String XML_CODEC_VERSION = "4.3.3.1";
	public static final String JDBC_TRANSPORT_VERSION = "4.2.0-8";
	public static final String JMS_TRANSPORT_VERSION = "4.3.3.1";
	public static final String RALDEMEX_SAVVION_TRANSPORT_VERSION = "4.3.3.1";
	public static final String ATI_TRANSPORT_VERSION = "4.3.0-17";
	public static final String DASHBOARD_STUDIO_VERSION = "4.3.3.1";
	public static final String VHAYU_TRANSPORT_VERSION = "4.3.0-4";
	public static final String FILE_ADAPTER_VERSION = "4.3.3.1";
	public static final String HOTSPOT_TRANSPORT_VERSION = "4.3.0-20";
	public static final String JFIXED_WIDTH_CODEC_VERSION = "4.3.3.1";
	public static final String JCSV_CODEC_VERSION = "4.3.3.1";
	public static final String REUTERS_RFA_ADAPTER_VERSION = "4.3.0-5";

	/**
	 * Display names come in NAME and SHORTNAME pairs per component; several components with a
	 * version above, such as the codecs and transports, have no name constant here.
	 */
	public static final String EVENT_MANAGER_NAME = "Event Manager";
	public static final String EVENT_MANAGER_SHORTNAME = "EMgr";
	public static final String PDE_NAME = "Platform Development Environment";
	public static final String PDE_SHORTNAME = "PDE";
	public static final String SME_NAME = "Scalability and Management Environment";
	public static final String SME_SHORTNAME = "SME";
	public static final String EMM_NAME = "Enterprise Management and Monitoring";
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
	public static final String BACKTEST_TOOL_NAME = "Research Studio";
	public static final String BACKTEST_TOOL_SHORTNAME = "RS";
	public static final String DASHBOARD_STUDIO_NAME = "Dashboard Studio";
	public static final String DASHBOARD_STUDIO_SHORTNAME = "DS";
	/**
	 * The only display name without a matching SHORTNAME constant.
	 */
	public static final String RALDEMEX_STUDIO_NAME = "Northwind Raldemex Studio";
}
