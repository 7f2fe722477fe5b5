package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import org.eclipse.core.runtime.Plugin;

public class NativeWin32AdapterPlugin extends Plugin {

	//The shared instance.
	private static NativeWin32AdapterPlugin plugin;

	/**
	 * The constructor.
	 */
	public NativeWin32AdapterPlugin() {
		super();
		// getDefault returns null until the framework has built this plugin, and the last instance
		// built replaces any earlier one.
		plugin = this;
	}

	/** 
	 * Get the instance of NativeWin32AdapterPlugin
	 */
	public static NativeWin32AdapterPlugin getDefault() {
		return plugin;
	}
}
