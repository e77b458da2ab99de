// Stand-in for the AMap search SDK's DriveRouteResult: not the real SDK; the app only names it in a
// listener signature, and the stand-in RouteSearch never searches drive routes.
package com.amap.api.services.route;

public class DriveRouteResult {
}
