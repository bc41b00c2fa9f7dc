// Stand-in for Crashlytics (not served): a kit for the Fabric stand-in that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
