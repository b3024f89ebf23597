/*
 * Describes PingBean to the JavaBeans Introspector with six property descriptors, each naming its
 * accessor methods by string. host, port and connectionPollingInterval are read-write,
 * beanConnected and polling are read-only, and applet is the only unbound property. Icons are
 * loaded only for kinds whose filename field is set.
 */
package com.raldemex.net.beans;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PingBeanBeanInfo
extends SimpleBeanInfo
{
	/**
	 * Every descriptor below is resolved against this class, so each named getter and setter must
	 * exist on it or construction throws IntrospectionException.
	 */
	protected Class<?> beanClass = PingBean.class;
	/**
	 * These stay null unless assigned, and getIcon then returns null for that icon kind.
	 */
	protected String iconColor16x16Filename;
	protected String iconColor32x32Filename;
	protected String iconMono16x16Filename;
	protected String iconMono32x32Filename;


    @Override
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor _host= new PropertyDescriptor ( "host", beanClass, "getHost", "setHost" );
			_host.setDisplayName( "host" );
			_host.setBound( true );
			_host.setShortDescription( "Name of the host where the agent is running." );

			PropertyDescriptor _port= new PropertyDescriptor ( "port", beanClass, "getPort", "setPort" );
			_port.setDisplayName( "port" );
			_port.setBound( true );
			_port.setShortDescription( "Port on which the agent is listening." );

			// A null setter name makes the property read-only; isBeanConnected is used here rather
			// than its alias getBeanConnected.
			PropertyDescriptor _beanConnected= new PropertyDescriptor ( "beanConnected", beanClass, "isBeanConnected", null );
			_beanConnected.setDisplayName( "beanConnected" );
			_beanConnected.setBound( true );
			_beanConnected.setShortDescription( "Status of the bean - connected, or not connected." );

			PropertyDescriptor _polling= new PropertyDescriptor ( "polling", beanClass, "isPolling", null );
			_polling.setDisplayName( "polling" );
			_polling.setBound( true );
			_polling.setShortDescription( "Status of the background connection polling thread." );

			PropertyDescriptor _connectionPollingInterval= new PropertyDescriptor ( "connectionPollingInterval", beanClass, "getConnectionPollingInterval", "setConnectionPollingInterval" );
			_connectionPollingInterval.setDisplayName( "connectionPollingInterval" );
			_connectionPollingInterval.setBound( true );
			_connectionPollingInterval.setShortDescription( "Polling interval (in milliseconds) for the internal connection test thread." );

			PropertyDescriptor _applet= new PropertyDescriptor ( "applet", beanClass, "getApplet", "setApplet" );
			_applet.setDisplayName( "applet" );
			_applet.setBound( false );
			_applet.setShortDescription( "Reference to the applet in which the bean is being used - required to enable usage in an applet." );

			PropertyDescriptor[] pds = new PropertyDescriptor[] { _host, _port, _beanConnected, _polling, _connectionPollingInterval, _applet };
			return pds;
		}
		catch( IntrospectionException ex )
		{
			ex.printStackTrace();
			// A null result from a SimpleBeanInfo tells the Introspector to fall back to plain
			// reflection for properties, so a bad method name degrades quietly after the stack
			// trace.
			return null;
		}

	}

    @Override
	public Image getIcon( int iconKind )
	{
		switch( iconKind )
		{
			case BeanInfo.ICON_COLOR_16x16:
				// loadImage resolves the name as a resource relative to this class and yields null
				// if it cannot be found.
				return iconColor16x16Filename != null ? loadImage( iconColor16x16Filename ) : null;
			case BeanInfo.ICON_COLOR_32x32:
				return iconColor32x32Filename != null ? loadImage( iconColor32x32Filename ) : null;
			case BeanInfo.ICON_MONO_16x16:
				return iconMono16x16Filename != null ? loadImage( iconMono16x16Filename ) : null;
			case BeanInfo.ICON_MONO_32x32:
				return iconMono32x32Filename != null ? loadImage( iconMono32x32Filename ) : null;
			default: return null;
		}
	}
}
