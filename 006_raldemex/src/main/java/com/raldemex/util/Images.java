package com.raldemex.util;

import java.net.URL;

/**
 * Images used in the gui.
 *
 */
public enum Images {

	/** 16x16 icon to use in Eclipse applications titles and taskbars */
	RALDEMEX_ICON("resources/images/raldemex16x16.gif"),

	/** 32x32 icon to use in Eclipse applications titles and taskbars */
	RALDEMEX_ICON_32x32("resources/images/raldemex32x32.gif"),

	/** Raldemex logo to display in dialogs */
	RALDEMEX_ICON_75x75("resources/images/raldemex_logo_75x75.gif"),

	/** Spinning Raldemex logo to display in dialogs during an operation */
	RALDEMEX_ICON_SPINING_75x75("resources/images/raldemex_logo_spin_75x75.gif"),

	/** A 16x16 icon for the dashboard builder tool */
	DASHBOARD_BUILDER_16x16("resources/images/tools/dashboard_builder_16x16.gif"),

	/** A 32x32 icon for the dashboard builder tool */
	DASHBOARD_BUILDER_32x32("resources/images/tools/dashboard_builder_32x32.gif"),
	
	/** A 16x16 icon for the dashboard viewer tool */
	DASHBOARD_VIEWER_16x16("resources/images/tools/dashboard_viewer_16x16.gif"),

	/** A 32x32 icon for the dashboard viewer tool */
	DASHBOARD_VIEWER_32x32("resources/images/tools/dashboard_viewer_32x32.gif"),
	
	/** A 16x16 icon for the event modeler tool */
	EVENT_MODELER_16x16("resources/images/tools/event_modeler_16x16.gif"),

	/** A 32x32 icon for the event modeler tool */
	EVENT_MODELER_32x32("resources/images/tools/event_modeler_32x32.gif"),
	
	/** A 16x16 icon for the scenario browser tool */
	SCENARIO_BROWSER_16x16("resources/images/tools/scenario_browser_16x16.gif"),

	/** A 32x32 icon for the scenario browser tool */
	SCENARIO_BROWSER_32x32("resources/images/tools/scenario_browser_32x32.gif"),

	/** A 16x16 icon for EMM */
	EMM_16x16("resources/images/tools/emm_16x16.gif"),

	/** A 32x32 icon for EMM */
	EMM_32x32("resources/images/tools/emm_32x32.gif"),

	/** A 16x16 icon for the Correlator */
	CORRELATOR("resources/images/tools/correlator_16x16.gif"),

	/** A 16x16 icon for the HA Correlator */
	HA_CORRELATOR("resources/images/tools/ha_correlator_16x16.gif"),

	/** A 16x16 icon for the IAF */
	IAF("resources/images/tools/iaf_16x16.gif"),

	/** A 209x52 image for the Raldemex logo when displaying in the toolbar */
	RALDEMEX_IMAGE_209x52("resources/images/branding/raldemex_logo_209x52.png"),
	
	/** A 460x310 image for the Raldemex logo to display on dialogs */
	RALDEMEX_ABOUT_IMAGE_460x310("resources/images/branding/raldemex_about_460_310.jpg"),
	
	/** A 381x50 image for the Raldemex logo to display on the login dialog */
	RALDEMEX_LOGIN_IMAGE_381x50("resources/images/branding/raldemex_login_381_50.png"),
	
	/** Icon for an Raldemex Launch configuration */
	RALDEMEX_LAUNCH_CONFIGURATION("resources/images/common/raldemex_runtime_configuration.gif"),
	
	/**
	 * Icon for an Raldemex project
	 */
	RALDEMEX_PROJECT("resources/images/common/raldemex_project.gif"),

	/**
	 * Icon for a new Raldemex project
	 */
	NEW_RALDEMEX_PROJECT("resources/images/common/new_raldemex_project.gif"),

	/**
	 * Icon for an EPL Event Type
	 */
	EVENT_TYPE("resources/images/common/event_type.gif"),

	/**
	 * Icon for a database table
	 */
	DB_TABLE("resources/images/common/db_table.gif"),

	/**
	 * Icon for a timer
	 */
	TIMER("resources/images/common/timer.gif"),
	
	/**
	 * Icon for an aggregate type
	 */
	AGGREGATE_TYPE("resources/images/common/aggregate_type.gif"),

	/**
	 * Icon for an EPL Event Type Group
	 */
	EVENT_TYPE_GROUP("resources/images/common/event_group.gif"),
	
	/** Icon for an EDE JMON Application */
	JMON("resources/images/common/jmon_application.gif"),
	
	/** Icon for an EDE Monitor */
	MONITOR("resources/images/common/monitor.gif"),
	
	/** Icon for an EDE Monitor Import */
	USING("resources/images/common/imp_obj.gif"),
	
