// Stand-in for Google Play services' ConnectionResult: the outcome of a failed connection (connecting never fails here).
package com.google.android.gms.common;

public class ConnectionResult {
}
