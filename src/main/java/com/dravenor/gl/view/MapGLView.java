/*
 * Hosts an OpenGL ES 2.0 map surface that turns touch gestures, location updates and device
 * headings into calls on a GLRendererMap. Most renderer changes are wrapped in queueEvent so they
 * run on the GL thread. View-side state stays on the UI thread: the route and pointer flags and
 * the MyLocationMonitor mode. A touch goes first to a GestureDetector and, only when that does not
 * claim it, to a MultitouchGestureDetector whose MultiTouchListener calls back through IGLV. A
 * Timer re-centres the map on the pointer while a route exists, and the monitor mode decides
 * whether device rotation turns the pointer or the map.
 */
package com.dravenor.gl.view;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dravenor.gl.GLRendererMap;
import com.dravenor.gl.gestures.MultitouchGestureDetector;
import com.dravenor.gl.model.EndPointObject;
import com.dravenor.gl.utils.ObjectModelTransform;
import com.dravenor.gl.utils.RenderConfig;
import com.dravenor.gl.utils.SensorUtil;
import com.dravenor.gl.view.drawmodel.Metadata;
import com.dravenor.gl.view.enums.MyLocationMonitor;
import com.dravenor.gl.view.interfaces.IGLV;
import com.dravenor.gl.view.interfaces.IMapGLView;
import com.dravenor.gl.view.interfaces.IOnMapMonitorChangeListener;
import com.dravenor.gl.view.interfaces.OnFloorReadyToChangesListener;
import com.dravenor.gl.view.interfaces.OnItemClickListener;
import com.dravenor.gl.view.interfaces.OnMapRotateListener;
import com.dravenor.gl.view.overlay.FacilityOverlay;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.RouteModule;

import java.util.Timer;
import java.util.TimerTask;

public class MapGLView extends GLSurfaceView implements IMapGLView, IGLV {
    /**
     * Interactive GLES 20 view.
     **/
    private GLRendererMap mglRendererMap;
    private Context context;
    /**
     * Set by buildRoute. It decides whether the re-centre timer schedules its task and whether
     * onResume turns pointer following back on.
     */
    private Boolean isRouteExist = false;
    /**
     * Becomes true on the first setPosition and false in clearLocation. It gates the re-centring
     * and sensor start in onResume and listenForDeviceRotationChanged.
     */
    private Boolean isMyPointerExist = false;
    /**
     * Read once from the floor model at construction. When false, sensors are never listened to
     * and activeMapRotationBaseOnDeviceRotation does nothing.
     */
    private Boolean isHavePointerToNorth = false;
    private SensorUtil sensorUtil;
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener;
    /**
     * Screen size in pixels from resource metrics; MultiTouchListener divides finger distances by
     * these to classify a gesture.
     */
    private Integer dispWidthPixels = 0;
    private Integer dispHeightPixels = 0;
    private Boolean isReadyToExceptEvents = false;
    private MultitouchGestureDetector mMultitouchGestureDetector;
    private MultiTouchListener multiTouchListener;
    private IOnMapMonitorChangeListener mOnMapMonitorChangeListener = null;
    /**
     * Set on ACTION_DOWN and cleared by any scroll, second finger or scale begin, so ACTION_UP
     * hit-tests only a plain tap.
     */
    private Boolean isClick = false;
    private MyLocationMonitor mMyLocationMonitor;
    /**
     * Non-null only while a re-centre task may be pending; every path that cancels it also nulls
     * it, except resetTimerConnectToMyPointer, which replaces it.
     */
    private Timer timerConnectToMyPointer = null;
    /**
     * Set by highLightFacility and consumed by the next drawFacility on the GL thread, which
     * resets it to -1.
     */
    private int facilityId = -1;

