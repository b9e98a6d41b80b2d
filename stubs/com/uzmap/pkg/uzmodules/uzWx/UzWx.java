/*
 * Stand-in for APICloud's WeChat module (not to be had): the module keeps the call context that
 * waits for a mini program's launch of the app; WXEntryActivity answers it.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {

    public static UZModuleContext miniToApp;
}
