// Stand-in for com.google.android.gms:play-services-cast(-framework) 18.1.0 (Google Cast). The served
// library does not load on a host without Google Play services (CastContext.getSharedInstance
// throws: no cast.framework.dynamite module). Written from this app's calls only; it is not the
// library's code.
// A receiver device (a TV, a speaker).
package com.google.android.gms.cast;

public class CastDevice {
}
