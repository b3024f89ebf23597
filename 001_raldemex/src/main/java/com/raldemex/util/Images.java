/*
 * Maps each constant to an image file on the classpath and resolves that path to a URL once, when
 * the constant is built. All constants are built together when the enum class initialises, so
 * every path is checked at that moment rather than when an image is first drawn. If any path
 * cannot be found, the constructor logs the key and throws, and the whole enum fails to
 * initialise. Callers then read the stored URL through getResourceURL, which needs no further
 * lookup.
 */
package com.raldemex.util;

import java.net.URL;

/**
 * Defines the various common images, organised into enum values, each
 * associated with the classpath location of its image resource.
 */
public enum Images
{
	/**
	 * Each string is a classpath path with no leading slash; the constructor adds the slash, so a
	 * path written here with its own leading slash would become "//resources/..." and its lookup
	 * would be likely to fail.
	 */
	RALDEMEX_ICON("resources/images/raldemex16x16.gif"), 
	RALDEMEX_ICON_32x32("resources/images/raldemex32x32.gif"),
	RALDEMEX_ICON_75x75("resources/images/raldemex_logo_75x75.gif"),
	RALDEMEX_ICON_SPINING_75x75("resources/images/raldemex_logo_spin_75x75.gif"),
	
	/**
	 * Tool icons mostly come in 16x16 and 32x32 pairs that differ only in the file name suffix.
	 */
	DASHBOARD_BUILDER_16x16("resources/images/tools/dashboard_builder_16x16.gif"),
	DASHBOARD_BUILDER_32x32("resources/images/tools/dashboard_builder_32x32.gif"),
	DASHBOARD_VIEWER_16x16("resources/images/tools/dashboard_viewer_16x16.gif"),
	DASHBOARD_VIEWER_32x32("resources/images/tools/dashboard_viewer_32x32.gif"), 
	EVENT_MODELER_16x16("resources/images/tools/event_modeler_16x16.gif"),
	EVENT_MODELER_32x32("resources/images/tools/event_modeler_32x32.gif"),
	SCENARIO_BROWSER_16x16("resources/images/tools/scenario_browser_16x16.gif"),
	SCENARIO_BROWSER_32x32("resources/images/tools/scenario_browser_32x32.gif"),
	EMM_16x16("resources/images/tools/emm_16x16.gif"),
	EMM_32x32("resources/images/tools/emm_32x32.gif"),
	RESEARCH_STUDIO_16x16("resources/images/tools/research_studio_16x16.gif"),
	RESEARCH_STUDIO_32x32("resources/images/tools/research_studio_32x32.gif"),
	DEPLOYMENT_TOOL_16x16("resources/images/tools/deployment_tool_16x16.gif"),
	DEPLOYMENT_TOOL_32x32("resources/images/tools/deployment_tool_32x32.gif"),
	BLOCK_BUILDER_16x16("resources/images/tools/block_builder_16x16.gif"),
	BLOCK_BUILDER_32x32("resources/images/tools/block_builder_32x32.gif"),
	/**
	 * These five constants have no size in their names, but each path points at a 16x16 file.
	 */
	CORRELATOR("resources/images/tools/correlator_16x16.gif"),
	HA_CORRELATOR("resources/images/tools/ha_correlator_16x16.gif"),
	IAF("resources/images/tools/iaf_16x16.gif"),
	ROUTER("resources/images/tools/router_16x16.gif"),
	SENDER_MERGER("resources/images/tools/sendermerger_16x16.gif"),
	
	/**
	 * The pixel sizes in these names are not read by any code here; they must be kept in line with
	 * the actual files by hand.
	 */
	RALDEMEX_IMAGE_145x75("resources/images/branding/raldemex_sm.jpg"),
	RALDEMEX_IMAGE_181x94("resources/images/branding/raldemex_sm_with_margin.jpg"),
	RALDEMEX_IMAGE_245x126("resources/images/branding/raldemex_med.jpg"),
	RALDEMEX_IMAGE_294x161("resources/images/branding/raldemex_med_with_margin.jpg"),
	RALDEMEX_IMAGE_209x52("resources/images/branding/raldemex_logo_209x52.jpg"),
	RALDEMEX_ABOUT_IMAGE_460x310("resources/images/branding/raldemex_about_460_310.jpg"),
	RALDEMEX_LOGIN_IMAGE_381x50("resources/images/branding/raldemex_login_381_50.jpg"),
	
