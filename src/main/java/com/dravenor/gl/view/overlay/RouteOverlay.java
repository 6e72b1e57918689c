/*
 * Builds and animates a route drawing over a floor plan with OpenGL ES. setRouteModel thins the
 * route's nodes, cuts each leg into sub-parts of length depth, packs every other sub-part into one
 * strip object per leg, and makes the start and end circles. draw renders these each frame, slides
 * the pieces along their legs, and keeps the circles the same size on screen. depth comes from the
 * zoom scale, which is shared through GLConstants and the static dtScale. draw calls setRouteModel
 * again when the scale changes, and needs partList, start and end to be filled first.
 */
package com.dravenor.gl.view.overlay;

import android.opengl.Matrix;

import com.dravenor.gl.model.function.WallLinearFunction;
import com.dravenor.gl.utils.GLConstants;
import com.dravenor.gl.utils.RenderConfig;
import com.dravenor.gl.view.drawmodel.CircleGLDrawObject;
import com.dravenor.gl.view.drawmodel.RouteSegmentGLDrawObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.interfaces.IRouteOverlay;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.RouteModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteOverlay extends BaseOverlay implements IRouteOverlay {

    /**
     * Key is the leg index in the thinned route, starting at 1. The value holds that leg's
     * sub-parts in order from the leg start, each of length depth.
     */
    Map<Integer, List<WallLinearFunction>> mapSegmentOfRouteList = new HashMap<>();
    List<RouteDrawObject> partList;
    RouteStartEndDrawObject start;
    RouteStartEndDrawObject end;
    private boolean setupRoute;
    /**
     * -1 means no frame has been drawn yet; draw and setRouteModel both branch on it.
     */
    float previousScale = -1;
    /**
     * Length of one route sub-part in world units. It is 0 until setRouteModel has run once, and
     * concatParts reads the value set by the previous build.
     */
    float depth = 0.0f;
    RenderConfig renderConfig;
    /**
     * Static, so it is shared by every RouteOverlay. It holds the absolute scale change between
     * the last two drawn frames.
     */
    static float dtScale = 0;
    /**
     * Start time of the current 500 ms animation cycle. At 0 the first draw always starts a new
     * cycle.
     */
    long previousTime;
    RouteModule routeModule;

    public RouteOverlay(RenderConfig renderConfig) {
        this.renderConfig = renderConfig;
    }
    public RouteOverlay(RenderConfig renderConfig, RouteModule routeModule) {
        this.renderConfig = renderConfig;
        this.routeModule = routeModule;
        // With a null module nothing is built, and draw stays idle until setRouteModel is called.
        if (routeModule != null) setRouteModel(routeModule);
    }

    public synchronized void resetRoute() {
        // Clearing start and end is enough to stop draw. partList is left as it is, but the draw
        // guard needs both circles.
        start = null;
        end = null;
        mapSegmentOfRouteList.clear();
        routeModule = null;
    }

    @Override
    public RouteModule getRouteModule() {
        return routeModule;
    }

    private RouteModule concatParts(RouteModule routeModule) {
        // Needs at least one node. With a single node, that node is returned twice, as first and
        // last.
        NodeModel startM = routeModule.getNodeModels().get(0);
        List<NodeModel> nodeModelsList = new ArrayList<>();
        nodeModelsList.add(startM);
        for (int i = 1; i < routeModule.getNodeModels().size() - 1; i++) {
            NodeModel endM = routeModule.getNodeModels().get(i);
            // depth here is the value from the previous build, because setRouteModel recomputes it
            // only after this call.
            WallLinearFunction part = WallLinearFunction.create(startM, endM, depth, -1, 1, depth * 4);
            float lenFull = part.getTotalDistance();
            // An intermediate node is kept only if it is at least 2*depth from the last kept node.
            // With depth 0.1, a node at 0.15 is dropped (count 1) and one at 0.25 is kept (count
            // 2).
            int countParts = (int) (lenFull / depth);
            if (countParts > 1) {
                startM = routeModule.getNodeModels().get(i);
                nodeModelsList.add(startM);
            }
        }
        // The final node is always kept, however close it is.
        nodeModelsList.add(routeModule.getNodeModels().get(routeModule.getNodeModels().size() - 1));
        return new RouteModule(nodeModelsList);
    }

    public void setRouteModel(RouteModule routeModule) {
        this.routeModule = routeModule;
        RouteModule newRouteModule = concatParts(routeModule);
        start = null;
        end = null;
        mapSegmentOfRouteList.clear();
        NodeModel start = newRouteModule.getNodeModels().get(0);

        partList = new ArrayList<>();
        // depth is reset to 0.1 and then divided by a scale. For example, if the previous scale
        // was 2 and the scale has changed, depth becomes 0.05, so dashes keep a similar length on
        // screen at any zoom.
        depth = 0.1f;

        if (dtScale > 0f) {
            if (previousScale != -1) {
                depth /= previousScale;
                GLConstants.renderDepth = depth;
            }
        } else {
            dtScale = GLConstants.renderDtScale;
        }
        // On the first build there is no drawn scale yet, so the shared GLConstants.renderScale is
        // used instead.
        if (previousScale == -1) {
            depth /= GLConstants.renderScale;
            GLConstants.renderDepth = depth;
        }

        // If no division happened, depth is still exactly 0.1, and the last shared depth is
        // reused.
        if (Float.compare(depth, 0.1f) == 0) {
            depth = GLConstants.renderDepth;
        }

        float renderDz = 0f;

        if(renderConfig.is3DModel) {
            // In 3D the route is raised to 2% of the wall height so it sits above the floor.
            renderDz = renderConfig.floorModel.getWallHeight()*0.02f;
        }

        for (int i = 1; i < newRouteModule.getNodeModels().size(); i++) {
            NodeModel end = newRouteModule.getNodeModels().get(i);
            WallLinearFunction part = WallLinearFunction.create(start, end, depth, -1, 1, depth * 4);
            float lenFull = part.getTotalDistance();
            // Whole sub-parts only. For a 0.35 leg with depth 0.1 there are 3 points, at 0.1, 0.2
            // and 0.3, and the last 0.05 is not drawn.
            int countParts = (int) (lenFull / depth);
            NodeModel endNm = new NodeModel(part.getStart().getX(), part.getStart().getY());
            NodeModel endNmSegment = new NodeModel(part.getEnd().getX(), part.getEnd().getY());
            for (int j = 1; j <= countParts; j++) {
                NodeModel newNm = new NodeModel();
                float lenPart = depth;
                // lenPart+lenRem always equals the distance from endNm to the leg end, so each
                // step moves exactly depth. When the leg length is an exact multiple, the last
                // step has lenRem 0 and lands on the leg end.
                float lenRem = lenFull - (lenPart * j);
                float k_2_0 = lenPart / lenRem;
                float newNmX, newNmY;
                // Axis-aligned legs copy the fixed coordinate instead of interpolating it.
                if (part.isVertical()) {
                    newNmX = endNm.getX();
                } else {
                    newNmX = (endNm.getX() * lenRem + endNmSegment.getX() * lenPart) / (lenPart + lenRem);
                }
                if (part.isHorizontal()) {
                    newNmY = endNm.getY();
                } else {
                    newNmY = (endNm.getY() * lenRem + endNmSegment.getY() * lenPart) / (lenPart + lenRem);
                }
                newNm.setX(newNmX);
                newNm.setY(newNmY);

                WallLinearFunction partNew = WallLinearFunction.create(endNm, newNm, depth, -1, 1, depth * 4);
                List<WallLinearFunction> segmentOfRouteList = mapSegmentOfRouteList.get(i);
                if (segmentOfRouteList == null) {
                    segmentOfRouteList = new ArrayList<>();
                    mapSegmentOfRouteList.put(i, segmentOfRouteList);
                }
                segmentOfRouteList.add(partNew);
                endNm = newNm;
            }
            List<WallLinearFunction> listParts = mapSegmentOfRouteList.get(i);
            if (listParts != null) {
                float[] coordinates = new float[listParts.size() * 3 * 3 * 2];
                float[] colors = new float[]{1.0f, 0.0f, 0.0f, 1.0f};
                int pos = 0;
                for (int j = 0; j < mapSegmentOfRouteList.get(i).size(); j++) {
                    // Only even sub-parts emit points (start left edge, start right edge, end), so
                    // dashes alternate with gaps of equal length. Any array space these do not use
                    // stays zero.
                    if(j % 2 == 0) {
                        WallLinearFunction routePart = mapSegmentOfRouteList.get(i).get(j);
                        float[] buffer = routePart.getStart().getLeft().getPointMas(renderDz);
                        System.arraycopy(buffer, 0, coordinates, pos, buffer.length);
                        pos += buffer.length;
                        buffer = routePart.getStart().getRight().getPointMas(renderDz);
                        System.arraycopy(buffer, 0, coordinates, pos, buffer.length);
                        pos += buffer.length;
                        buffer = routePart.getEnd().getPointMas(renderDz);
                        System.arraycopy(buffer, 0, coordinates, pos, buffer.length);
                        pos += buffer.length;
                    }
                }
                // The angle, centre and direction come from the whole leg, not from a sub-part,
                // because draw slides every piece of the leg together.
                RouteDrawObject routeObject = new RouteDrawObject(coordinates, colors,
                        (float) part.getAngle(), part.getCenter(), part.getIsRightToLeft());
                this.partList.add(routeObject);
            }
            // The next leg starts at the current node, so the legs join end to end.
            start = newRouteModule.getNodeModels().get(i);
        }

        // The circles lie 0.0001 above the raised route so they draw on top of it. Blue marks the
        // start, green the end.
        float[] coordinates = createCircle(newRouteModule.getNodeModels().get(0), 0.05f, renderDz>0?renderDz+0.0001f:renderDz);
        float[] colors = new float[]{0.0f, 0.0f, 1.0f, 1.0f};
        this.start = new RouteStartEndDrawObject(coordinates, colors, newRouteModule.getNodeModels().get(0));

        NodeModel endModel = newRouteModule.getNodeModels().get(newRouteModule.getNodeModels().size() - 1);
        coordinates = createCircle(endModel, 0.05f, renderDz>0?renderDz+0.0001f:renderDz);
        colors = new float[]{0.0f, 1.0f, 0.0f, 1.0f};
        this.end = new RouteStartEndDrawObject(coordinates, colors, newRouteModule.getNodeModels().get(newRouteModule.getNodeModels().size() - 1));

    }

    /**
     * Создание фигуры
     *
     * @param center создание фигуры в центральной точке
     * @param radius радиус
     * @return массив вершин
     */
    private float[] createCircle(NodeModel center, float radius, float dZ) {
        // Builds a fan: the centre vertex plus 360 rim vertices, 3*361 = 1083 floats.
        int numberOfTriangles = 360;
        float[] coordinates = new float[3 * (1 + numberOfTriangles)];
        int count = 0;
        //center
        coordinates[count++] = center.getX();
        coordinates[count++] = center.getY();
        coordinates[count++] = dZ;

        // Initialize our vertices.
        for (int i = 0; i < numberOfTriangles; i++) {
            // Dividing by 359 rather than 360 puts the last rim vertex at 2π, on top of the first,
            // which closes the fan.
            float x_spread = i / (float) (numberOfTriangles - 1);
            float angle = (float) (2 * x_spread * Math.PI);
            float outer_x = (float) (coordinates[0] + radius * Math.cos(angle));
            float outer_y = (float) (coordinates[1] + radius * Math.sin(angle));
            coordinates[count++] = outer_x;
            coordinates[count++] = outer_y;
            coordinates[count++] = dZ;
        }
        return coordinates;
    }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.Route;
    }

    @Override
    public void draw(RenderParameter renderParameter) {
        // Nothing is drawn until setRouteModel has built parts and both circles.
        if (isDraw && partList != null && start != null && end != null) {
            long currentTime = System.currentTimeMillis();
            float dxT = 0;
            // Within each 500 ms cycle the offset grows linearly from 0 to 2*depth, one dash plus
            // one gap. For example, with depth 0.05 and 250 ms elapsed, dxT is 0.05. At 2*depth
            // the pattern looks the same as at 0, so the loop shows no jump.
            long dtT = currentTime - previousTime;
            float dtTotol = 500f;
            if (dtT > dtTotol) {
                previousTime = currentTime;
            } else {
                float dt = 2 * depth;
                float percentDist = (dt * dtT / (dtTotol));
                dxT = percentDist;
            }
            // START CIRCLE
            float[] mMVPMatrix = new float[16];
            Matrix.setIdentityM(mMVPMatrix, 0);
            Matrix.multiplyMM(mMVPMatrix, 0, renderParameter.mvpMatrix, 0, mMVPMatrix, 0);
            // Scaling by 1/scale around the circle's own centre cancels the zoom, so the marker
            // keeps a fixed size on screen.
            Matrix.translateM(mMVPMatrix, 0, start.center.getX(), start.center.getY(), 0);
            Matrix.scaleM(mMVPMatrix, 0, 1 / renderParameter.scale, 1 / renderParameter.scale, 1f);
            Matrix.translateM(mMVPMatrix, 0, -start.center.getX(), -start.center.getY(), 0);
            start.circleGLDrawObject.draw(mMVPMatrix);
            // END CIRCLE
            mMVPMatrix = new float[16];
            Matrix.setIdentityM(mMVPMatrix, 0);
            Matrix.multiplyMM(mMVPMatrix, 0, renderParameter.mvpMatrix, 0, mMVPMatrix, 0);
            Matrix.translateM(mMVPMatrix, 0, end.center.getX(), end.center.getY(), 0);
            Matrix.scaleM(mMVPMatrix, 0, 1 / renderParameter.scale, 1 / renderParameter.scale, 1f);
            Matrix.translateM(mMVPMatrix, 0, -end.center.getX(), -end.center.getY(), 0);
            end.circleGLDrawObject.draw(mMVPMatrix);
            // Draw route
            for (RouteDrawObject segment : partList) {
                mMVPMatrix = new float[16];
                Matrix.setIdentityM(mMVPMatrix, 0);
                // Rotating into the leg's frame, shifting along x and rotating back moves the
                // piece along its leg direction. The sign follows the leg direction. rotateM takes
                // degrees.
                Matrix.translateM(mMVPMatrix, 0, segment.center.getX(), segment.center.getY(), 0);
                Matrix.rotateM(mMVPMatrix, 0, segment.angle, 0.0f, 0.0f, 1.0f);
                Matrix.translateM(mMVPMatrix, 0, -segment.center.getX(), -segment.center.getY(), 0);
                Matrix.translateM(mMVPMatrix, 0, segment.rightToLeft ? dxT : -dxT, 0f, 0);
                Matrix.translateM(mMVPMatrix, 0, segment.center.getX(), segment.center.getY(), 0);
                Matrix.rotateM(mMVPMatrix, 0, -segment.angle, 0.0f, 0.0f, 1.0f);
                Matrix.translateM(mMVPMatrix, 0, -segment.center.getX(), -segment.center.getY(), 0);
                // Applied as projection*view*model*local, so the slide happens in model space.
                Matrix.multiplyMM(mMVPMatrix, 0, renderParameter.mModel, 0, mMVPMatrix, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, renderParameter.mViewMatrix, 0, mMVPMatrix, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, renderParameter.mProjectionMatrix, 0, mMVPMatrix, 0);
                segment.routeSegmentGLDrawObject.draw(mMVPMatrix);
            }
            // On the first frame previousScale is -1, so dtScale keeps its static value.
            if (previousScale > 0) {
                dtScale = Math.abs(previousScale - renderParameter.scale);
            }
            previousScale = renderParameter.scale;
            GLConstants.renderScale = renderParameter.scale;
            // A nonzero scale change rebuilds the whole route in this frame with a new depth.
            if (dtScale > 0f) {
                GLConstants.renderDtScale = dtScale;
                setRouteModel(routeModule);
            }
        }
    }

    /**
     * center is the pivot draw scales the circle around.
     */
    class RouteStartEndDrawObject {
        NodeModel center;
        CircleGLDrawObject circleGLDrawObject;

        public RouteStartEndDrawObject(float[] coordinates, float[] colors, NodeModel center) {
            this.center = center;
            this.circleGLDrawObject = new CircleGLDrawObject(coordinates, colors);
        }
    }

    /**
     * One object per leg. Its vertices use 3 components each (x, y, z).
     */
    class RouteDrawObject {
        NodeModel center;
        float angle;
        RouteSegmentGLDrawObject routeSegmentGLDrawObject;
        boolean rightToLeft = true;

        public RouteDrawObject(float[] coordinates, float[] colors, float angle, NodeModel center, boolean rightToLeft) {
            this.center = center;
            this.rightToLeft = rightToLeft;
            this.routeSegmentGLDrawObject = new RouteSegmentGLDrawObject(3, coordinates, colors);
            this.angle = angle;
        }
    }


}
