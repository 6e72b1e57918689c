/*
 * Builds render arrays for a wall that contains door segments, each with its own linear function
 * alongside the main wall function. The 3D getters put each door segment's array first and the
 * main wall's array last. They use the same order for plain nodes, nodes with normals and colours,
 * so entries line up across the three arrays. The 2D getter emits only the first two door
 * segments. After the base intersection pass, the main wall's endpoint joint points are copied
 * onto door segments that share an endpoint with it.
 */
package com.dravenor.gl.model;

import com.dravenor.gl.model.function.WallLinearFunction;

import java.util.List;

public class WallWithDoorViewModel extends WallViewModel {

    /**
     * Door segment functions, held as the list passed in. The 3D getters accept any count of them,
     * but getWallNodes2D needs at least two.
     */
    List<WallLinearFunction> doorWalls;

    public WallWithDoorViewModel(WallLinearFunction wallLinearFunction, List<WallLinearFunction> doorWall) {
        super(wallLinearFunction);
        this.doorWalls = doorWall;
    }

    @Override
    public float[] getWallNodesWithNormal3D() {
        float[] coordinateMainWall = wallFunction.getCoordinatesNormalesModel(true);
        // Sized as one main-wall-length block per door plus one block for the main wall. For
        // example, two doors with a 36-float main array give 108 floats.
        float[] coordinates = new float[coordinateMainWall.length * (doorWalls.size() + 1)];

        int arrayPosition = 0;
        for (int i = 0; i < doorWalls.size(); i++) {
            WallLinearFunction doorWall = doorWalls.get(i);
            float[] coordinateDoor1 = doorWall.getCoordinatesNormalesModel(true);

            System.arraycopy(coordinateDoor1, 0, coordinates, arrayPosition, coordinateDoor1.length);
            arrayPosition += coordinateDoor1.length;
        }
        // The main wall goes after all door blocks, the same order used in getWallNodes3D and
        // getWallColor3D, so vertex and colour offsets match.
        System.arraycopy(coordinateMainWall, 0, coordinates, arrayPosition, coordinateMainWall.length);
        return coordinates;
    }

    @Override
    public float[] getWallNodes3D() {
        float[] coordinateMainWall = wallFunction.getCoordinatesModel(true);
        // Same block sizing as the normal-bearing variant, using the main wall's plain coordinate
        // array length.
        float[] coordinates = new float[coordinateMainWall.length * (doorWalls.size() + 1)];

        int arrayPosition = 0;
        for (int i = 0; i < doorWalls.size(); i++) {
            WallLinearFunction doorWall = doorWalls.get(i);
            float[] coordinateDoor1 = doorWall.getCoordinatesModel(true);

            System.arraycopy(coordinateDoor1, 0, coordinates, arrayPosition, coordinateDoor1.length);
            arrayPosition += coordinateDoor1.length;
        }
        System.arraycopy(coordinateMainWall, 0, coordinates, arrayPosition, coordinateMainWall.length);
        return coordinates;
    }


    @Override
    public float[] getWallColor3D() {
        float[] colorMain = wallFunction.getColor(true);
        // Uses the same block layout as the coordinate arrays, so the colour for each vertex sits
        // at the matching offset.
        float[] color = new float[colorMain.length * (doorWalls.size() + 1)];

        int arrayPosition = 0;
        for (int i = 0; i < doorWalls.size(); i++) {
            WallLinearFunction doorWall = doorWalls.get(i);
            float[] coordinateDoor1 = doorWall.getColor(true);

            System.arraycopy(coordinateDoor1, 0, color, arrayPosition, coordinateDoor1.length);
            arrayPosition += coordinateDoor1.length;
        }
        System.arraycopy(colorMain, 0, color, arrayPosition, colorMain.length);
        return color;
    }


    @Override
    public void findPointerIntersection(WallViewModel wallViewModel) {
        super.findPointerIntersection(wallViewModel);
        // Runs after the base pass, so doors pick up whatever joint points that pass leaves on the
        // main wall's endpoints.
        setDoorIntersections();
    }

    @Override
    public float[] getWallNodes2D() {
        // get(1) throws IndexOutOfBoundsException when there are fewer than two doors. Any further
        // doors and the main wall itself are not emitted in 2D.
        float[] coordinateDoor1 = doorWalls.get(0).getCoordinatesModel(false);
        float[] coordinateDoor2 = doorWalls.get(1).getCoordinatesModel(false);
        float[] coordinates = new float[coordinateDoor1.length + coordinateDoor2.length];
        int arrayPosition = 0;
        System.arraycopy(coordinateDoor1, 0, coordinates, arrayPosition, coordinateDoor1.length);
        arrayPosition += coordinateDoor1.length;
        System.arraycopy(coordinateDoor2, 0, coordinates, arrayPosition, coordinateDoor2.length);
        return coordinates;
    }

    // Copies the main wall's left/right joint points onto door segments sharing an endpoint with it.
    public void setDoorIntersections() {
        // The four endpoint pairings are checked in a fixed order, and only the first match is
        // copied for each door. A door sharing no endpoint with the main wall is left unchanged.
        for (WallLinearFunction doorWall : doorWalls) {
            if (wallFunction.getStart().equals(doorWall.getStart())) {
                doorWall.getStart().setLeft(wallFunction.getStart().getLeft());
                doorWall.getStart().setRight(wallFunction.getStart().getRight());
            } else if (wallFunction.getEnd().equals(doorWall.getEnd())) {
                doorWall.getEnd().setLeft(wallFunction.getEnd().getLeft());
                doorWall.getEnd().setRight(wallFunction.getEnd().getRight());
            } else if (wallFunction.getStart().equals(doorWall.getEnd())) {
                doorWall.getEnd().setLeft(wallFunction.getStart().getLeft());
                doorWall.getEnd().setRight(wallFunction.getStart().getRight());
            } else if (wallFunction.getEnd().equals(doorWall.getStart())) {
                doorWall.getStart().setLeft(wallFunction.getEnd().getLeft());
                doorWall.getStart().setRight(wallFunction.getEnd().getRight());
            }
        }
    }

}
