/*
 * Draws a floor map through GLSurfaceView.Renderer. The constructor sets up a TransformUtil for
 * pan, zoom and rotation, and an OverlayManager with a fixed draw order. onSurfaceCreated sets GL
 * state and the camera and builds the overlays, and onSurfaceChanged sets the projection. Each
 * onDrawFrame first applies any config handed over by setRenderConfig, then builds the model
 * matrix from the TransformUtil state and passes the derived matrices to every overlay in a
 * RenderParameter. The remaining public methods forward to those two helpers, and the touch and
 * center queries reuse the matrices of the last drawn frame.
 */
package com.dravenor.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.example.pavel.openglmap.R;
import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.model.Ray;
import com.dravenor.gl.utils.GLUtil;
import com.dravenor.gl.utils.OverlayManager;
import com.dravenor.gl.utils.RenderConfig;
import com.dravenor.gl.utils.TextureUtil;
import com.dravenor.gl.utils.TouchUtil;
import com.dravenor.gl.utils.TransformUtil;
import com.dravenor.gl.view.drawmodel.Metadata;
import com.dravenor.gl.view.drawmodel.RayModel;
import com.dravenor.gl.view.interfaces.OnFloorReadyToChangesListener;
import com.dravenor.gl.view.interfaces.OnMapRotateListener;
import com.dravenor.gl.view.overlay.EndPointOverlay;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.interfaces.GLQueueEventListener;
import com.dravenor.gl.view.overlay.interfaces.IBaseOverlay;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.Perimeter;
import com.dravenor.net.model.RouteModule;
import com.dravenor.net.model.WallModel;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.jetbrains.annotations.Nullable;

public class GLRendererMap implements GLSurfaceView.Renderer {

    /**
     * These matrices are rebuilt on every onDrawFrame, so onTouch, getCenterPointInModel,
     * rotateMapAnimatedToCurrentCenter and setScaleRotate all work with the values from the most
     * recent frame.
     */
    private final float[] mMVPMatrix = new float[16];
    private final float[] mVPMatrix = new float[16];
    private final float[] mMPMatrix = new float[16];
    private final float[] mMVMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    /**
     * Reset to identity each frame, then rotate, translate and scale are multiplied on the left,
     * giving scale * translate * rotate.
     */
    private float[] mModelMatrix = new float[16];

    private OverlayManager overlayUtil;
    private TransformUtil transformUtil;
    private RenderConfig renderConfig;
    /**
     * A config waiting to be applied, written under the renderer's lock by setRenderConfig and
     * taken and cleared in onDrawFrame; null means nothing is pending.
     */
    private RenderConfig updateRenderConfig;

    private RayModel rayModel;

    private float[] baseColor;
    /**
     * Set when the surface is created or resized and in resetModelTransform, and cleared only
     * after the floor listener has been called, so it stays true for as long as no listener is
     * set.
     */
    private boolean onViewChanged;

    private OnFloorReadyToChangesListener onFloorReadyToChangesListener;

    public GLRendererMap(Context context, RenderConfig renderConfig,
                         GLQueueEventListener glQueueEventListener) {
        this.renderConfig = renderConfig;
        // An angle to north is used only when its absolute value is below 360, otherwise 0 is
        // used; for example -90 is kept and 400 becomes 0.
        transformUtil = new TransformUtil(renderConfig.is3DModel,
                Math.abs(renderConfig.floorModel.getAngelToNorth()) < 360.0f ? renderConfig.floorModel.getAngelToNorth() : 0.0f);
        transformUtil.setStartScaleView(2.0f);
        // The cap is the reciprocal of a slightly enlarged wall height: a height of 3 gives 1 /
        // 3.0016, about 0.333. The added .001 keeps the divisor above zero for a zero height,
        // which yields a cap of 1000.
        transformUtil.setMaxScaleFacility(1.0f / (renderConfig.floorModel.getWallHeight() * 1.0002f + .001f));
        baseColor = TextureUtil.convertIntColorToGlColor(ContextCompat.getColor(context, R.color.world_color_bg));

        overlayUtil = new OverlayManager(context, renderConfig, glQueueEventListener);

        // Overlays are drawn in this list's order, with the Center overlay added only in selection
        // mode; because blending is enabled, the order affects how translucent overlays combine.
        List<OverlayType> drawOrder = new ArrayList<>();
        drawOrder.add(OverlayType.Scene);
        drawOrder.add(OverlayType.FloorGround);
        drawOrder.add(OverlayType.EndPoint);
        drawOrder.add(OverlayType.Route);
        drawOrder.add(OverlayType.Department);
        drawOrder.add(OverlayType.Portal);
        drawOrder.add(OverlayType.MyPointer);
        drawOrder.add(OverlayType.FloorWalls);
        drawOrder.add(OverlayType.Placement);
        if (renderConfig.isSelectionMode) {
            drawOrder.add(OverlayType.Center);
        }
        overlayUtil.setDrawOrder(drawOrder);

    }

