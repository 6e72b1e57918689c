/*
 * Fills a flat floor polygon for one perimeter. It takes the first node of every wall as the
 * outline, drops consecutive repeats, and triangulates the outline with poly2tri's sweep
 * algorithm. When the process reports completion, it writes every triangle as x, y, z floats at
 * the fixed height z into a SimpleGLDrawObject that draw() renders. The outline list is kept so
 * callers can read it back or get its bounding corners.
 */
package com.dravenor.gl.view.overlay;

import com.dravenor.gl.utils.GLUtil;
import com.dravenor.gl.view.drawmodel.SimpleGLDrawObject;
import com.dravenor.gl.view.overlay.enums.OverlayType;
import com.dravenor.gl.view.overlay.model.RenderParameter;
import com.dravenor.net.model.NodeModel;
import com.dravenor.net.model.Perimeter;
import com.dravenor.net.model.WallModel;

import java.util.ArrayList;
import java.util.List;

import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonPoint;
import org.poly2tri.triangulation.Triangulate;
import org.poly2tri.triangulation.TriangulationAlgorithm;
import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.TriangulationProcess;
import org.poly2tri.triangulation.TriangulationProcessEvent;
import org.poly2tri.triangulation.TriangulationProcessListener;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;
import org.poly2tri.triangulation.point.TPoint;

public class FloorGroundOverlay extends BaseOverlay {
    /**
     * Triangulation process whose listener, added in the constructor, receives the finished
     * triangles.
     */
    TriangulationProcess _process = new TriangulationProcess( TriangulationAlgorithm.DTSweep );
    /**
     * Outline in wall order, one node per wall (its first node); also read by getList and
     * getRectNodes.
     */
    List<NodeModel> list = new ArrayList<>();
    SimpleGLDrawObject drawingFloor;

    public FloorGroundOverlay(Perimeter perimeters, float[] color, final float z, boolean facilityWalls) {
        for (WallModel wallModel : perimeters.wallModels) {
            list.add(wallModel.getNodeModels().get(0));
        }
        // Starts with a one-element node array; the real vertices arrive only when the Done event
        // below fires.
        drawingFloor = new SimpleGLDrawObject(3,new float[1],color,null);
        _process.addListener(new TriangulationProcessListener() {
            @Override
            public void setId(long id) {
            }

            @Override
            public void triangulationEvent(TriangulationProcessEvent e, Triangulate unit) {
                // Other events are ignored. Each triangle adds three points of three floats, so
                // the buffer holds 9 floats per triangle; four triangles give 36 floats.
                if(e.equals(TriangulationProcessEvent.Done)){
                    float[] nodes = new float[unit.getTriangles().size()*9];
                    int offset = 0;
                    List<TPoint> pointCenter = new ArrayList<>();
                    for (DelaunayTriangle delaunayTriangle : unit.getTriangles()) {
                        for (TriangulationPoint point : delaunayTriangle.points) {
                            if(!GLUtil.pnpoly(list, point.getX(), point.getY())){
                                break;
                            }
                        }
                        for (TriangulationPoint point : delaunayTriangle.points) {
                            nodes[offset++] = (float) point.getXf();
                            nodes[offset++] = (float) point.getYf();
                            nodes[offset++] = z;
                        }
                        pointCenter.add(delaunayTriangle.centroid());
                    }

                    drawingFloor.setNodes(nodes);
                }
            }
        });
        List<PolygonPoint> points = new ArrayList<PolygonPoint>();
        NodeModel nodeModelPreviouse = null;
        // Only adjacent equal nodes are dropped, e.g. A, A, B becomes A, B; an equal node further
        // along the list is kept.
        for (NodeModel nodeModel : list) {
            if(nodeModelPreviouse!=null){
                if(nodeModelPreviouse.equals(nodeModel))continue;
            }
            nodeModelPreviouse =nodeModel;
            points.add( new PolygonPoint( nodeModel.getX(), nodeModel.getY() ) );
        }
        Polygon polygon = new Polygon(points);
        _process.triangulate(polygon);
    }

    @Override
    public void draw(RenderParameter renderParameter) {
       drawingFloor.draw(renderParameter);
      }

    @Override
    public OverlayType getOverlayType() {
        return OverlayType.FloorGround;
    }

    public List<NodeModel> getList() {
        return list;
    }

    /**
     * Returns two corners of the outline's bounding box: nodes[0] gets the smallest x and largest
     * y, nodes[1] the largest x and smallest y. For (0,0), (4,3), (2,-1) this gives (0,3) and
     * (4,-1). Both start from the first node, so an empty list throws.
     */
    public NodeModel [] getRectNodes() {
        NodeModel[] nodes = new NodeModel[]{new NodeModel(list.get(0)),new NodeModel(list.get(0))};
        for (NodeModel nodeModel : list) {
            if(nodes[0].getX()>nodeModel.getX()){
                nodes[0].setX(nodeModel.getX());
            }
            if(nodes[0].getY()<nodeModel.getY()){
                nodes[0].setY(nodeModel.getY());
            }
            if(nodes[1].getX()<nodeModel.getX()){
                nodes[1].setX(nodeModel.getX());
            }
            if(nodes[1].getY()>nodeModel.getY()){
                nodes[1].setY(nodeModel.getY());
            }
        }
        return nodes;
    }
}
