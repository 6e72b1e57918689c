/*
 * Stand-in for the listener of the poly2tri fork the map library was built against. It takes the
 * place of poly2tri-core 0.1.2's interface of the same name (classes compiled here come first on
 * the class path). That fork's listener carries an id (setId) and receives the unit as a
 * Triangulate. poly2tri-core's TriangulationProcess still calls the Triangulatable form, which the
 * default method below hands on as a Triangulate.
 */
package org.poly2tri.triangulation;

public interface TriangulationProcessListener {

    /**
     * Lets one listener class tell apart the units it was registered for.
     */
    void setId(long id);

    void triangulationEvent(TriangulationProcessEvent event, Triangulate unit);

    /**
     * Called by poly2tri-core's TriangulationProcess on its worker thread.
     */
    default void triangulationEvent(TriangulationProcessEvent event, Triangulatable unit) {
        triangulationEvent(event, new Triangulate(unit));
    }
}