	/** Icon for a correlator context */
	CONTEXT("resources/images/tools/correlator_16x16.gif"),
	
	/** Icon for a Laser scenario */
	SCENARIO_DEFINITION("resources/images/common/scenario_definition.gif"),
	
	/** Icon for a Laser scenario instance */
	SCENARIO_INSTANCE("resources/images/common/scenario_instance.gif"),
	
	/** Icon for a Laser dataview */
	DATAVIEW_DEFINITION("resources/images/common/dataview_definition.gif"),
	
	/** Icon for a Laser dataview instance */
	DATAVIEW_INSTANCE("resources/images/common/dataview_instance.gif"),
	
	/** Icon for an operator query */
	QUERY_DEFINITION("resources/images/common/query_definition.gif"),
	
	/** Icon for a running operator query */
	QUERY_INSTANCE("resources/images/common/query_instance.gif"),
	
	/** Icon for an Event Modeler Monitor Script */
	FILE_MONITORSCRIPT("resources/images/common/file_monitorscript.gif"),
	
	/** Icon for a Query */
	FILE_QUERY("resources/images/common/file_query.gif"),
	
	/** Icon for a JMON application (or any archive) */
	FILE_JMON("resources/images/common/file_jar.gif"),
	
	/** Icon for an events file */
	FILE_EVENTS("resources/images/common/file_events.gif"),
	
	/** Icon for a state file */
	FILE_CORRELATOR_STATE("resources/images/common/file_correlator_state.gif"),
	
	/** Icon for an Event Modeler compiled Scenario file */
	FILE_SCENARIO_DEFINITION("resources/images/common/file_scenario_definition.gif"),
	
	/** Icon for a dashboard */
	FILE_DASHBOARD("resources/images/common/file_dashboard.gif"),

	/** Icon for a dataplayer file */
	FILE_DATAPLAYER("resources/images/common/file_dataplayer.gif"),
	
	/** Icon for a .cdp file */
	FILE_CDP("resources/images/common/file_CDP.png"),
	
	/** Icon used when displaying string types */
	TYPE_STRING("resources/images/common/type_string.gif"),
	
	/** Icon used when displaying number types */
	TYPE_NUMBER("resources/images/common/type_number.gif"),
	
	/**
	 * Icon used when displaying int types
	 */
	TYPE_INTEGER("resources/images/common/type_integer.gif"),
	
	/**
	 * Icon used when displaying float types
	 */
	TYPE_FLOAT("resources/images/common/type_float.gif"),

	/** Icon used when displaying enumeration types */
	TYPE_ENUMERATION("resources/images/common/type_enumeration.gif"),
	
	/** Icon used when displaying boolean types */
	TYPE_BOOLEAN("resources/images/common/type_boolean.gif"),
	
	/** Icon for the save/save as operation */
	SAVE("resources/images/common/generic/save.gif"),
	
	/** Icon for the clone operation */
	CLONE("resources/images/common/generic/clone.gif"),
	
	/** Icon for the add operation */
	ADD("resources/images/common/generic/add.gif"),
	
	/** Icon for the edit operation */
	EDIT("resources/images/common/generic/edit.gif"),
	
	/** Icon for the delete operation */
	DELETE("resources/images/common/generic/delete.gif"),
	
	/** Icon for the delete all operation */
	DELETE_ALL("resources/images/common/generic/delete_all.gif"),
	
	/** Icon for the disabled save/save as operation */
	SAVE_DISABLED("resources/images/common/generic/disabled/save.gif"),
	
	/** Icon for the disabled clone operation */
	CLONE_DISABLED("resources/images/common/generic/disabled/clone.gif"),
		
	/** Icon for the disabled add operation */
	ADD_DISABLED("resources/images/common/generic/disabled/add.gif"),
	
	/** Icon for the disabled edit operation */
	EDIT_DISABLED("resources/images/common/generic/disabled/edit.gif"),
	
	/** Icon for the disabled delete operation */
	DELETE_DISABLED("resources/images/common/generic/disabled/delete.gif"),
	
	/** Icon for the disabled delete all operation */
	DELETE_ALL_DISABLED("resources/images/common/generic/disabled/delete_all.gif"),
	
	/** Icon for the disabled lock operation */
	LOCK_DISABLED("resources/images/common/generic/disabled/lock.gif"),
	
	/** Icon for the refresh operation */
	REFRESH("resources/images/common/generic/refresh.gif"),

	/** Icon for the disabled refresh operation */
	REFRESH_DISABLED("resources/images/common/generic/disabled/refresh.gif"),
	
	/** Icon for the start (correlator) operation */
	START("resources/images/common/generic/start.gif"),
	
	/** Icon for the disabled start (correlator) operation */
	START_DISABLED("resources/images/common/generic/disabled/start.gif"),
	
