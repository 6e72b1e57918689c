/*
 * Overlay that additionally exposes a RouteModule through getRouteModule.
 */
package com.dravenor.gl.view.overlay.interfaces;

import com.dravenor.net.model.RouteModule;

public interface IRouteOverlay extends IBaseOverlay {

    RouteModule getRouteModule();
}
