// Stand-in for the Crashlytics crash-report service, which no registry serves: it does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
