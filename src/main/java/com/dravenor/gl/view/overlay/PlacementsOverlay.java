/*
 * Turns each placement outline on a floor into coloured wall geometry and a triangulated fill at
 * the placement's height, draws both, and hit-tests touch rays against them. The constructor runs
 * buildPlacementWall. That method uses the static buildCoordinates and connectCoordinates helpers
 * to pack interleaved vertex data into a direct buffer for GLDrawWallsObject. It also feeds the
 * deduplicated outline to a poly2tri DTSweep triangulation, whose listener fills the floor draw
 * object and stores the triangles. placementsModels, drawingFloor and triangleFloorNodesMap are
 * keyed by placement id and are read later by onTouch and draw.
 */
package com.dravenor.gl.view.overlay;

import android.content.Context;

import com.dravenor.gl.model.Ray;
import com.dravenor.gl.model.WallViewModel;
import com.dravenor.gl.model.function.WallLinearFunction;
import com.dravenor.gl.utils.GLUtil;
import com.dravenor.gl.utils.TextureUtil;
import com.dravenor.gl.view.drawmodel.GLDrawWallsObject;
import com.dravenor.gl.view.drawmodel.Metadata;
import com.dravenor.gl.view.drawmodel.SimpleGLDrawObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.FacilityModel;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.PlacementsModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;
import org.poly2tri.triangulation.Triangulate;
import org.poly2tri.triangulation.TriangulationAlgorithm;
import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.TriangulationProcess;
import org.poly2tri.triangulation.TriangulationProcessEvent;
import org.poly2tri.triangulation.TriangulationProcessListener;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;

public class PlacementsOverlay  extends BaseOverlay{
    public static final Random RANDOM = new Random();
    private FloorModel floorModel;
    SimpleGLDrawObject simpleGLDrawObjectLast;
    /**
     * Floor fill per placement id; each entry starts with a one-float placeholder and receives its
     * triangle vertices when triangulation reports Done.
     */
    private Map<Long, SimpleGLDrawObject> drawingFloor = new HashMap<Long, SimpleGLDrawObject>();
    /**
     * Placements with a non-empty outline, keyed by id; a later placement with the same id
     * replaces the earlier one. The triangulation listener and onTouch both read from it.
     */
    private Map<Long, PlacementsModel> placementsModels = new HashMap<Long, PlacementsModel>();
    /**
     * Triangles of each placement's fill, keyed by the id cast to int, used for floor hit-testing
     * in onTouch.
     */
    private Map<Integer, List<DelaunayTriangle>> triangleFloorNodesMap = new HashMap<Integer, List<DelaunayTriangle>>();
    /**
     * One wall mesh per placement, in build order.
     */
    private List<GLDrawWallsObject> wallsModels = new ArrayList<GLDrawWallsObject>();
    private static final String TAG = PlacementsOverlay.class.getSimpleName();

