/*
 * Turns a facility outline into one interleaved vertex buffer and draws it. buildCoordinates
 * chains the outline nodes into a closed ring of walls, passes them with the doors to
 * FloorWallsOverlay for door splitting and intersection, then emits x, y, z plus an RGBA colour
 * for each kept vertex while skipping door ranges. connectCoordinates concatenates such arrays,
 * and the constructor hands the buffer to a GLDrawObject. getDoorWall maps each wall to the doors
 * whose first vertex fits it best.
 */
package com.dravenor.gl.view.overlay;

import com.dravenor.gl.model.WallViewModel;
import com.dravenor.gl.model.function.WallLinearFunction;
import com.dravenor.gl.view.drawmodel.GLDrawObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.DoorModel;
import com.dravenor.net.model.NodeModel;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FacilityWallsOverlay draws the walls of a facility
 *
 */
public class FacilityWallsOverlay extends BaseOverlay {

    GLDrawObject wall;

    /**
     * @param coordinatesAll interleaved vertex and color data
     */
    public FacilityWallsOverlay(float[] coordinatesAll) {
        // The buffer is expected in the layout buildCoordinates produces, seven floats per vertex.
        wall = new GLDrawObject(7, coordinatesAll);
    }

    /**
     * Joins the non-null coordinate arrays into one array.
     */
    public static float[] connectCoordinates(float[][] node3dPoints) {
        // Two passes: the first sizes the result from the non-null rows, the second copies them in
        // row order; e.g. rows of length 7, null and 14 give a 21-float array.
        int length = 0;
        int i, j;
        for (i = 0; i < node3dPoints.length; i++) {
            if (node3dPoints[i] != null) {
                length += node3dPoints[i].length;
            }
        }

        float[] coordinatesAll = new float[length];
        int index = 0;
        for (i = 0; i < node3dPoints.length; i++) {
            float[] coordinates = node3dPoints[i];
            if (coordinates != null)
                for (j = 0; j < coordinates.length; j++) {
                    coordinatesAll[index++] = coordinates[j];
                }
        }
        return coordinatesAll;
    }

    /**
     * Builds the walls of the polygon, splits them by doors and returns
     * their vertices interleaved with the given color.
     */
    public static float[] buildCoordinates(List<NodeModel> nodeModel, List<DoorModel> doorModels, float wallHeight, float wallScale, float[] colors, float deltaWallError) {

        // An empty node list throws here; the first node is kept to close the ring at the end.
        NodeModel nodeModelFirst = nodeModel.get(0);
        NodeModel nodeModelPrev = null;
        List<WallLinearFunction> wallModels = new ArrayList<>();
        for (NodeModel is :
                nodeModel) {
            if (nodeModelPrev == null) {
                //first node
                nodeModelPrev = is;
                continue;
            }

            // A node equal to the previous one is skipped, so nodes A, A, B, C give walls A–B and
            // B–C, then the closing wall C–A.
            if (!nodeModelPrev.equals(is)) {
                //another node
                NodeModel startWall = nodeModelPrev;
                NodeModel endWall = is;
                WallLinearFunction wallLinearFunction = WallLinearFunction.create(startWall, endWall, wallScale, -1, wallHeight, deltaWallError);
                wallModels.add(wallLinearFunction);
                nodeModelPrev = is;
            }
        }
        // The closing wall from the last kept node back to the first is added without any equality
        // check.
        wallModels.add(WallLinearFunction.create(nodeModelPrev, nodeModelFirst, wallScale, -1, wallHeight, deltaWallError));

        // Split walls by door. Create a wall list (between wall joints and door)
        List<WallViewModel> wallViewModels = FloorWallsOverlay.buildWallsWithDoors(doorModels, wallModels, wallHeight);
        // Find intersections
        FloorWallsOverlay.findWallsIntersections(wallViewModels);

        // Each wall gets its own interleaved array, and length totals their sizes for the final
        // concatenation.
        float[][] coordinateWalls = new float[wallViewModels.size()][];
        int length = 0;
        int i, j;

        for (i = 0; i < wallViewModels.size(); i++) {
            WallViewModel wallViewModel = wallViewModels.get(i);

            float[] wallNodes = wallViewModel.getWallNodes3D();
            // wallNodes holds x, y, z per vertex, so a 108-float array holds 36 vertices.
            int sizeVertex = (wallNodes.length / 3);

            // With a four-value colors array each vertex takes 3 + 4 = 7 floats; e.g. 36 vertices
            // need 252.
            int totalGLCoordinate = wallNodes.length + colors.length * sizeVertex;
            float[] color = {0f, 0f, 0f, 0f};
            length += totalGLCoordinate;
            float[] wallColors3D = new float[totalGLCoordinate];

            int index = 0;

            int numberObject = 1;
            // Vertices are read in blocks of 36. sizeVertexs counts whole blocks, and numberObject
            // is the 1-based block being read.
            int sizeVertexs = (sizeVertex / 36);
            for (j = 0; j < sizeVertex; j++) {

                // Skipped offsets within a block are 6–11 in every block, 18–23 only when there is
                // exactly one block, and 24–29 in every block except the last when there are
                // several. E.g. in block 1, j from 6 to 11 meets j ≥ 36 − 30 and j + 1 ≤ 36 − 24.
                if ((sizeVertexs == 1 && j >= numberObject * 36 - 18 && j + 1 <= numberObject * 36 - 12)//for door
                        || (j >= numberObject * 36 - 30 && j + 1 <= numberObject * 36 - 24)
                        || (sizeVertexs > 1 && numberObject != sizeVertexs && // for wall with 2 door
                        j >= numberObject * 36 - 12 && j + 1 <= numberObject * 36 - 6)) {

                    if ((j + 1) % 36 == 0)
                        numberObject++;
                    continue;//pass when draw door
                } else {

                    // Copies x, y, z of vertex j, then the first four colour values, so every kept
                    // vertex gets the same RGBA.
                    for (int k = 0; k < 3; ) {
                        wallColors3D[index++] = wallNodes[j * 3 + k++];
                    }

                    for (int k = 0; k < 4; k++) {
                        wallColors3D[index++] = colors[k];
                    }

                    // Moves to the next block after its 36th vertex; e.g. j = 35 moves
                    // numberObject from 1 to 2.
                    if ((j + 1) % 36 == 0)
                        numberObject++;
                }
            }

            coordinateWalls[i] = wallColors3D;
        }

        // The per-wall arrays are joined in wall order; the total size counts each full per-wall
        // array.
        float[] coordinatesAll = new float[length];

        int index = 0;
        for (i = 0; i < coordinateWalls.length; i++) {
            for (j = 0; j < coordinateWalls[i].length; j++) {
                coordinatesAll[index++] = coordinateWalls[i][j];
            }
        }

        return coordinatesAll;
    }