    public void showEndPointObject(EndPointObject endPointObject) {
        overlayUtil.showEndpointObject(endPointObject);
    }


    public EndPointOverlay getEndPointOverlay() {
        return overlayUtil.getEndPointOverlay();
    }

    public void setOnMapRotateListener(OnMapRotateListener onMapRotateListener) {
        this.transformUtil.setOnMapRotateListener(onMapRotateListener);
    }

    public void setOverlayVisibility(OverlayType overlayType, boolean isShow) {
        overlayUtil.setOverlayVisibility(overlayType, isShow);
    }


    public void highLightFacility(int facilityId) {
        overlayUtil.highLightFacility(facilityId);
    }

    public void setOnFloorReadyToChangesListener(OnFloorReadyToChangesListener onFloorReadyToChangesListener) {
        this.onFloorReadyToChangesListener = onFloorReadyToChangesListener;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Set the background frame color
        GLES20.glClearColor(baseColor[0], baseColor[1], baseColor[2], baseColor[3]);
        // Face culling is enabled only for 3D models; onDrawFrame switches it on or off again
        // whenever a new config arrives.
        if (renderConfig.is3DModel)
            GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        TextureUtil.destroy();
        // Set the camera position (View matrix)
        float z = transformUtil.getStartScaleView();
        // The camera sits on the z axis at the start scale view distance (2.0, set in the
        // constructor), looks at the origin and has +y as up.
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, z, 0f, 0f, 0f, 0f, 1f, 0f);
        transformUtil.moveMatrixToEyePosition(mViewMatrix);

