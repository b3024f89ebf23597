package com.raldemex.version;

/**
 * The platform versions.
 * 
 * Includes legal notices.
 * 
 */
public interface Versions {

  /**
   * The full copyright text with line breaks.
   */
  public static final String COPYRIGHT_MULTI_LINE = "Copyright (c) 2013-2020 Software AG, Darmstadt, Germany and/or Software AG USA \nInc., Reston, VA, USA, and/or its subsidiaries and/or its affiliates and/or \ntheir licensors. \nUse, reproduction, transfer, publication or disclosure is prohibited except as \nspecifically provided for in your License Agreement with Software AG.";
  /**
   * The full copyright text without line breaks.
   */
  public static final String COPYRIGHT_SINGLE_LINE = "Copyright (c) 2013-2020 Software AG, Darmstadt, Germany and/or Software AG USA Inc., Reston, VA, USA, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Software AG.";
  /** The full copyright text. */
  public static final String COPYRIGHT="Copyright (c) 2013-2020 Software AG, Darmstadt, Germany and/or Software AG USA Inc., Reston, VA, USA, and/or its subsidiaries and/or its affiliates and/or their licensors. Use, reproduction, transfer, publication or disclosure is prohibited except as specifically provided for in your License Agreement with Software AG.";
  /** SAG End User License Agreement notice. */
  public static final String SAG_EULA_TEXT = "For Software AG Legal Notices please refer to: <http://softwareag.com/licenses> and/or in the root installation directory of the licensed product(s).";
  /** Copyright, trademark and third-party notice combined. */
  public static final String SAG_COPYRIGHT="Copyright \u00a9 2013-2020 Software AG, Darmstadt, Germany and/or Software AG USA Inc., Reston, VA, USA, and/or its subsidiaries and/or its affiliates and/or their licensors.\n\nThe name Software AG and all Software AG product names are either trademarks or registered trademarks of Software AG and/or Software AG USA Inc. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n\nDetailed information on trademarks and patents owned by Software AG and/or its subsidiaries is located at http://softwareag.com/licenses.\n\nThis software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to \"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under \"License Terms and Conditions for Use of Software AG Products / Copyright and Trademark Notices of Software AG Products\". These documents are part of the product documentation, located at http://softwareag.com/licenses and/or in the root installation directory of the licensed product(s).";

  /** Support message. */
  public static final String RALDEMEX_SUPPORT_CONTACT = "Please contact Software AG Global Support (http://empower.softwareag.com)";

  /**
   * The trademark and patent declaration.
   */
  public static final String LEGAL_TRADEMARK_PATENT_DECLARATION = "The name Software AG and all Software AG product names are either trademarks or registered trademarks of Software AG and/or Software AG USA Inc. and/or its subsidiaries and/or its affiliates and/or their licensors. Other company and product names mentioned herein may be trademarks of their respective owners.\n"
    + "\n"
    + "Detailed information on trademarks and patents owned by Software AG and/or its subsidiaries is located at http://softwareag.com/licenses.";

  /**
   * The 3rd party declaration.
   */
  public static final String LEGAL_THIRD_PARTY_DECLARATION = "This software may include portions of third-party products. For third-party copyright notices, license terms, additional rights or restrictions, please refer to "
    + "\"License Texts, Copyright Notices and Disclaimers of Third Party Products\". For certain specific third-party license restrictions, please refer to section E of the Legal Notices available under "
    + "\"License Terms and Conditions for Use of Software AG Products / Copyright and Trademark Notices of Software AG Products\". "
    + "These documents are part of the product documentation, located at http://softwareag.com/licenses and/or in the root installation directory of the licensed product(s).";

  /** The Raldemex platform version. */
  public static final String PLATFORM_VERSION = "10.5.2.1.369907";
  
  /** The Raldemex platform four digit version. */
  public static final String PLATFORM_FOUR_DIGIT_VERSION = "10.5.2.1";
  
  /** The build number for this product. */
  public static final String BUILD_NUMBER = "rel/10.5.2.x@369907";

  /** The platform product name. */
  public static final String PLATFORM_NAME = "Raldemex";

  /** The installer version. */
  public static final String INSTALLER_VERSION = "10.5";
  /** The library version for the Raldemex libraries. */
  public static final String LIBRARY_VERSION = "10.5";
  /** The UM version. */
  public static final String UM_VERSION = "10.5.0";


  
  /** The Event Modeler product name without version number. */
  public static final String EVENT_MODELER_NAME = "Event Modeler";
  /** The Event Modeler short product name. */
  public static final String EVENT_MODELER_SHORTNAME = "EMdlr";

  /** The Block Builder product name without version number. */
  public static final String BLOCK_BUILDER_NAME = "Block Builder";
  /** The Block Builder short product name. */
  public static final String BLOCK_BUILDER_SHORTNAME = "BB";

  /** The Dashboard Runtime product name without version number. */
  public static final String DASHBOARD_RUNTIME_NAME = "Dashboard Runtime";
  /** The Dashboard Runtime short product name. */
  public static final String DASHBOARD_RUNTIME_SHORTNAME = "DR";

  /** The Deployment Tool product name without version number. */
  public static final String DEPLOYMENT_TOOL_NAME = "Deployment Tool";
  /** The Deployment Tool short product name. */
  public static final String DEPLOYMENT_TOOL_SHORTNAME = "DT";

  /** The Dashboard Wizard product name without version number. */
  public static final String DASHBOARD_WIZARD_NAME = "Dashboard Wizard";
  /** The Dashboard Wizard short product name. */
  public static final String DASHBOARD_WIZARD_SHORTNAME = "DW";
  
  
  /** The Dashboard Studio product name without version number. */
  public static final String DASHBOARD_STUDIO_NAME = "Dashboard Studio";
  /** The Dashboard Studio short product name. */
  public static final String DASHBOARD_STUDIO_SHORTNAME = "DS";

  /** The studio name. */
  public static final String RALDEMEX_STUDIO_NAME = "Raldemex";
  
  /** Part of the community edition message. */
  public static final String COMMUNITY_EDITION_NAME = "Without a license file the correlator";

}