    /**
     * For each wall, lists the doors whose first vertex lies on it, where the error is the
     * distance from that vertex to its corrected point on the wall's line. A door that fits
     * several walls ends up only under the wall with the smallest error. Every wall gets an entry,
     * which is empty when doorModels is null or no door matches.
     */
    public static Map<WallLinearFunction, List<DoorModel>> getDoorWall(List<WallLinearFunction> wallModel, List<DoorModel> doorModels) {
        Map<WallLinearFunction, List<DoorModel>> doorModelWallLinearFunctionMap = new HashMap<>();
        Map<DoorModel, Map.Entry<WallLinearFunction, Double>> mapDoorModelMapError = new HashMap<>();

        for (WallLinearFunction wallLinearFunction : wallModel) {
            List<DoorModel> linearList = new ArrayList<>();
            if (doorModels != null) {
                for (DoorModel door : doorModels) {
                    NodeModel nodeModel = door.getVertex().get(0);
                    if (wallLinearFunction.isPointOnLine(nodeModel.getX(), nodeModel.getY())) {

                        NodeModel nodeModeDoorCorrect = wallLinearFunction.correctNodeToLineFn(nodeModel);
                        double error = WallLinearFunction.getDistanceToSegment(nodeModel, nodeModeDoorCorrect);
                        if (mapDoorModelMapError.containsKey(door)) {
                            // Ties keep the earlier wall; a later wall takes the door only with a
                            // strictly smaller error.
                            if (!(error < mapDoorModelMapError.get(door).getValue())) { // compare door base on error
                                continue;
                            }
                            // The earlier wall's list is already in the result map, because each
                            // list is stored when the loop over its wall ends.
                            doorModelWallLinearFunctionMap.get(mapDoorModelMapError.get(door).getKey()).remove(door);
                        }
                        mapDoorModelMapError.put(door, new AbstractMap.SimpleEntry<>(wallLinearFunction, error));
                        linearList.add(door);
                    }
                }
            }
            doorModelWallLinearFunctionMap.put(wallLinearFunction, linearList);
        }

        return doorModelWallLinearFunctionMap;
    }

    @Override
    public void draw(RenderParameter renderParameter) {
        wall.draw(renderParameter);
    }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.Department;
    }

}
