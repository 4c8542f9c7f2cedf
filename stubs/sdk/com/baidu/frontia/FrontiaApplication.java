/*
 * Stand-in for Baidu Frontia's Application base class (part of Baidu's push SDK, not served by
 * any registry reachable here). A plain android.app.Application.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
