/*
 * Turns a floor's walls into one vertex buffer for wall drawing. Every perimeter and interior wall
 * of type "linear" becomes a WallLinearFunction. buildWallsWithDoors assigns each door to one wall
 * via getDoorWall and splits that wall around the door edges from getWallPartsForDoor, and
 * findWallsIntersections then joins walls whose ends meet. Each wall's vertices are interleaved
 * with a fixed RGBA color, concatenated into a native-order direct FloatBuffer and handed to a
 * GLDrawWallsObject, which draw() renders with blending switched off.
 */
package com.dravenor.gl.view.overlay;

import android.content.Context;
import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravenor.gl.model.WallViewModel;
import com.dravenor.gl.model.WallWithDoorViewModel;
import com.dravenor.gl.model.function.WallLinearFunction;
import com.dravenor.gl.view.drawmodel.GLDrawWallsObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.DoorModel;
import com.dravenor.net.model.FloorModel;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.Perimeter;
import com.dravenor.net.model.WallModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FloorWallsOverlay extends BaseOverlay {

    GLDrawWallsObject wall;

    public FloorWallsOverlay(Context context, FloorModel floorModel){
        init(context,floorModel);
     }

    /**
     * Order matters: doors are assigned and walls split before corners are joined, because
     * findWallsIntersections works on the resulting view models and recomputes door intersections
     * on split walls.
     */
    public void init(Context context, FloorModel floorModel) {
        List<WallLinearFunction> wallModels = new ArrayList<>();
        float wallHeight = floorModel.getWallHeight();
        for (Perimeter perimeter : floorModel.getPerimeters()) {
            for (WallModel wallModel : perimeter.wallModels) {
                WallLinearFunction wallLinearFunction = getWallLinearFunction(wallHeight, wallModel);
                // Walls of any other type give null and are left out, here and in the
                // interior-wall loop below.
                if (wallLinearFunction != null) wallModels.add(wallLinearFunction);
            }
        }
        for (WallModel wallModel : floorModel.getWalls()) {
            WallLinearFunction wallLinearFunction = getWallLinearFunction(wallHeight, wallModel);
            if (wallLinearFunction != null) wallModels.add(wallLinearFunction);
        }
        List<WallViewModel> wallViewModels = buildWallsWithDoors(floorModel.getDoors(), wallModels, wallHeight);
        findWallsIntersections(wallViewModels);


        float[][] coordinates = new float[wallViewModels.size()][];
        int offsetCoordinates = 0;
        float[] color = new float[]{0.1f,0.6f,0.7f,1f};
        for (int wallIndex = 0; wallIndex < wallViewModels.size(); wallIndex++) {
            WallViewModel wallViewModel = wallViewModels.get(wallIndex);
            // Sets the wall base to z = 0 before the vertices are generated from the wall
            // function.
            wallViewModel.getWallFunction().setStartWallZ(0f);
            float[] nodes = wallViewModel.getWallNodesWithNormal3D();
            // The code treats every vertex as six floats and appends four color floats, giving a
            // stride of ten; a wall with 12 vertices turns 72 floats into 120.
            int vertexCount = nodes.length / 6;
            int objectLength = vertexCount * (6+4);
            float objectStride[] = new float[objectLength];
            int offsetObjectStride = 0;
            for (int vertex = 0; vertex < vertexCount; vertex++) {
                for (int component = 0; component < 6; component++) {
                    objectStride[offsetObjectStride++] = nodes[vertex * 6 + component];
                }
                for (int component = 0; component < 4; component++) {
                    objectStride[offsetObjectStride++] = color[component];
                }
            }
            coordinates[wallIndex] = objectStride;
            // Running total of all walls' float counts, used to size the combined array.
            offsetCoordinates += objectLength;
        }

        // Walls are copied back to back in the order of wallViewModels.
        float[] coordinatesAll = new float[offsetCoordinates];
        int coordinatesPosition = 0;
        for (int coordinatesIndex = 0; coordinatesIndex < coordinates.length; coordinatesIndex++) {
            for (int valueIndex = 0; valueIndex < coordinates[coordinatesIndex].length; valueIndex++) {
                coordinatesAll[coordinatesPosition++] = coordinates[coordinatesIndex][valueIndex];
            }
        }
        // Four bytes per float, in native byte order, as a direct buffer that OpenGL can read.
        ByteBuffer bb = ByteBuffer.allocateDirect(coordinatesAll.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer objectDataBuffer = bb.asFloatBuffer();
        objectDataBuffer.put(coordinatesAll);

        // Vertex count is the total float count divided by the stride of ten.
        this.wall = new GLDrawWallsObject(context, coordinatesAll.length/10, objectDataBuffer);
    }

    /**
     * Only "linear" walls yield a function, built from the wall's first two nodes and its depth,
     * with a quarter of the depth as the last argument; other types give null. The node list needs
     * at least two entries.
     */
    @Nullable
    private WallLinearFunction getWallLinearFunction(float wallHeight, WallModel wallModel) {
        WallLinearFunction wallLinearFunction = null;
        NodeModel startWall = wallModel.getNodeModels().get(0);
        NodeModel endWall = wallModel.getNodeModels().get(1);
        if("linear".equals(wallModel.getType())) {
            wallLinearFunction = WallLinearFunction.create(startWall, endWall, wallModel.getDepth(), -1, wallHeight, wallModel.getDepth() / 4);
        }
        return wallLinearFunction;
    }

    /**
     * Every ordered pair of distinct, non-parallel walls is tested, so each pair is visited twice
     * with roles swapped; the start-end check in one direction therefore also covers end-start in
     * the other. Only the first matching case (start-end, start-start, end-end) is applied per
     * pair, and a wall with doors recomputes its door intersections after its corner moves.
     */
    public static void findWallsIntersections(List<WallViewModel> wallViewModels) {
        for (WallViewModel wallViewModelPrevious : wallViewModels) {
            for (WallViewModel wallViewModel : wallViewModels) {
                if(!wallViewModel.equals(wallViewModelPrevious)) {
                    if(!wallViewModel.getWallFunction().isParallel(wallViewModelPrevious.getWallFunction())){
                        // Tolerance for matching endpoints is a tenth of the two depths' sum:
                        // depths 0.2 and 0.3 give 0.05.
                        float deltaError = (wallViewModel.getWallFunction().getDepth()+wallViewModelPrevious.getWallFunction().getDepth())/10 ;

                        if (wallViewModelPrevious.getStartPoint().equalsDelta(wallViewModel.getEndPoint(),deltaError)) {
                            wallViewModelPrevious.findPointerIntersection(wallViewModel);
                            if(wallViewModel instanceof WallWithDoorViewModel){
                                ((WallWithDoorViewModel) wallViewModel).setDoorIntersections();
                            }
                            continue;
                        }
                        if (wallViewModelPrevious.getStartPoint().equalsDelta(wallViewModel.getStartPoint(),deltaError)) {
                            wallViewModelPrevious.findPointerIntersectionStartStart(wallViewModel);
                            if(wallViewModel instanceof WallWithDoorViewModel){
                                ((WallWithDoorViewModel) wallViewModel).setDoorIntersections();
                            }
                            continue;
                        }
                        if (wallViewModelPrevious.getEndPoint().equalsDelta(wallViewModel.getEndPoint(),deltaError)) {
                            wallViewModelPrevious.findPointerIntersectionEndEnd(wallViewModel);
                            if(wallViewModel instanceof WallWithDoorViewModel){
                                ((WallWithDoorViewModel) wallViewModel).setDoorIntersections();
                            }
                            continue;
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds one view model per wall: walls without doors stay plain, walls with doors become a
     * WallWithDoorViewModel holding the pieces between door openings. Output order follows the
     * HashMap from getDoorWall, not the input order.
     */
    @NonNull
    public static List<WallViewModel> buildWallsWithDoors(List<DoorModel> doors, List<WallLinearFunction> wallModels, float wallHeight) {
        List<WallViewModel> wallViewModels = new ArrayList<>();
        Map<WallLinearFunction, List<DoorModel>> wallDoors = getDoorWall(wallModels, doors);
        for (WallLinearFunction wallLinearFunction : wallDoors.keySet()) {
            // The TreeMap sorts door edge points by distance from the wall start, so pieces are
            // cut in order along the wall; two edges at the same distance collapse into one entry.
            Map<Double, NodeModel> doubleNodeModelMap = new TreeMap<>();
            List<DoorModel> doorModels = wallDoors.get(wallLinearFunction);
            for (DoorModel doorModel : doorModels) {
                getWallPartsForDoor(doubleNodeModelMap, doorModel, wallLinearFunction);
            }
            WallViewModel wallViewModel = null;
            if(doubleNodeModelMap.size()>0) {
                List<WallLinearFunction> wallLinearFunctionsDoor = new ArrayList<WallLinearFunction>();
                NodeModel startForWallDoor = wallLinearFunction.getStart().getNodeModelOrigin();
                NodeModel[] values = doubleNodeModelMap.values().toArray(new NodeModel[doubleNodeModelMap.size()]);
                // Points are consumed in pairs: a piece ends at values[i], and the next piece
                // starts at values[i+1]. An unpaired last point (two doors sharing an edge) starts
                // the last piece. For example, door edges at 2 and 3 on a wall of length 10 give
                // pieces 0–2 and 3–10.
                for (int i = 0; i + 1 < values.length; i++) {
                    NodeModel endWallWithDoor = values[i];
                    WallLinearFunction wallLinearFunction1 = WallLinearFunction.create(startForWallDoor, endWallWithDoor, wallLinearFunction.getDepth(), 0, wallHeight, wallLinearFunction.getDepth() / 4);
                    wallLinearFunctionsDoor.add(wallLinearFunction1);
                    i++;
                    startForWallDoor = values[i];
                }
                if (values.length > 1 && values.length % 2 == 1)
                    startForWallDoor = values[values.length - 1];
                WallLinearFunction wallLinearFunction2 = WallLinearFunction.create(startForWallDoor, wallLinearFunction.getEnd().getNodeModelOrigin(), wallLinearFunction.getDepth(), 0, wallHeight, wallLinearFunction.getDepth() / 4);
                wallLinearFunctionsDoor.add(wallLinearFunction2);

                if(wallLinearFunctionsDoor.size()>0) {
                    // The full wall is marked with start level 1 before being wrapped with its
                    // pieces; the pieces themselves were created with level 0.
                    wallLinearFunction.setStartLevel(1);
                    wallViewModel = new WallWithDoorViewModel(wallLinearFunction,wallLinearFunctionsDoor);
                }
            } else{
                wallViewModel = new WallViewModel(wallLinearFunction);
            }
            wallViewModels.add(wallViewModel);
        }
        return wallViewModels;
    }

    /**
     * Adds the two edge points of one door to the map, keyed by distance from the wall start. The
     * door's first vertex is first moved onto the wall line; each edge lies half the door width
     * from it, found with the section formula (S + k*D)/(1 + k) where k = (d - w/2)/(w/2). With
     * start (0,0), end (10,0), door at (5,0) and width 2: d = 5, k = 4, edges at x = 4 and x = 6,
     * keys 4 and 6.
     */
    public static void getWallPartsForDoor(Map<Double, NodeModel> mapDistanceToStartDoorVertex, DoorModel doorModel, WallLinearFunction wallLinearFunction) {
        NodeModel startWall = wallLinearFunction.getStart().getNodeModelOrigin();
        NodeModel endWall = wallLinearFunction.getEnd().getNodeModelOrigin();
        NodeModel nodeModeDoorCorrect = wallLinearFunction.correctNodeToLineFn(doorModel.getVertex().get(0), wallLinearFunction.getDepth());

        NodeModel nodeModelFirst = new NodeModel();
        float distance = WallLinearFunction.getDistanceToSegment(startWall, nodeModeDoorCorrect);
        if(distance !=0) {
            float distance2 = doorModel.getWidth()/2;
            float distance3 = distance-distance2;
            float distanceToDistance = distance3 / distance2;
            float x = (startWall.getX() +nodeModeDoorCorrect.getX()*distanceToDistance)/(1+distanceToDistance);
            float y = (startWall.getY() +nodeModeDoorCorrect.getY()*distanceToDistance)/(1+distanceToDistance);
            nodeModelFirst.setX(x);
            nodeModelFirst.setY(y);


            double distanceToStart = WallLinearFunction.getDistanceToSegment(startWall, nodeModelFirst);
            mapDistanceToStartDoorVertex.put(distanceToStart, nodeModelFirst);
        } else{
            // A door centred exactly on the wall start uses the start node itself at key 0.
            mapDistanceToStartDoorVertex.put(0.0, startWall);
        }

        NodeModel nodeModelSecond = new NodeModel();
        distance = WallLinearFunction.getDistanceToSegment(nodeModeDoorCorrect, endWall);
        if(distance!=0) {
            float distance2 = doorModel.getWidth()/2;
            float distance3 = distance-distance2;
            float distanceToDistance = distance3 / distance2;
            float x = (endWall.getX() +nodeModeDoorCorrect.getX()*distanceToDistance)/(1+distanceToDistance);
            float y = (endWall.getY() +nodeModeDoorCorrect.getY()*distanceToDistance)/(1+distanceToDistance);
            nodeModelSecond.setX(x);
            nodeModelSecond.setY(y);

            // The second edge is also keyed by its distance from the start, not from the end, so
            // both keys share one scale.
            double distanceToStart = WallLinearFunction.getDistanceToSegment(startWall, nodeModelSecond);
            mapDistanceToStartDoorVertex.put(distanceToStart, nodeModelSecond);
        } else{
            // A door centred exactly on the wall end uses the end node, keyed by the wall's total
            // length.
            mapDistanceToStartDoorVertex.put((double)wallLinearFunction.getTotalDistance(), endWall);
        }
    }



    /**
     * Maps every wall to the doors lying on it; walls with no door, or all walls when doorModels
     * is null, get an empty list. A door counts as on a wall when its first vertex passes
     * isPointOnLine within the wall depth.
     */
    public static  Map<WallLinearFunction, List<DoorModel>> getDoorWall(List<WallLinearFunction> walls, List<DoorModel> doorModels) {
        Map<WallLinearFunction, List<DoorModel>> doorModelWallLinearFunctionMap = new HashMap<>();
        Map<DoorModel, Map.Entry<WallLinearFunction,Double>> mapDoorModelMapError = new HashMap<>();
        for (WallLinearFunction linearFunction : walls) {
            List<DoorModel> currentDoors = new ArrayList<>();
            if(doorModels!=null){
                doors:
                for (DoorModel doorModel : doorModels) {
                    NodeModel nodeModelDoor = doorModel.getVertex().get(0);
                    if(linearFunction.isPointOnLine(nodeModelDoor.getX(), nodeModelDoor.getY(), linearFunction.getDepth())) {
                        NodeModel nodeModeDoorCorrect = linearFunction.correctNodeToLineFn(nodeModelDoor,linearFunction.getDepth());
                        // The correction error is how far the door vertex moves when projected
                        // onto this wall; it decides between walls that both claim the door.
                        double doorCorrectionError = WallLinearFunction.getDistanceToSegment(nodeModelDoor, nodeModeDoorCorrect);
                        // If an earlier wall already holds the door, the door moves here only when
                        // this error is strictly smaller; on a tie or a larger error the earlier
                        // wall keeps it. DoorModel is a HashMap key, so this relies on its equals
                        // and hashCode.
                        if(mapDoorModelMapError.containsKey(doorModel)) {
                            if(doorCorrectionError < mapDoorModelMapError.get(doorModel).getValue()){
                                doorModelWallLinearFunctionMap.get(mapDoorModelMapError.get(doorModel).getKey()).remove(doorModel);
                            }else{
                                continue doors;
                            }
                        }
                        mapDoorModelMapError.put(doorModel, new AbstractMap.SimpleEntry<WallLinearFunction,Double>(linearFunction,doorCorrectionError));
                        currentDoors.add(doorModel);
                    }
                }
            }
            doorModelWallLinearFunctionMap.put(linearFunction, currentDoors);
        }
        return doorModelWallLinearFunctionMap;
    }

    @Override
    public void draw(RenderParameter renderParameter) {
            // Blending is off only while walls draw and is switched on afterwards regardless of
            // its earlier state.
            GLES20.glDisable(GLES20.GL_BLEND);
            wall.draw(renderParameter);
            GLES20.glEnable(GLES20.GL_BLEND);
    }
    @Override
    public OverlayType getOverlayType() {
        return OverlayType.FloorWalls;
    }

}