    /**
     * The context must be an Activity, because it is cast to one below to reach the window
     * manager.
     */
    public MapGLView(Context context, RenderConfig renderConfig) {
        super(context);
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dispWidthPixels = dm.widthPixels;
        dispHeightPixels = dm.heightPixels;

        sensorUtil = new SensorUtil(context);

        mMyLocationMonitor = MyLocationMonitor.NONE;
        isHavePointerToNorth = renderConfig.floorModel.isSetAngleToNorth();
        // The renderer gets this view's queueEvent as a method reference, so it can schedule its
        // own work onto the GL thread.
        mglRendererMap = new GLRendererMap(context, renderConfig, this::queueEvent);

        gestureListener = new GestureListener(this);
        gestureDetector = new GestureDetector(context, gestureListener, null, true);


        multiTouchListener = new MultiTouchListener(this);
        mMultitouchGestureDetector = new MultitouchGestureDetector(context, multiTouchListener);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ((Activity) context)
                .getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);


        // GLSurfaceView requires the client version to be set before setRenderer, which also
        // starts the GL thread.
        setEGLContextClientVersion(2);
        setRenderer(mglRendererMap);
        setWillNotDraw(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissTimerConnectToMyLocation();
        resetListenerForDeviseRotation();
        mglRendererMap.unCheckLocationMapToMyPointer();

    }

    @Override
    public void setRenderConfig(RenderConfig renderConfig) {
        mglRendererMap.setRenderConfig(renderConfig);
    }

    @Override
    public void setVisibleLayout(OverlayType type, boolean visible) {
        mglRendererMap.setOverlayVisibility(type, visible);
    }

    @Override
    public GLRendererMap getGLRenderer() {
        return mglRendererMap;
    }

    @Override
    public void drawPortals(FloorModel floorModel) {
        queueEvent(() -> mglRendererMap.updatePortalsOverlay(floorModel));
    }

    @Override
    public void drawFloorWalls(FloorModel floorModel) {
        queueEvent(() -> mglRendererMap.updateFloorWalls(floorModel));
    }