	/** Icon for the register correlator operation */
	REGISTER("resources/images/common/generic/register.gif"),
	
	/** Icon for the stop operation */
	STOP("resources/images/common/generic/stop.gif"),
	
	/** Icon for the pause operation */
	PAUSE("resources/images/common/generic/pause.gif"),

	/** Icon for the step operation - step "n" events forward */
	STEP("resources/images/common/generic/step.gif"),

	/** Icon for the play to operation - play forward a number of seconds */
	PLAY_TO("resources/images/common/generic/playto.gif"),

	/** Icon for the raw operation */
	RAW("resources/images/common/generic/raw.gif"),

	/** Icon for the lock operation */
	LOCK("resources/images/common/generic/lock.gif"),

	/** Icon for a folder operation */
	FOLDER("resources/images/common/generic/folder.gif"),
	
	/** Icon for a checked export operation */
	EXPORT("resources/images/common/generic/exportCheck.gif"),
		
	/** Icon for a un checked export operation */
	EXPORT_DISABLED("resources/images/common/generic/disabled/exportUnCheck.gif"),
	
	/**
	 * Icon for Catalog
	 */
	CATALOG("resources/images/common/generic/catalog.gif"),
	
	/**
	 * Icon for Block
	 */
	BLOCK("resources/images/common/generic/block.gif"),
	
	/**
	 * Icon for Parallel action
	 */
	PARALLEL("resources/images/common/generic/parallel.gif"),
	
	/** An up arrow icon, for moving up */
	UP_ARROW("resources/images/common/moveUp16x16.gif"),

	/** An down arrow icon, for moving down */
	DOWN_ARROW("resources/images/common/moveDown16x16.gif"),

	/**
	 * An icon for an information popup
	 */
	INFO("resources/images/common/generic/info.gif"),

	/**
	 * An icon for a warning popup
	 */
	WARNING("resources/images/common/generic/warning.gif"),

	/**
	 * An icon for a error popup
	 */
	ERROR("resources/images/common/generic/error.gif"),

	/**
	 * An icon for a question popup
	 */
	QUESTION("resources/images/common/generic/question.gif"),

	/**
	 * An icon for hint
	 */
	LIGHT_BULB("resources/images/common/generic/light_bulb.gif"),

	/** An icon for closing */
	CLOSE("resources/images/common/generic/close.gif"),
	
	/**
	 * An icon for any EDE package item
	 */
	PACKAGE("resources/images/common/package.gif"),

	/**
	 * An icon for any EDE package item that is empty
	 */
	PACKAGEEMPTY("resources/images/common/pack_empty_co.gif"),

	/** An icon for opening up context help */
	HELP("resources/images/common/generic/question.gif"),

	/** A blank icon */
	BLANK("resources/images/blank16x16.gif"),
	
	/** An icon for using declarations */
	USING_DECLARATIONS("resources/images/common/impc_obj.gif"),

	/** An overlay warning icon */
	OVERLAY_WARNING("resources/images/common/generic/overlay/warning.gif"),
	
	/** An overlay error icon */
	OVERLAY_ERROR("resources/images/common/generic/overlay/error.gif"),
	
	/** An overlay clock icon */
	OVERLAY_CLOCK("resources/images/common/generic/overlay/clock.gif"),
	
	/** An overlay tick icon */
	OVERLAY_TICK("resources/images/common/generic/overlay/tick.gif");
	
	/**
	 * The URL is resolved once, when the constant is created, and is never null after
	 * construction.
	 */
	private final URL url;

	/**
	 * Constructor that takes the image key.
	 * 
	 * @param key
	 *            The resource to lookup, findable on the classpath at
	 *            "/key"
	 */
	private Images(String key)
	{
		// The leading "/" resolves the key from the classpath root instead of relative to this
		// class's package. For example, "resources/images/blank16x16.gif" is looked up as
		// "/resources/images/blank16x16.gif". Several constants share a path, e.g. HELP and
		// QUESTION, and each looks it up on its own.
		url = Images.class.getResource("/" + key);
		// Fail if the resource was not found
		if (url == null)
		{
			// The logger is fetched locally because static fields of an enum are initialised only
			// after its constants. A static logger field would still be null while the constructor
			// runs.
			Logger logger = Logger.getLogger(Images.class);
			logger.error("Could not find common image resource: \"" + key + "\"");
			// Throwing from a constant's constructor fails initialisation of the whole enum. The
			// first use raises ExceptionInInitializerError and later uses raise
			// NoClassDefFoundError, so one missing image makes every constant unusable.
			throw new RuntimeException("Could not find common image resource: \"" + key + "\"");
		}
	}

	/** @return The URL of the resource */
	public URL getResourceURL()
	{
		// Every call returns the same URL object resolved at construction.
		return this.url;
	}
}