        // The overlays are built here, after the GL state and view matrix are set, because this
        // callback runs once the GL context exists.
        overlayUtil.buildOverlays();
        rayModel = new RayModel();
        // Forces the next frame to notify the floor listener and recompute the minimum scale.
        onViewChanged = true;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        transformUtil.setWidth(width);
        transformUtil.setHeight(height);
        // The frustum spans -ratio..ratio horizontally and -1..1 vertically, with near 1 and far
        // 15000; a 1080x1920 surface gives a ratio of 0.5625.
        float ratio = (float) width / height;
        transformUtil.setRatio(ratio);
        float left = -ratio;
        float right = ratio;
        float bottom = -1;
        float top = 1;
        float near = 1;
        float far = 15000.0f;
        Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);
        onViewChanged = true;
    }

    public void setPointerPosition(float latitude, float longitude, float accuracy) {
        overlayUtil.setMyPointerPosition(latitude, longitude, accuracy);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // The pending config is swapped out under the lock and the rebuild happens outside it, so
        // setRenderConfig never waits on overlay building. Only the latest config set before this
        // frame is applied.
        RenderConfig pendingConfig;
        synchronized (this) {
            pendingConfig = updateRenderConfig;
            updateRenderConfig = null;
        }
        if (pendingConfig != null) {
            renderConfig = pendingConfig;
            // The overlays are updated and rebuilt here on the render thread, where GL calls are
            // valid, rather than in setRenderConfig.
            overlayUtil.update(renderConfig);
            overlayUtil.buildOverlays();
            if (renderConfig.is3DModel)
                GLES20.glEnable(GLES20.GL_CULL_FACE);
            else
                GLES20.glDisable(GLES20.GL_CULL_FACE);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Animations advance before the transform getters are read, so this frame draws the
        // updated pose.
        transformUtil.drawAnimation();

        Matrix.setIdentityM(mModelMatrix, 0);

        Matrix.multiplyMM(mModelMatrix, 0, transformUtil.getRotate(), 0, mModelMatrix, 0);
        Matrix.multiplyMM(mModelMatrix, 0, transformUtil.getTranslate(), 0, mModelMatrix, 0);
        Matrix.multiplyMM(mModelMatrix, 0, transformUtil.getmScale(), 0, mModelMatrix, 0);

        // MP is projection times model without the view; the pointer-rotation and scale-rotate
        // methods use it.
        Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);
        Matrix.multiplyMM(mMPMatrix, 0, mProjectionMatrix, 0, mModelMatrix, 0);
        // The frustum is refreshed from the projection and model-view matrices and handed to the
        // overlays through the render parameter.
        transformUtil.getFrustum().update(mProjectionMatrix, mMVMatrix);

        RenderParameter renderParameter = new RenderParameter();
        renderParameter.angle = transformUtil.getAngle();
        // Angles are converted from degrees to radians, for example 90 degrees gives about 1.5708.
        renderParameter.angleRad = (float) (renderParameter.angle * (Math.PI / 180));
        renderParameter.scale = transformUtil.getScale();
        renderParameter.x = transformUtil.getX();
        renderParameter.y = transformUtil.getY();
        renderParameter.eyeY = transformUtil.getRotateEyeY();
        renderParameter.eyeYRad = (float) (renderParameter.eyeY * (Math.PI / 180));
        renderParameter.widthGLView = transformUtil.getWidth();
        renderParameter.frustum = transformUtil.getFrustum();
        // Scale mode also counts as active while any animation is running, not only during a scale
        // gesture.
        renderParameter.inScaleMode = transformUtil.isInScaleMode() || transformUtil.isAnimationActive();
        renderParameter.mvpMatrix = mMVPMatrix;
        renderParameter.mModel = mModelMatrix;
        renderParameter.mProjectionMatrix = mProjectionMatrix;
        renderParameter.mViewMatrix = mViewMatrix;

        // Every overlay draws before any postDraw runs, so each postDraw pass sees the complete
        // frame.
        for (IBaseOverlay overlay : overlayUtil.getDrawOverlays()) {
            overlay.draw(renderParameter);
        }

        for (IBaseOverlay overlay : overlayUtil.getDrawOverlays()) {
            overlay.postDraw(renderParameter);
        }

        // Runs once per view change and only when a listener is set. After notifying, it fits the
        // view to the scene bounds; scaleScrollToPoints also animates the scale and scrolls, and
        // its result becomes the minimum scale.
        if (onViewChanged && onFloorReadyToChangesListener != null) {
            onFloorReadyToChangesListener.OnFloorReadyForChanges();
            onViewChanged = false;
            float scale = scaleScrollToPoints(overlayUtil.getSceneOverlay().getLeftTop(),
                    overlayUtil.getSceneOverlay().getRightBottom());
            transformUtil.setMinScale(scale);
        }
    }

    /**
     * The overlay always receives the route, including null. The view is then fitted to the first
     * and last nodes only, so intermediate nodes outside that box are not considered.
     */
    public void changeRouteModel(RouteModule routeModel) {
        overlayUtil.changeRouteModel(routeModel);
        if (routeModel != null && !routeModel.getNodeModels().isEmpty()) {
            NodeModel first = routeModel.getNodeModels().get(0);
            NodeModel last = routeModel.getNodeModels().get(routeModel.getNodeModels().size() - 1);
            scaleScrollToPoints(first, last);
        }
    }

    /**
     * The screen point is turned into GL coordinates and unprojected at two depths with the last
     * frame's MVP matrix. The first depth shrinks in proportion to the current scale.
     */
    public Metadata onTouch(final float x, final float y) {
        final float[] tmpRay = transformUtil.simpleTouch2GLCoordinate(x, y);
        final float delta = -0.000001f * transformUtil.getScale();
        float[] rayP0 = TouchUtil.getTouchRay(tmpRay[0], tmpRay[1], delta, mMVPMatrix);
        float[] rayP1 = TouchUtil.getTouchRay(tmpRay[0], tmpRay[1], 0.11f, mMVPMatrix);
        rayModel.moveIntersectionLineEndPoint(rayP0, rayP1);

        Ray ray = new Ray();
        ray.point = new NodeModel(rayP0[0], rayP0[1], rayP0[2]);
        ray.point2 = new NodeModel(rayP1[0], rayP1[1], rayP1[2]);
        ray.vector = new float[3];
        // The direction vector runs from the second unprojected point toward the first.
        ray.vector[0] = rayP0[0] - rayP1[0];
        ray.vector[1] = rayP0[1] - rayP1[1];
        ray.vector[2] = rayP0[2] - rayP1[2];

        return overlayUtil.onTouchWithRay(ray, mModelMatrix, mViewMatrix, mProjectionMatrix);
    }

    /**
     * Returns the model point under the screen center if it lies inside any floor perimeter,
     * otherwise null. The perimeter polygon is built from the first node of each wall, and the
     * first perimeter that contains the point wins.
     */
    public float[] getCenterPointInModel() {
        final float[] tmpRay = transformUtil.simpleTouch2GLCoordinate(
                transformUtil.getWidth() / 2.0f, transformUtil.getHeight() / 2.0f);
        final float delta = 0.0002f * transformUtil.getScale();
        float[] rayP0 = TouchUtil.getTouchRay(tmpRay[0], tmpRay[1], delta, mMVPMatrix);
        if (renderConfig.floorModel.getPerimeters() != null)
            for (Perimeter perimeter : renderConfig.floorModel.getPerimeters()) {
                List<NodeModel> nodeModels = new ArrayList<>();
                for (WallModel wallModel : perimeter.wallModels) {
                    nodeModels.add(wallModel.getNodeModels().get(0));
                }
                // The inside test uses only x and y; z is ignored.
                if (GLUtil.pnpoly(nodeModels, rayP0[0], rayP0[1])) {
                    return rayP0;
                }
            }
        return null;
    }

    public void scrollMyPointer() {
        float[] coordinate = overlayUtil.getMyPointerOverlayPosition();
        // The position array may hold fewer than two values, in which case no scroll happens.
        if (coordinate.length >= 2)
            transformUtil.scrollTo(coordinate[0], coordinate[1]);
    }

    public void scrollMyPointerAnimate() {
        float[] coordinate = overlayUtil.getMyPointerOverlayPosition();
        if (coordinate.length >= 2)
            transformUtil.scrollToAnimate(coordinate[0], coordinate[1]);
    }

    /**
     * The floor's angle to north is subtracted when it is set; a rotation of 90 with a north angle
     * of 30 gives a pointer angle of 60.
     */
    public void rotateMyPoint(float rotation) {
        overlayUtil.setMyPointerAngle(rotation -
                (renderConfig.floorModel.isSetAngleToNorth() ? renderConfig.floorModel.getAngelToNorth() : 0.0f));
    }

    public void setMyPointerToNorth(boolean flag) {
        overlayUtil.setMyPointerToNorth(flag);
    }

    public void rotateMyMapAnimated(float angle) {
        // The map rotates about the pointer position, taking the same north correction as
        // rotateMyPoint and 500 as the last argument.
        float[] coordinate = overlayUtil.getMyPointerOverlayPosition();
        transformUtil.animateRotateMapOnCenterPoint(
                angle -
                        (renderConfig.floorModel.isSetAngleToNorth() ? renderConfig.floorModel.getAngelToNorth() : 0.0f),
                coordinate, 500);
    }

    public void rotateMapAnimatedToCurrentCenter() {
        // The origin is unprojected at depth -1 with the model-projection matrix to find the
        // pivot. The target angle is the negated north angle, or 0 when none is set.
        float[] coordinate = TouchUtil.getTouchRay(0.0f, 0.0f, -1.0f, mMPMatrix);
        transformUtil.animateRotateMapOnCenterPoint(
                renderConfig.floorModel.isSetAngleToNorth() ? -renderConfig.floorModel.getAngelToNorth() : 0.0f,
                coordinate);
    }


    public void scrollTo(float dx, float dy) {
        transformUtil.scrollTo(dx, dy);
    }

    public void scrollToAnimated(float x, float y) {
        transformUtil.scrollToAnimate(x, y);
    }

    public void scaleTo(float scale, float delta, @Nullable Handler.Callback callback) {
        transformUtil.scaleModelToAnimated(scale, delta, callback);
    }

    public void scaleSceneTo(float scale) {
        transformUtil.scaleModelTo(scale);
    }

    public void setScroll(float dx, float dy) {
        transformUtil.setScroll(dx, dy);
    }

    public void setScaleRotate(float rotate, float scale, float focusX, float focusY) {
        transformUtil.setScaleRotate(rotate, scale, focusX, focusY, mMPMatrix, mViewMatrix);
    }

    public void scaleScrollToFacility(long faId) {
        NodeModel[] groundRect = overlayUtil.getFacilityGroundRect(faId);
        if (groundRect != null)
            scaleScrollToPoints(groundRect[0], groundRect[1]);
    }

    /**
     * Fits the box spanned by two points. The scale is the start view distance divided by the
     * larger extent: points (0,0) and (4,2) give 2 / 4 = 0.5. Equal points divide by zero, giving
     * infinity, which the cap below clamps.
     */
    public float scaleScrollToPoints(NodeModel p1, NodeModel p2) {
        NodeModel center = p1.sub(p2);
        float w = Math.abs(p1.getX() - p2.getX());
        float h = Math.abs(p1.getY() - p2.getY());
        float scale = transformUtil.getStartScaleView() / (w > h ? w : h);
        if (scale > transformUtil.getMaxScaleFacility()) scale = transformUtil.getMaxScaleFacility();

        // The animated scale starts before the scroll, with 100 as the delta and no completion
        // callback.
        scaleTo(scale, 100.0f, null);
        scrollTo(center.x, center.y);
        return scale;
    }

    /**
     * Unlike scaleScrollToPoints, this method uses only the width multiplied by the wall height
     * and applies no cap. A width of 2 and a wall height of 3 give 2 / 6, about 0.333. The scroll
     * runs before the scale here.
     */
    public void scaleScrollToFacilityProduct(float x, float y, long faId) {
        NodeModel[] groundRect = overlayUtil.getFacilityGroundRect(faId);
        if (groundRect != null) {
            float w = Math.abs(groundRect[0].getX() - groundRect[1].getX());
            float scale = transformUtil.getStartScaleView() /
                    (w * renderConfig.floorModel.getWallHeight());
            scrollTo(x, y);
            scaleTo(scale, 300.0f, null);
        }
    }

    public void resetTouches() {
        transformUtil.resetTouches();
    }

    public void resetAngle() {
        transformUtil.resetAngle();
    }

    public void resetScroll() {
        transformUtil.resetScroll();
    }

    public void resetModelTransform() {
        // Marks the view as changed so the next frame notifies the listener and refits the minimum
        // scale.
        onViewChanged = true;
        transformUtil.resetModelTransform();
    }

    public void rotateCameraY(float step) {
        transformUtil.rotateCameraY(step, mViewMatrix);
    }

    public void checkLocationMapToMyPointer() {
        // Each pointer update scrolls the map only while no animation is running, so following the
        // pointer does not interrupt animated moves.
        overlayUtil.checkLocationMapToMyPointer((x, y, z) -> {
            if (!transformUtil.isAnimationActive()) transformUtil.scrollTo(x, y);
        });
    }

    public void unCheckLocationMapToMyPointer() {
        overlayUtil.unCheckLocationMapToMyPointer();
    }

    public void removeEndPointObject(@Nullable EndPointObject endPointObject) {
        overlayUtil.hideEndpointObject(endPointObject);
    }

    /**
     * Returns the config currently applied, not one still waiting in setRenderConfig.
     */
    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    /**
     * Only records the config; it takes effect at the next frame, and a later call before that
     * frame replaces it.
     */
    public void setRenderConfig(RenderConfig renderConfig) {
        synchronized (this) {
            this.updateRenderConfig = renderConfig;
        }
    }

    /**
     * Both the stored config and the overlay receive the new floor, the config as a clone. An id
     * of -1 skips focusing and highlighting.
     */
    public void updateFacilityOverlay(FloorModel floorModel, int faID) {
        renderConfig.floorModel = floorModel.clone();
        overlayUtil.updateFacilityOverlay(floorModel);
        if (faID != -1) {
            scaleScrollToFacility(faID);
            highLightFacility(faID);
        }
    }

    /**
     * Keeps a clone of the floor in the current config and refreshes the portal overlay with the
     * given model.
     */
    public void updatePortalsOverlay(FloorModel floorModel) {
        renderConfig.floorModel = floorModel.clone();
        overlayUtil.updatePortalsOverlay(floorModel);
    }

    /**
     * Keeps a clone of the floor in the current config and rebuilds the wall overlay from the
     * given model.
     */
    public void updateFloorWalls(FloorModel floorModel) {
        renderConfig.floorModel = floorModel.clone();
        overlayUtil.updateFloorWallsOverlay(floorModel);
    }
}