    @Override
    public void drawFacility(FloorModel floorModel) {
        queueEvent(() -> {
            mglRendererMap.updateFacilityOverlay(floorModel, facilityId);
            facilityId = -1;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRouteExist) {
            mglRendererMap.checkLocationMapToMyPointer();
        }
        if (isMyPointerExist) {
            scrollToMyPosition();
            listenForDeviceRotationChanged();
        }
    }

    @Override
    public MyLocationMonitor getMyLocationMonitor() {
        return mMyLocationMonitor;
    }

    @Override
    public void setMyLocationMonitor(MyLocationMonitor monitorRotatePosition) {
        this.mMyLocationMonitor = monitorRotatePosition;
    }

    @Override
    public GLRendererMap getGlRendererMap() {
        return mglRendererMap;
    }

    @Override
    public int getDisplayHeightPixels() {
        return dispHeightPixels;

    }

    @Override
    public int getDisplayWidthPixels() {
        return dispWidthPixels;
    }

    @Override
    public IOnMapMonitorChangeListener getOnMapMonitorChangeListener() {
        return this.mOnMapMonitorChangeListener;
    }

    @Override
    public void setOnMapMonitorChangeListener(IOnMapMonitorChangeListener listener) {
        this.mOnMapMonitorChangeListener = listener;
    }


    @Override
    public void increaseCameraY(float valueIncrease) {
        mglRendererMap.rotateCameraY(valueIncrease);
    }

    @Override
    public void setIsClick(boolean click) {
        this.isClick = click;
    }

    @Override
    public MultitouchGestureDetector getMultitouchGestureDetector() {
        return mMultitouchGestureDetector;
    }

    @Override
    public boolean onScroll(float distanceX, float distanceY) {
        isClick = false;
        resetMapRotationBaseOnDeviceRotation();
        float distX = distanceX / (getWidth());
        float distY = distanceY / (getHeight());
        queueEvent(() -> mglRendererMap.setScroll(-distX, distY));
        return true;
    }

    @Override
    public void scrollToFacility(Float x1, Float y1, Long facilityId) {
        queueEvent(() -> {
        float[] pointInModel = ObjectModelTransform.normalizePoint(x1, y1,
                    getGlRendererMap().getRenderConfig().floorModel.getWidth(), getGlRendererMap().getRenderConfig().floorModel.getHeight());
            getGlRendererMap().scaleScrollToFacility( facilityId);
    });
    }

    @Override
    public void scrollToEndPoint(Float x, Float y) {
        queueEvent(() -> {
            float scale = 8;

            float[] pointInModel = ObjectModelTransform.normalizePoint(x, y,
                    getGlRendererMap().getRenderConfig().floorModel.getWidth(), getGlRendererMap().getRenderConfig().floorModel.getHeight());
            getGlRendererMap().scrollTo(pointInModel[0], pointInModel[1]);
            getGlRendererMap().scaleTo(scale, 300, null);
        });
    }

    @Override
    public void scrollToProduct(Float x, Float y, Long facilityId) {
        queueEvent(() -> {
        float[] pointInModel = ObjectModelTransform.normalizePoint(x, y,
                    getGlRendererMap().getRenderConfig().floorModel.getWidth(), getGlRendererMap().getRenderConfig().floorModel.getHeight());
        getGlRendererMap().scaleScrollToFacilityProduct(pointInModel[0], pointInModel[1], facilityId);
    });
    }

    @Override
    public void showEndPoint(EndPointObject endPointObject) {
        queueEvent(() -> getGlRendererMap().showEndPointObject(endPointObject));
    }

    @Override
    public void removeEndPoint(EndPointObject endPointObject) {
        queueEvent(() -> getGlRendererMap().removeEndPointObject(endPointObject));
    }

    @Override
    public void highLightFacility(int facilityID) {
        this.facilityId = facilityID;
        Log.e("TAG", "highLightFacility!!!!!!!!!! ----------->: +  " + facilityID);
        queueEvent(() -> getGlRendererMap().highLightFacility(facilityID));
    }

    @Override
    public void setPosition(float x, float y, float radius) {
        queueEvent(() -> getGlRendererMap().setPointerPosition(x, y, radius));
        boolean isFirst = !isMyPointerExist;
        isMyPointerExist = true;
        if (isFirst) {
            scrollToMyPosition();
            listenForDeviceRotationChanged();
        }
    }

    @Override
    public void clearLocation() {
        isMyPointerExist = false;
        resetListenerForDeviseRotation();
        queueEvent(() -> getGlRendererMap().setPointerPosition(-1F, -1F, 0F));
    }

    @Override
    public void resetAngle() {
        queueEvent(() -> getGlRendererMap().resetAngle());
    }

    @Override
    public void reset() {
        getGlRendererMap().resetModelTransform();
    }

    @Override
    public void buildRoute(RouteModule route) {
        isRouteExist = route != null;
        if (!isRouteExist) {
            getGlRendererMap().unCheckLocationMapToMyPointer();
            dismissTimerConnectToMyLocation();
        }
        queueEvent(() -> getGlRendererMap().changeRouteModel(route));
    }

    @Override
    public void setOnMapRotateListener(OnMapRotateListener mOnMapRotateListener) {
        getGlRendererMap().setOnMapRotateListener(mOnMapRotateListener);
    }

    @Override
    public Boolean onScroll(Float distanceX, Float distanceY) {
        isClick = false;
        resetMapRotationBaseOnDeviceRotation();
        float distX = distanceX / (getWidth());
        float distY = distanceY / (getHeight());
        queueEvent(() -> mglRendererMap.setScroll(-distX, distY));
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean consumed = true;
        final int action = event.getActionMasked();
        final boolean normalGestureDetectorProcessed = gestureDetector.onTouchEvent(event);
        final boolean isGestureFromUser = normalGestureDetectorProcessed;
        if (!isGestureFromUser) {
            try {
                mMultitouchGestureDetector.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // ignore it
            }
        }

        // DOWN cancels a pending re-centre and starts a possible tap. POINTER_DOWN and POINTER_UP
        // clear the renderer's touches and the multitouch mode and return false, and so does UP.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dismissTimerConnectToMyLocation();
                isClick = true;

                consumed = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                Log.i("action", "ACTION_POINTER_UP ");
                queueEvent(() -> mglRendererMap.resetTouches());
                multiTouchListener.reset();
                consumed = false;
                break;

            case MotionEvent.ACTION_UP:
                Log.i("action", "ACTION_UP ");
                queueEvent(() -> mglRendererMap.resetTouches());
                multiTouchListener.reset();

                // The tap is hit-tested only when no scroll or second finger intervened and a
                // listener is set. The coordinates are copied first because the MotionEvent may be
                // recycled before the queued task runs.
                if (isClick && onItemClick != null) {
                    float x = event.getX();
                    float y = event.getY();
                    queueEvent(() -> {
                        // The hit test runs on the GL thread; anything touching the view or the
                        // listener is sent back to the UI thread with post.
                        Metadata metadata = mglRendererMap.onTouch(x, y);
                        if (metadata != null) {
                            post(this::resetMapRotationBaseOnDeviceRotation);

                            // A cluster tap animates to the cluster centre and zooms to the
                            // cluster's scale. The scale callback runs the metadata's follow-up
                            // task and returns false, and the item listener is not called.
                            if (metadata.getType() == Metadata.MetadataType.CLUSTER) {
                                FacilityOverlay.Cluster cluster = (FacilityOverlay.Cluster) metadata.getTag();
                                float[] center = metadata.getCenter();
                                mglRendererMap.scrollToAnimated(center[0], center[1]);
                                mglRendererMap.scaleTo(cluster.getScaleToBroke(), 300, msg -> {
                                    Runnable run = metadata.getToDoAfter();
                                    run.run();
                                    return false;
                                });
                            } else {
                                if (metadata.getType() != Metadata.MetadataType.NONE && metadata != null) {
                                    metadata.getCenter();

                                    // A facility tap also queues a separate renderer zoom onto
                                    // that facility before the listener is notified.
                                    if (metadata.getType() == Metadata.MetadataType.FACILITY) {
                                        scrollToFacility(metadata.getCenter()[0], metadata.getCenter()[1], (long) metadata.getId());
                                    }
                                    if (metadata.getType() == Metadata.MetadataType.SPACE) {
                                        Log.wtf("Metadata.MetadataType.SPACE", "onTouchEvent: " + metadata.getId());
                                    }
                                    // The click listener is called on the UI thread with the hit
                                    // metadata.
                                    post(() -> onItemClick.onClickItem(metadata));
                                }
                            }
                        }
                    });
                }
                consumed = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dismissTimerConnectToMyLocation();
                isClick = false;
                queueEvent(() -> mglRendererMap.resetTouches());
                multiTouchListener.reset();
                consumed = false;
                break;
        }
        return consumed;
    }

