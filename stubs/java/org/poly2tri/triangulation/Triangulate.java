/*
 * Stand-in for the poly2tri fork the map library was built against, which had a
 * org.poly2tri.triangulation.Triangulate unit type; poly2tri-core 0.1.2 (org.orbisgis) calls it
 * Triangulatable. This wraps the Triangulatable that poly2tri-core triangulated.
 */
package org.poly2tri.triangulation;

import org.poly2tri.triangulation.delaunay.DelaunayTriangle;

import java.util.List;

public class Triangulate {
    private final Triangulatable triangulatable;

    public Triangulate(Triangulatable triangulatable) {
        this.triangulatable = triangulatable;
    }

    /**
     * The triangles poly2tri-core put into the unit; after the Done event they cover its polygon.
     */
    public List<DelaunayTriangle> getTriangles() {
        return triangulatable.getTriangles();
    }
}
