// Stand-in for Play services' Api: an API a GoogleApiClient is built with, and the type of the
// options it takes.
package com.google.android.gms.common.api;

public final class Api<O> {
}