    @Override
    public void scrollToMyPosition() {
        resetTimerConnectToMyPointer();
        queueEvent(() -> mglRendererMap.scrollMyPointerAnimate());
    }

    @Override
    public void increaseCameraY(Float valueIncrease) {
        mglRendererMap.rotateCameraY(valueIncrease);
    }

    @Override
    public void resetRotationToNorth() {
        // Runs on the GL thread, so the mode is read and written there. From
        // MONITOR_ROTATE_POSITION it first snaps to the pointer and then falls through to the
        // animated scroll. Both cases end in MONITOR_ROTATE_POSITION with the pointer not fixed to
        // north, and the listener is told on the UI thread. With NONE, only the map rotation
        // happens.
        queueEvent(() -> {
            mglRendererMap.rotateMapAnimatedToCurrentCenter();
            switch (this.mMyLocationMonitor) {
                case MONITOR_ROTATE_POSITION:
                    mglRendererMap.scrollMyPointer();
                    // falls through
                case MONITOR_ROTATE_MAP:
                    mglRendererMap.scrollMyPointerAnimate();
                    mglRendererMap.setMyPointerToNorth(false);
                    mMyLocationMonitor = MyLocationMonitor.MONITOR_ROTATE_POSITION;
                    post(() -> {
                        mOnMapMonitorChangeListener.onChangesMonitor(mMyLocationMonitor);
                    });
                    break;
            }
        });
    }

