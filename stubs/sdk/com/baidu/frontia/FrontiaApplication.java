/*
 * Stand-in for the Baidu Frontia SDK class com.baidu.frontia.FrontiaApplication, written for this
 * project: the Application base that HaoApp extends. The stand-in push service needs no set-up, so
 * it adds nothing to android.app.Application.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