    public PlacementsOverlay(Context context, FloorModel floorModel) {
        this.floorModel = floorModel;
        // All geometry is built up front, so the overlay can draw as soon as it is constructed.
        buildPlacementWall(context, this.floorModel);
        float[] color = new float[]{1f, 0f, 0f, 1f};
        float[] vertexData2 = new float[1];
        this.simpleGLDrawObjectLast = new SimpleGLDrawObject(3, vertexData2, color, null);
    }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.Placement;
    }

    /**
     * Concatenates the arrays in order and skips null entries: a first pass sums lengths so the
     * result is sized exactly, and a second pass copies. For {{1,2}, null, {3}} it returns
     * {1,2,3}; an empty or all-null input yields an empty array.
     */
    public static float[] connectCoordinates(float[][] coordinatesObjects) {
        int coordinatesLength = 0;
        for (int i = 0; i < coordinatesObjects.length; i++) {
            if (coordinatesObjects[i] != null)
                coordinatesLength += coordinatesObjects[i].length;
        }
        float[] coordinatesConnected = new float[coordinatesLength];
        int counter = 0;
        for (int i = 0; i < coordinatesObjects.length; i++) {
            float[] coordinatesObject = coordinatesObjects[i];
            if (coordinatesObject != null) {
                for (int j = 0; j < coordinatesObject.length; j++) {
                    coordinatesConnected[counter++] = coordinatesObject[j];
                }
            }
        }
        return coordinatesConnected;
    }

    /**
     * Builds a closed ring of walls from the outline and returns their vertices interleaved as the
     * 6 floats from getWallNodesWithNormal3D followed by 4 colour floats, a 10-float stride. The
     * list must be non-empty because get(0) is read first.
     */
    public static float[] buildCoordinates(List<NodeModel> list, float wallHeight, float depth, float[] color, float deltaWallError) {
        //Create wall top poligon by wall nodes
        NodeModel nodeModelFirst = list.get(0);
        NodeModel nodeModelPrev = null;
        WallLinearFunction wallLinearFunction = null;
        List<WallLinearFunction> wallModels = new ArrayList<WallLinearFunction>();
        // Consecutive equal nodes are skipped because nodeModelPrev only advances when the node
        // differs, so no wall is created between repeated points.
        for (NodeModel nodeModel : list) {
            if (nodeModelPrev == null) {
                nodeModelPrev = nodeModel;
                continue;
            }
            if (!nodeModelPrev.equals(nodeModel)) {
                //Create top wall poligon
                NodeModel nodeModelStart = nodeModelPrev;
                NodeModel nodeModelEnd = nodeModel;
                wallLinearFunction = WallLinearFunction.create(nodeModelStart, nodeModelEnd, depth, -1f, wallHeight, deltaWallError);
                wallModels.add(wallLinearFunction);
                nodeModelPrev = nodeModel;
            }
        }
        //connect end and start wall nodes
        wallLinearFunction = WallLinearFunction.create(nodeModelPrev, nodeModelFirst, depth, -1f, wallHeight, deltaWallError);
        wallModels.add(wallLinearFunction);
        List<WallViewModel> wallViewModels = new ArrayList<WallViewModel>();
        for (WallLinearFunction item : wallModels) {
            wallViewModels.add(new WallViewModel(item));
        }
        float[][] coordinates = new float[wallViewModels.size()][];
        int offsetCoordinates = 0;
        for (int j = 0; j < wallViewModels.size(); j++) {
            WallViewModel wallViewModel = wallViewModels.get(j);
            float[] nodes = wallViewModel.getWallNodesWithNormal3D();
            // Room for every 6-float vertex plus its colour: for 12 floats (2 vertices) and a
            // 4-component colour this is 2 * 4 + 12 = 20.
            int length = nodes.length / 6 * color.length + nodes.length;
            offsetCoordinates += length;
            float[] objectStride = new float[length];
            int offsetObjectStride = 0;
            // Each vertex's 6 floats are followed by the first four colour components, giving the
            // 10-float stride that the vertex count coordinates.length / 10 relies on in
            // buildPlacementWall.
            for (int i = 0; i < nodes.length / 6; i++) {
                for (int k = 0; k < 6; k++) {
                    objectStride[offsetObjectStride++] = nodes[i * 6 + k];
                }
                for (int k = 0; k < 4; k++) {
                    objectStride[offsetObjectStride++] = color[k];
                }
            }
            coordinates[j] = objectStride;
        }
        int counter = 0;
        // offsetCoordinates holds the summed per-wall lengths, so the flattened array is filled
        // exactly.
        float[] coordinatesAll = new float[offsetCoordinates];
        for (int i = 0; i < coordinates.length; i++) {
            for (int j = 0; j < coordinates[i].length; j++) {
                coordinatesAll[counter++] = coordinates[i][j];
            }
        }
        return coordinatesAll;
    }

    private void buildPlacementWall(Context context, FloorModel floorModel) {
        // Facilities without a list are skipped; the inner checks likewise skip empty placement
        // lists and placements with no outline, since buildCoordinates reads the first node
        // unconditionally.
        if (floorModel.getFacility() != null) {
            List<FacilityModel> facilityModelList = floorModel.getFacility();
            for (FacilityModel facilityModel : facilityModelList) {
                if (facilityModel.getPlacements() != null && !facilityModel.getPlacements().isEmpty()) {
                    List<PlacementsModel> placementsModels = facilityModel.getPlacements();
                    for (PlacementsModel placementsModel : placementsModels) {
                        if(placementsModel.getPlacementsPointList() == null || placementsModel.getPlacementsPointList().isEmpty()){
                            continue;
                        }
                        // Registered before triangulating because the listener looks the placement
                        // up by id to read its outline and height.
                        this.placementsModels.put((long) placementsModel.getId(), placementsModel);
                        // Only slot 0 is filled; connectCoordinates skips the remaining nulls, so
                        // the result equals that single wall array.
                        float[][] coordinatesAll = new float[placementsModel.getPlacementsPointList().size()][];
                        int facilityWallObjectsOffset = 0;

                        float[] color = TextureUtil.convertHexToGlColor(placementsModel.getColor());
                        // Walls use depth 0.0001 and no error margin, and rise to the placement's
                        // height.
                        coordinatesAll[facilityWallObjectsOffset++] = buildCoordinates(placementsModel.getPlacementsPointList(), placementsModel.getHeight(), 0.0001f, color, 0f);
                        float[] coordinates = connectCoordinates(coordinatesAll);
                        // OpenGL reads vertex data from a direct buffer in native byte order, at 4
                        // bytes per float.
                        ByteBuffer bb = ByteBuffer.allocateDirect(coordinates.length * 4);
                        bb.order(ByteOrder.nativeOrder());
                        FloatBuffer objectDataBuffer = bb.asFloatBuffer();
                        objectDataBuffer.put(coordinates);
                        // Vertex count from the 10-float stride: a 200-float array gives 20
                        // vertices.
                        GLDrawWallsObject wall = new GLDrawWallsObject(context, coordinates.length / 10, objectDataBuffer);
                        wallsModels.add(wall);
                        // Placeholder geometry that the triangulation listener replaces through
                        // setNodes.
                        SimpleGLDrawObject drawObject = new SimpleGLDrawObject(3, new float[1], color, null);
                        this.drawingFloor.put((long) placementsModel.getId(), drawObject);
                        TriangulationProcessListener listener = new TriangulationProcessListener() {
                            // Placement id this listener reports for, set through setId before
                            // triangulation starts.
                            long id;

                            @Override
                            public void triangulationEvent(TriangulationProcessEvent e, Triangulate unit) {
                                // Only the Done event carries the finished triangles; other events
                                // are ignored.
                                if (e.equals(TriangulationProcessEvent.Done)) {
                                    int offset = 0;
                                    List<DelaunayTriangle> triangleList = new ArrayList<DelaunayTriangle>();
                                    // Each triangle contributes 3 points of x, y and z, so 9
                                    // floats; every z is the placement height, which puts the fill
                                    // level with the wall tops.
                                    float[] nodes = new float[unit.getTriangles().size() * 9];
                                    PlacementsModel currentPlacement = PlacementsOverlay.this.placementsModels.get(id);
                                    for (DelaunayTriangle delaunayTriangle : unit.getTriangles()) {
                                        for (TriangulationPoint point : delaunayTriangle.points) {
                                            if (!GLUtil.pnpoly(currentPlacement.getPlacementsPointList(), point.getX(), point.getY())) {
                                                break;
                                            }
                                        }
                                        triangleList.add(delaunayTriangle);
                                        for (TriangulationPoint point : delaunayTriangle.points) {
                                            nodes[offset++] = point.getXf();
                                            nodes[offset++] = point.getYf();
                                            nodes[offset++] = currentPlacement.getHeight();
                                        }
                                    }
                                    // Stored under the id cast to int, matching the map's key
                                    // type.
                                    triangleFloorNodesMap.put((int) id, triangleList);//Save triangle nodes
                                    drawingFloor.get(id).setNodes(nodes);
                                }
                            }

                            @Override
                            public void setId(long id) {
                                this.id = id;
                            }
                        };
                        listener.setId(placementsModel.getId());
                        // DTSweep is poly2tri's sweep-line constrained Delaunay triangulation.
                        TriangulationProcess process = new TriangulationProcess(TriangulationAlgorithm.DTSweep);
                        process.addListener(listener);
                        List<PolygonPoint> points = new ArrayList<PolygonPoint>();
                        NodeModel nodeModelPrevious = null;
                        // Consecutive duplicate points are dropped, as is done for the walls, so
                        // the polygon has no zero-length edges.
                        for (NodeModel nodeModel : placementsModel.getPlacementsPointList()) {
                            if(nodeModelPrevious != null && nodeModelPrevious.equals(nodeModel)){
                                continue;
                            }
                            points.add(new PolygonPoint(nodeModel.getX(), nodeModel.getY()));
                            nodeModelPrevious = nodeModel;
                        }
                        Polygon polygon = new Polygon(points);
                        //Triangulation all fload model
                        process.triangulate(polygon);
                    }
                }
            }
        }
    }

    /**
     * Hit-tests the ray against each placement in turn: side walls first, then the closing wall,
     * then the fill triangles. The first hit returns SPACE metadata with the placement id and a
     * five-float array; no hit returns null. Placements are visited in HashMap order, so with
     * overlapping placements the one reported is whichever comes first, not necessarily the
     * nearest.
     */
    public Metadata onTouch(Ray ray) {
        TestIntersect.Vector3 r1 = new TestIntersect.Vector3(ray.point.x, ray.point.y, ray.point.z);
        TestIntersect.Vector3 r2 = new TestIntersect.Vector3(ray.point2.x, ray.point2.y, ray.point2.z);
        for (PlacementsModel placementsModel : placementsModels.values()) {
            float wallHeight = placementsModel.getHeight();
            boolean isShowRay = false;
            for (int i = 0; i < placementsModel.getPlacementsPointList().size() - 1; i++) {
                // Each wall face is given by the top of point i, the top of point i+1 and point i
                // at its own z.
                TestIntersect.Vector3 s1 = new TestIntersect.Vector3(placementsModel.getPlacementsPointList().get(i).x, placementsModel.getPlacementsPointList().get(i).y, wallHeight);
                TestIntersect.Vector3 s2 = new TestIntersect.Vector3(placementsModel.getPlacementsPointList().get(i + 1).x, placementsModel.getPlacementsPointList().get(i + 1).y, wallHeight);
                TestIntersect.Vector3 s3 = new TestIntersect.Vector3(placementsModel.getPlacementsPointList().get(i).x, placementsModel.getPlacementsPointList().get(i).y, placementsModel.getPlacementsPointList().get(i).z);
                if (isShowRay || TestIntersect.intersectRayWithSquare(r1, r2, s1, s2, s3)) {
                    isShowRay = true;
                }
                if (TestIntersect.intersectRayWithSquare(r1, r2, s1, s2, s3)) {
                    return new Metadata(placementsModel.getId(), Metadata.MetadataType.SPACE, new float[5]);
                }
            }
            int size = placementsModel.getPlacementsPointList().size();
            // The closing wall from the last point back to the first needs at least three points;
            // with two, the loop already covered the only edge.
            if (size > 2) {
                TestIntersect.Vector3 s1 = new TestIntersect.Vector3(placementsModel.getPlacementsPointList().get(0).x, placementsModel.getPlacementsPointList().get(0).y, wallHeight);
                TestIntersect.Vector3 s2 = new TestIntersect.Vector3(placementsModel.getPlacementsPointList().get(size - 1).x, placementsModel.getPlacementsPointList().get(size - 1).y, wallHeight);
                TestIntersect.Vector3 s3 = new TestIntersect.Vector3(placementsModel.getPlacementsPointList().get(0).x, placementsModel.getPlacementsPointList().get(0).y, placementsModel.getPlacementsPointList().get(0).z);
                if (isShowRay || TestIntersect.intersectRayWithSquare(r1, r2, s1, s2, s3)) {
                    isShowRay = true;
                }
                if (TestIntersect.intersectRayWithSquare(r1, r2, s1, s2, s3)) {
                    return new Metadata(placementsModel.getId(), Metadata.MetadataType.SPACE, new float[5]);
                }
            }
            if(triangleFloorNodesMap.containsKey(placementsModel.getId())) {
                List<DelaunayTriangle> listTriangle = triangleFloorNodesMap.get(placementsModel.getId());
                for (DelaunayTriangle triangleFloorNode : listTriangle) {
                    // Triangle points are passed in reverse order, at the placement height where
                    // the fill is drawn.
                    TestIntersect.Vector3 s3 = new TestIntersect.Vector3(triangleFloorNode.points[0].getXf(), triangleFloorNode.points[0].getYf(), wallHeight);
                    TestIntersect.Vector3 s2 = new TestIntersect.Vector3(triangleFloorNode.points[1].getXf(), triangleFloorNode.points[1].getYf(), wallHeight);
                    TestIntersect.Vector3 s1 = new TestIntersect.Vector3(triangleFloorNode.points[2].getXf(), triangleFloorNode.points[2].getYf(), wallHeight);
                    if (isShowRay || TestIntersect.intersectRayAndTriangle(r1, r2, s1, s2, s3)) {
                        isShowRay = true;
                    }
                    if (TestIntersect.intersectRayAndTriangle(r1, r2, s1, s2, s3)) {
                        return new Metadata(placementsModel.getId(), Metadata.MetadataType.SPACE, new float[5]);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void draw(RenderParameter parameter) {
        // Walls are drawn before floor fills; a fill whose triangulation never finished still
        // holds its one-float placeholder.
        if (wallsModels != null && !wallsModels.isEmpty()) {
            for (GLDrawWallsObject wallsModel : wallsModels) {
                if(wallsModel != null) {
                    wallsModel.draw(parameter);
                }
            }
        }
        if (drawingFloor != null) {
            for (SimpleGLDrawObject simpleGLDrawObject : drawingFloor.values()) {
                simpleGLDrawObject.draw(parameter);
            }
        }
    }
}