	RALDEMEX_LAUNCH_CONFIGURATION("resources/images/common/raldemex_runtime_configuration.gif"),
	RALDEMEX_PROJECT("resources/images/common/raldemex_project.gif"),
	NEW_RALDEMEX_PROJECT("resources/images/common/new_raldemex_project.gif"),
	EVENT_TYPE("resources/images/common/event_type.gif"),
	DB_TABLE("resources/images/common/db_table.gif"),
	TIMER("resources/images/common/timer.gif"),
	AGGREGATE_TYPE("resources/images/common/aggregate_type.gif"),
	EVENT_TYPE_GROUP("resources/images/common/event_group.gif"),
	JMON("resources/images/common/jmon_application.gif"),
	MONITOR("resources/images/common/monitor.gif"),
	USING("resources/images/common/imp_obj.gif"),
	/**
	 * CONTEXT reuses the same file as CORRELATOR; each constant still resolves and holds its own
	 * URL, so sharing a path is allowed.
	 */
	CONTEXT("resources/images/tools/correlator_16x16.gif"),
	EVENTSTORE_SERIES("resources/images/common/eventstore.gif"),
	SCENARIO_DEFINITION("resources/images/common/scenario_definition.gif"),
	SCENARIO_INSTANCE("resources/images/common/scenario_instance.gif"),
	DATAVIEW_DEFINITION("resources/images/common/dataview_definition.gif"),
	DATAVIEW_INSTANCE("resources/images/common/dataview_instance.gif"),
	
	FILE_MONITORSCRIPT("resources/images/common/file_monitorscript.gif"),
	FILE_JMON("resources/images/common/file_jar.gif"),
	FILE_EVENTS("resources/images/common/file_events.gif"),
	FILE_CORRELATOR_STATE("resources/images/common/file_correlator_state.gif"),
	FILE_SCENARIO_DEFINITION("resources/images/common/file_scenario_definition.gif"),
	FILE_DASHBOARD("resources/images/common/file_dashboard.gif"),
	FILE_DATAPLAYER("resources/images/common/file_dataplayer.gif"),

	/**
	 * Paths in this group and the ones below all resolve under resources/images/common.
	 */
	TYPE_STRING("resources/images/common/type_string.gif"),
	TYPE_NUMBER("resources/images/common/type_number.gif"),
	TYPE_INTEGER("resources/images/common/type_integer.gif"),
	TYPE_FLOAT("resources/images/common/type_float.gif"),
	TYPE_ENUMERATION("resources/images/common/type_enumeration.gif"),
	TYPE_BOOLEAN("resources/images/common/type_boolean.gif"),
	
	SAVE("resources/images/common/generic/save.gif"),
	CLONE("resources/images/common/generic/clone.gif"),
	ADD("resources/images/common/generic/add.gif"),
	EDIT("resources/images/common/generic/edit.gif"),
	DELETE("resources/images/common/generic/delete.gif"),
	DELETE_ALL("resources/images/common/generic/delete_all.gif"),
	