    @Override
    public void setOnFloorReadyToChangesListener(OnFloorReadyToChangesListener listener) {
        mglRendererMap.setOnFloorReadyToChangesListener(listener);
    }

    @Override
    public void resetListenerForDeviseRotation() {
        sensorUtil.resetListenerRotation();
    }

    @Override
    public void listenForDeviceRotationChanged() {
        if (isMyPointerExist && isHavePointerToNorth)
            sensorUtil.listenerSensors(angel -> {
                queueEvent(() -> {
                    if (mMyLocationMonitor == MyLocationMonitor.MONITOR_ROTATE_POSITION
                            || mMyLocationMonitor == MyLocationMonitor.NONE) {
                        mglRendererMap.rotateMyPoint(angel);
                    } else if (mMyLocationMonitor == MyLocationMonitor.MONITOR_ROTATE_MAP) {
                        mglRendererMap.rotateMyMapAnimated(angel);
                    }
                });
            });
    }

    @Override
    public void resetMapRotationBaseOnDeviceRotation() {
            mMyLocationMonitor = MyLocationMonitor.NONE;
            mOnMapMonitorChangeListener.onMapChangesUserMove();
        mglRendererMap.unCheckLocationMapToMyPointer();
    }

    @Override
    public void activeMyPositionRotating() {
            queueEvent(() -> {
                mglRendererMap.setMyPointerToNorth(false);
                mglRendererMap.scrollMyPointerAnimate();
                mglRendererMap.checkLocationMapToMyPointer();
            });
        if (mMyLocationMonitor == MyLocationMonitor.MONITOR_ROTATE_MAP) {
            queueEvent(() -> {
                mglRendererMap.rotateMapAnimatedToCurrentCenter();
            });
        }
        mMyLocationMonitor = MyLocationMonitor.MONITOR_ROTATE_POSITION;
        post(() -> {
            mOnMapMonitorChangeListener.onChangesMonitor(mMyLocationMonitor);
        });
    }

    @Override
    public float[] getCenterPoint() {
        return mglRendererMap.getCenterPointInModel();
    }

    @Override
    public void activeMapRotationBaseOnDeviceRotation() {
        if (isHavePointerToNorth) {
            mMyLocationMonitor = MyLocationMonitor.MONITOR_ROTATE_MAP;
            queueEvent(() -> {
                mglRendererMap.setMyPointerToNorth(true);
                mglRendererMap.scrollMyPointer();
                mglRendererMap.checkLocationMapToMyPointer();
            });
            post(() -> {
                mOnMapMonitorChangeListener.onChangesMonitor(mMyLocationMonitor);
            });
        }
    }

    @Override
    public void dismissTimerConnectToMyLocation() {
        if (timerConnectToMyPointer != null) {
            timerConnectToMyPointer.cancel();
            timerConnectToMyPointer = null;
        }
    }

    @Override
    public void resetTimerConnectToMyPointer() {
        // Cancels any earlier timer, so at most one re-centre task is pending.
        if (timerConnectToMyPointer != null)
            timerConnectToMyPointer.cancel();
        // A timer is always created, but the task is scheduled only while a route exists. Five
        // seconds after the last manual centring it follows the pointer again. The task hands its
        // renderer work to the GL thread through queueEvent.
        timerConnectToMyPointer = new Timer();
        if (isRouteExist) {
            timerConnectToMyPointer.schedule(new TimerTask() {
                @Override
                public void run() {
                    queueEvent(() -> {
                        mglRendererMap.scrollMyPointerAnimate();
                        mglRendererMap.checkLocationMapToMyPointer();
                    });
                }
            }, 5_000);
        }
    }


    /**
     * When null, ACTION_UP skips hit testing entirely.
     */
    private OnItemClickListener onItemClick;

    @Override
    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

}