	/**
	 * Disabled variants sit in a parallel disabled/ folder under the same file names, except
	 * EXPORT_DISABLED, whose file name differs from EXPORT's.
	 */
	SAVE_DISABLED("resources/images/common/generic/disabled/save.gif"),
	CLONE_DISABLED("resources/images/common/generic/disabled/clone.gif"),
	ADD_DISABLED("resources/images/common/generic/disabled/add.gif"),
	EDIT_DISABLED("resources/images/common/generic/disabled/edit.gif"),
	DELETE_DISABLED("resources/images/common/generic/disabled/delete.gif"),
	DELETE_ALL_DISABLED("resources/images/common/generic/disabled/delete_all.gif"),
	LOCK_DISABLED("resources/images/common/generic/disabled/lock.gif"),
	REFRESH("resources/images/common/generic/refresh.gif"),
	REFRESH_DISABLED("resources/images/common/generic/disabled/refresh.gif"),
	START("resources/images/common/generic/start.gif"),
	START_DISABLED("resources/images/common/generic/disabled/start.gif"),
	REGISTER("resources/images/common/generic/register.gif"),
	STOP("resources/images/common/generic/stop.gif"),
	PAUSE("resources/images/common/generic/pause.gif"),
	STEP("resources/images/common/generic/step.gif"),
	PLAY_TO("resources/images/common/generic/playto.gif"),
	RAW("resources/images/common/generic/raw.gif"),
	LOCK("resources/images/common/generic/lock.gif"),
	FOLDER("resources/images/common/generic/folder.gif"),
	
	EXPORT("resources/images/common/generic/exportCheck.gif"),
	EXPORT_DISABLED("resources/images/common/generic/disabled/exportUnCheck.gif"),
	
	CATALOG("resources/images/common/generic/catalog.gif"),
	BLOCK("resources/images/common/generic/block.gif"),
	PARALLEL("resources/images/common/generic/parallel.gif"),

	UP_ARROW("resources/images/common/moveUp16x16.gif"),
	DOWN_ARROW("resources/images/common/moveDown16x16.gif"),
	
	INFO("resources/images/common/generic/info.gif"),
	WARNING("resources/images/common/generic/warning.gif"),
	ERROR("resources/images/common/generic/error.gif"),
	QUESTION("resources/images/common/generic/question.gif"),
	LIGHT_BULB("resources/images/common/generic/light_bulb.gif"),
	CLOSE("resources/images/common/generic/close.gif"),
	
	/**
	 * HELP points at the same file as QUESTION, so changing one path does not change the other.
	 */
	HELP("resources/images/common/generic/question.gif"),
	
	BLANK("resources/images/blank16x16.gif"),
	
	USING_DECLARATIONS("resources/images/common/impc_obj.gif"),
	
	/**
	 * Overlay images live in their own overlay/ folder, apart from the full-size warning and error
	 * icons above.
	 */
	OVERLAY_WARNING("resources/images/common/generic/overlay/warning.gif"),
	OVERLAY_ERROR("resources/images/common/generic/overlay/error.gif"),
	OVERLAY_CLOCK("resources/images/common/generic/overlay/clock.gif"),
	/**
	 * The semicolon ends the constant list; a new constant must go before it, and its path must
	 * exist, or the enum as a whole will fail to load.
	 */
	OVERLAY_TICK("resources/images/common/generic/overlay/tick.gif");
		
	/** The URL for the associated resource. */
	private final URL url;
	
	/**
	 * Define the enum value. A resource of the specified path must exist
	 * somewhere within the classpath. This is checked for validity.
	 * 
	 * @param key the resource key of the image
	 */
	Images( String key )
	{
		// The leading slash makes the path absolute from the classpath root. Without it,
		// getResource would resolve the path relative to the com/raldemex/util package.
		this.url = Images.class.getResource("/" + key);

		// Class.getResource returns null rather than throwing when nothing matches, so this
		// explicit check is the only thing that catches a wrong path.
		if( this.url == null )
		{
			// A local logger is used because Java forbids an enum constructor from reading a
			// non-constant static field of its own enum; such fields are not yet initialised while
			// the constants are built.
			final Logger logger = Logger.getLogger(Images.class);
			logger.error("Could not find common image resource: \"" + key + "\"");
			// An exception here aborts the enum's static initialisation, so the first access to
			// any constant fails, and later accesses fail too.
			throw new RuntimeException("Could not find common image resource: \"" + key + "\"");
		}
	}
	
	/**
	 * Gets the URL of the associated resource.
	 * 
	 * @return The URL of the image resource.
	 */
	public URL getResourceURL()
	{
		// Never null, since the constructor throws for any path it cannot find.
		return this.url;
	}
}
